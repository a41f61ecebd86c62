/**
 * The game's tables: panel colours, the spawn tables of the four modes (waves, budgets, stages,
 * unlock events, lanes, sky colour), the bonus and pickup rotations, spawn and move constants and
 * the energy cost of each actor type. GameScene reads the tables of GameScreen.menuChoice.
 */
public final class Palette {

   /**
    * Menu frames (GameScreen, MenuScreen): outline, fill, inner outline, inner fill.
    */
   static final int[] colors = {0x3C1917, 0xF4D090, 0xB85000, 0xECC880};
   /**
    * In-game dialog, tip and result panels: outline, fill, inner outline, inner fill.
    */
   static final int[] panelColors = {0x3C1917, 0xF4D090, 0xB85000, 0xE8C070};
   // ---- mode 0; the three other modes follow the same layout ----
   /**
    * [stage 0..4][wave][slot 0..2]: spawn codes, -1 ends a wave. A mode lists only codes whose
    * sprites loadPhase loads for it.
    */
   static final int[][][] firstWaves = {
         { {0, 14, 0}, {14, 0, 14}, {16, 0, 14}, {9, 14, -1} },
         { {0, 14, 39}, {19, 14, 0}, {16, 36, 14}, {0, 1, 14}, {28, 14, 0} },
         { {1, 14, 39}, {19, 0, 1}, {8, 14, 28}, {5, 14, 20}, {32, 14, 0} },
         { {1, 39, 14}, {28, 19, 1}, {18, 14, 32}, {8, 17, 14}, {20, 1, 14}, {23, 14, 40} },
         { {1, 28, 14}, {32, 18, 14}, {19, 1, 39}, {8, 1, 14}, {20, 18, 14}, {33, 32, 14} }
   };
   /**
    * {from distance, to distance, gap in px}, covering every distance.
    */
   static final int[][] firstBudgets = {
         {Integer.MIN_VALUE, 1000, 120},
         {1000, 2500, 110},
         {2500, 4500, 100},
         {4500, Integer.MAX_VALUE, 90}
   };
   /**
    * Ascending stage thresholds (distance).
    */
   static final int[] firstStages = {400, 1200, 2200, 3400, 5000};
   /**
    * {item type, distance}: the item unlocks once a run reaches the distance.
    */
   static final int[][] firstEvents = {{29, 800}, {31, 1800}, {51, 2800}};
   /**
    * [stage][spawnIndex 0..30]: 0 left wall, 1 right wall.
    */
   static final int[][] firstLanes = {
         {1, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 1, 0, 0, 1},
         {0, 0, 0, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 1, 0, 1, 0, 1},
         {1, 0, 0, 1, 1, 1, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 1, 1, 1, 0, 1, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1},
         {1, 1, 0, 0, 1, 1, 1, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 0, 1, 1, 1, 0},
         {0, 1, 1, 1, 1, 1, 0, 1, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 1, 1}
   };
   /**
    * Background fill of the play area.
    */
   static final int[] firstSkyColors = {0x2060A0};
   // ---- mode 1 ----
   static final int[][][] secondWaves = {
         { {0, 14, 0}, {14, 21, 14}, {16, 0, 14}, {47, 14, -1} },
         { {22, 14, 0}, {10, 14, 39}, {19, 14, 21}, {0, 1, 14}, {47, 16, 14} },
         { {1, 14, 22}, {39, 19, 14}, {10, 1, 14}, {32, 14, 21}, {5, 14, 47} },
         { {22, 1, 14}, {18, 14, 39}, {32, 19, 14}, {10, 17, 1}, {20, 14, 47} },
         { {1, 22, 14}, {32, 18, 14}, {10, 1, 39}, {21, 1, 14}, {20, 32, 14}, {47, 18, 14} }
   };
   static final int[][] secondBudgets = {
         {Integer.MIN_VALUE, 1200, 120},
         {1200, 3000, 110},
         {3000, 5500, 100},
         {5500, Integer.MAX_VALUE, 90}
   };
   static final int[] secondStages = {400, 1400, 2600, 4000, 6000};
   static final int[][] secondEvents = {{50, 1500}, {51, 2500}, {48, 4500}};
   static final int[][] secondLanes = {
         {1, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 0, 0},
         {1, 0, 0, 1, 1, 0, 0, 1, 1, 1, 0, 1, 1, 1, 1, 0, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 1, 0, 0, 1, 0},
         {1, 0, 1, 1, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 1},
         {0, 1, 1, 1, 0, 0, 1, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 0, 0, 1},
         {0, 0, 1, 1, 0, 1, 1, 1, 0, 1, 0, 1, 0, 1, 0, 1, 1, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1, 0, 1}
   };
   static final int[] secondSkyColors = {0x3C6E3C};
   // ---- mode 2 ----
   static final int[][][] thirdWaves = {
         { {2, 14, 0}, {14, 11, 14}, {16, 2, 14}, {12, 14, -1} },
         { {11, 14, 2}, {10, 14, 12}, {0, 1, 14}, {16, 11, 14}, {2, 14, 36} },
         { {1, 14, 12}, {11, 2, 1}, {10, 14, 2}, {8, 14, 11}, {5, 12, 14} },
         { {1, 11, 14}, {12, 1, 14}, {10, 2, 1}, {8, 17, 14}, {23, 1, 14} },
         { {1, 12, 14}, {11, 1, 2}, {10, 1, 14}, {8, 1, 12}, {2, 1, 14}, {23, 12, 14} }
   };
   static final int[][] thirdBudgets = {
         {Integer.MIN_VALUE, 1200, 125},
         {1200, 3500, 115},
         {3500, 6500, 105},
         {6500, Integer.MAX_VALUE, 95}
   };
   static final int[] thirdStages = {500, 1600, 3000, 4600, 6500};
   static final int[][] thirdEvents = {{50, 1000}, {48, 3500}, {49, 5500}};
   static final int[][] thirdLanes = {
         {0, 0, 1, 1, 0, 0, 0, 1, 1, 1, 1, 0, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0, 0, 0, 0, 0, 1, 1},
         {0, 0, 1, 0, 1, 1, 1, 0, 1, 1, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 1, 1, 0},
         {0, 0, 0, 0, 1, 0, 0, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 1, 1, 1, 1, 0},
         {0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1, 1, 0, 1, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0},
         {0, 1, 0, 1, 0, 0, 1, 1, 0, 1, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1, 0, 0, 0, 1, 1, 1, 0}
   };
   static final int[] thirdSkyColors = {0x7A2814};
   // ---- mode 3 ----
   static final int[][][] fourthWaves = {
         { {0, 14, 19}, {14, 0, 14}, {16, 19, 14}, {10, 14, -1} },
         { {19, 14, 0}, {10, 14, 20}, {0, 1, 14}, {16, 19, 14}, {18, 14, 0} },
         { {1, 14, 19}, {20, 18, 14}, {10, 1, 14}, {8, 14, 19}, {5, 14, 1} },
         { {18, 1, 14}, {19, 20, 1}, {10, 18, 14}, {8, 17, 14}, {23, 1, 19} },
         { {1, 18, 14}, {19, 1, 20}, {10, 1, 18}, {8, 1, 14}, {18, 19, 1}, {40, 1, 14} }
   };
   static final int[][] fourthBudgets = {
         {Integer.MIN_VALUE, 1000, 115},
         {1000, 2500, 105},
         {2500, 4500, 95},
         {4500, Integer.MAX_VALUE, 85}
   };
   static final int[] fourthStages = {300, 1000, 2000, 3200, 4800};
   static final int[][] fourthEvents = {{48, 2000}, {49, 3000}};
   static final int[][] fourthLanes = {
         {1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0, 1, 1, 0, 1, 0, 0},
         {0, 1, 1, 1, 0, 1, 1, 0, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 1},
         {0, 1, 0, 1, 1, 0, 1, 1, 1, 0, 0, 0, 0, 0, 1, 1, 0, 1, 0, 1, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 1},
         {0, 1, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 0, 1, 0, 0, 1, 0, 0},
         {1, 1, 1, 0, 1, 1, 0, 1, 0, 0, 0, 1, 1, 0, 1, 1, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1}
   };
   static final int[] fourthSkyColors = {0x3A2C5A};
   /**
    * Power indices (0 lock, 1 battery, 2 medal, 3 trophy, 4 star, 5 gear), each at least once;
    * no entry i < 6 holds the value i, so the skip in updateSpawnSchedule cannot spin.
    */
   static final int[] bonusOrder = {4, 0, 1, 5, 2, 3, 0, 4};
   /**
    * Non-zero where a converted combo spawns a bonus instead of a pickup.
    */
   static final int[] bonusSchedule = {0, 1, 0, 0, 1, 0};
   /**
    * Pickup codes: 1 and 3 wrench, 2 and 5 gem, 4 spiral.
    */
   static final int[] pickupOrder = {1, 2, 4, 3, 5, 2, 4};
   /**
    * One spawn gap in px.
    */
   static final int spawnGap = 100;
   /**
    * Push off a wall by a kind-10 actor, 24.8 fixed point per ms.
    */
   static final int moveStep = 64;
   /**
    * Sideways speed of the wall-to-wall jump, 24.8 fixed point per ms (climbing is 63).
    */
   static final int moveSpeed = 192;
   /**
    * Energy (of 100) lost on a wall hit, indexed by actor type.
    */
   static final int[] energyCost = new int[60];

   static {
      for(int i = 0; i < energyCost.length; ++i) {
         energyCost[i] = 10;
      }
      energyCost[8] = 15;
      energyCost[16] = 5;
      energyCost[20] = 15;
      energyCost[28] = 20;
      energyCost[39] = 15;
   }
}
