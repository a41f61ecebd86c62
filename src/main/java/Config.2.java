/*
 * Keeps the game's shared flags and counters as static fields, and keeps per-instance caches of
 * frames and sprites that loadAssets fills one group per call. The step argument chooses the
 * group, and GameState.stage (0 to 3) often chooses which resource ids go into a slot. Most frame
 * slots are filled only while they are null, so a repeated call reuses what an earlier call
 * loaded. Later steps read values that earlier steps set: step 9 reads the effect sprites it
 * fills, step 16 reads boardWidth and baseY, step 18 reads currentScreen, and step 20 reads
 * defeatText and levelName. Other steps clear the sprite lists, spawn waves, build the Difficulty
 * object, draw two bars and compute screen layout.
 */
import java.util.Random;
import java.util.Vector;

/**
 * Instances own the frame and sprite caches and layout numbers, while the static fields below are
 * shared by every instance and by any class that reads them directly.
 */
public final class Config {
	public int mode;
	
	/**
	 * Public static switches that other classes can read or write directly; within loadAssets,
	 * only bombArmed is assigned here, set to false at step 20.
	 */
	public static boolean collisionsDisabled=false;
	public static boolean inputEnabled = false;
	public static boolean busy = false;  
	public static boolean cheatMode = false;
	public static boolean alarmShown = false;
	public static boolean capSmall=false;
	public static boolean boostActive=false;
	public static boolean capAliens=false, capBonus=false;
	public static int count=0;
	public static boolean bombArmed=false;
	public static int gameSpeed;
	
	private Menu dialog;
	private int dialogTimer;
	
	/**
	 * Static lists shared by all instances; step 11 empties all three before a level is rebuilt.
	 */
	private static Vector activeSprites = new Vector();
	private static Vector actors = new Vector();
	private static Vector effects = new Vector();

	public int scrollY;
	private int boardWidth; 
	/**
	 * Both are read from effectSprites[0] frame 0 at step 9: comboCount takes the height and
	 * bestScore the width.
	 */
	private static int comboCount;
	public static int bestScore;
	
	public static int screenWidth;	
	public static int screenHeight;
	private TextFont currentScreen;

	private TextFont menuCanvas;
	private TextFont hudCanvas;
	
	private String hintText;
	private String defeatText;
	private String levelName;
	private String footerText;
	private String[] creditLines;
	private Sprite bannerSprite;
	private Sprite[] buttonSprites = new Sprite[2];
	
	/**
	 * Created new at step 16 and given this instance and boardWidth through configure, so any
	 * earlier object is replaced.
	 */
	static Difficulty gameWorld;
	
	private int lineHeight;
	private int lineSpacing;
	private int leftMargin;
	private int rightMargin; 
	private int hintX;
	private int bottomMargin;
	
	private String[] helpLines;
	
	/**
	 * Set at step 0 from Util.getString(61).
	 */
	private static String labelTexts;
	private int digitSpacing;
	
	private Sprite cursorSprite;
	
	private int barX;
	private int barY;
	private int effectX;
	private int effectY;
	
	/**
	 * Computed at step 16 from baseY and screenHeight.
	 */
	private static int hudOffset;

	private Sprite[] effectSprites = new Sprite[4];
	
	/**
	 * Set at step 9 from the frame 1 widths of effectSprites[0] and effectSprites[1].
	 */
	public static int bonusCollected;
	public static int bonusTotal;
	
	private Sprite[] enemySprites = new Sprite[4];
	
	private Sprite cursorSprite2;
	
	/**
	 * Holds 2, or 4 after step 9 for stage 3, when effectSprites slots 2 and 3 are also filled.
	 */
	private int effectCount = 2;
	private Sprite coinSprite=null;
	
	private Sprite bossSprite=null;
	
	/**
	 * Set to 50 only by step 15 for stage 3; other stages leave it unchanged.
	 */
	private static int spawnCount;

	private Frame2[] digitFrames=new Frame2[2];
	private Frame2[] letterFrames=new Frame2[2];
	private Frame2 centerTile;
	private Frame2[] arrowFrames=new Frame2[2];
	private Frame2[] bottomTiles=new Frame2[5];
	private Frame2[] smokeFrames=new Frame2[4];
	private Frame2 floorTile;
	private Frame2 auraFrame;
	private Frame2[] doorTiles=new Frame2[3];
	private Frame2[] gateTiles=new Frame2[3];
	private Frame2[] jumpFrames=new Frame2[3];
	private Frame2[] enemies=new Frame2[3];
	private Frame2[] effects2=new Frame2[3];
	private Frame2[] dieFrames=new Frame2[3];
	private Frame2[] attackFrames=new Frame2[3];
	private Frame2[] coinFrames=new Frame2[3];
	private Frame2[] gemFrames=new Frame2[3];
	private Frame2[] keyFrames=new Frame2[3];
	private Frame2[] doorFrames=new Frame2[3];
	private Frame2[] lanesExtra=new Frame2[3];
	private Frame2[] helmFrames=new Frame2[2];
	private Frame2[] bodyFrames=new Frame2[3];
	private Frame2[] legFrames=new Frame2[2];
	private Frame2[] fireFrames=new Frame2[2];
	private Frame2[] footFrames=new Frame2[2];
	private Frame2[] tailFrames=new Frame2[2];
	private Frame2 bannerTile;
	private Frame2 badgeTile;
	private Frame2[] enemyAFrames=new Frame2[3];
	private Frame2[] chestPieces=new Frame2[2];
	private Frame2[] enemyCFrames=new Frame2[5];
	private Frame2[] portalFrames=new Frame2[2];
	private Frame2[] amuletPieces=new Frame2[2];
	private Frame2[] chestFrames=new Frame2[4];
	private Frame2[] bootPieces=new Frame2[3];
	private Frame2[] crabFrames=new Frame2[4];
	private Frame2[] beltPieces=new Frame2[2];
	private Frame2[] cloakPieces=new Frame2[2];
	private Frame2[] armorPieces=new Frame2[4];
	private Frame2[] beetleFrames=new Frame2[2];
	private Frame2[] bowPieces=new Frame2[2];
	private Frame2[] cloudFrames=new Frame2[8];
	private Frame2[] axePieces=new Frame2[2];
	private Frame2 hudTile;
	private Frame2 chainFrame;
	private Frame2[] bridgeFrames=new Frame2[2];
	private Frame2[] chatTiles=new Frame2[2];
	private Frame2[] menuTiles=new Frame2[2];

	private Frame2[] floorFrames=new Frame2[2];
	private Frame2[] animFrames=new Frame2[2];
	private Frame2[] buttonTiles=new Frame2[2];
	
	private Frame2[] barrelFrames=new Frame2[2];
	private Frame2[] checkTiles=new Frame2[2];
	private Frame2[] potFrames=new Frame2[2];
	private Frame2[] bagFrames=new Frame2[2];
	
	/**
	 * Sixty slots indexed by object type number; steps 5 to 8 fill only chosen indices, so any
	 * index never listed stays null.
	 */
	private Frame2[] objectTypes=new Frame2[60];
	private Frame2 exitFrame;
	private Frame2 entryFrame;

	/**
	 * Replaced by a new Random on each step 0 call.
	 */
	private static Random random;
	private int[] activeBonuses=new int[6];
	/**
	 * Both point at the Display tables picked at step 0 for the current stage; they are shared
	 * references, not copies made here.
	 */
	private static int[][] mapGrid;
	private static int[][][] mapLayers;

	private Sprite frameSprite;
	/**
	 * Step 0 assigns these three per stage together with the map tables.
	 */
	private int[] speedThresholds;
	private int[][] colorTable;
	private int[][] alphaTable;
	
	public static int currentIndex = 0;
	private int baseY;
	public static int cooldown;

	private Sprite focusSprite;
	/**
	 * Nine slots, all filled from loaded images at step 20.
	 */
	public static Sprite[] fontSprites=new Sprite[9];
	private Sprite frameSprite3;

	private int fadeDelay;
		
	// Loads or prepares one group of resources; step selects the group
	public final void loadAssets (int step) {
		// These two lines run on every call whatever the step, so even a step number with no
		// branch clears dialogTimer and marks GameState as started.
		dialogTimer=0;
		GameState.started = true;
		if (step == 0) {
			bannerSprite = new Sprite (196666);
			labelTexts = Util.getString(61);
			currentIndex = 0;
				// Only stages 0 to 3 have a case; any other stage value leaves the map, speed,
				// color and alpha tables as they were before.
				switch (GameState.stage) {
					case 0:
						mapLayers=Display.layers0;
						mapGrid = Display.grid0;
						speedThresholds = Display.speeds0;
						colorTable = Display.colors0;
						alphaTable = Display.alphas0;
					break;
					case 1:
						mapLayers=Display.layers1;
						mapGrid = Display.grid1;
						speedThresholds = Display.speeds1;
						colorTable = Display.colors1;
						alphaTable = Display.alphas1;
					break;
					case 2:
						mapLayers=Display.layers2;
						mapGrid = Display.grid2;
						speedThresholds = Display.speeds2;
						colorTable = Display.colors2;
						alphaTable = Display.alphas2;
					break;
					case 3:
						mapLayers=Display.layers3;
						mapGrid = Display.grid3;
						speedThresholds = Display.speeds3;
						colorTable = Display.colors3;
						alphaTable = Display.alphas3;
					break;
				}
			// Made after the stage tables, at the same step, so a new generator is created each
			// time step 0 runs.
			random=new Random();
		}
		else if (step==1) {
			// reset() runs before any frame loads at this step.
			reset();

			// Each group is tested only on its first slot, so the group loads as a whole the first
			// time and is skipped on later calls; a slot keeps its first frame until it is set
			// back to null.
			if (bootPieces[0]==null) {
				bootPieces[0]=FrameLoader2.load(131116, true);
				bootPieces[1]=FrameLoader2.load(131117, true);
				bootPieces[2]=FrameLoader2.load(131210, true);
			}
			if (gateTiles[0]==null) {
				gateTiles[0]=FrameLoader2.load(131131, true);
				gateTiles[1]=FrameLoader2.load(131129, true);
				gateTiles[2]=FrameLoader2.load(131199, true);
			}
			if (keyFrames[0]==null) {
				keyFrames[0] = FrameLoader2.load (131312, true);
				keyFrames[1] = FrameLoader2.load (131314, true);
				keyFrames[2] = FrameLoader2.load (196608, true);
			}
			if (doorFrames[0]==null) {
				doorFrames[0] = FrameLoader2.load (131315, true);
				doorFrames[1] = FrameLoader2.load (131313, true);
				doorFrames[2] = FrameLoader2.load (131199, true);
			}
			if (jumpFrames[0]==null) {
				jumpFrames[0] = FrameLoader2.load (131153, true);
				jumpFrames[1] = FrameLoader2.load (131152, true);
				jumpFrames[2] = FrameLoader2.load (196669, true);
			}
			if (axePieces[0]==null) {
				axePieces[0]=FrameLoader2.load(131284, true);
				axePieces[1]=FrameLoader2.load(196669, true);
			}
			// Unlike the groups above, exitFrame is loaded again on every step 1 call with no null
			// check.
			exitFrame=FrameLoader2.load(196687, true);
		}
		else if (step==2) {
			// Stage 3 uses a different id set for the eight cloud frames; both sets repeat one id
			// in every odd slot (131191 or 131190 in the first, 131222 in the second).
			if (GameState.stage!=3) {
				if (cloudFrames[0]==null) {
					cloudFrames[0] = FrameLoader2.load (131109, true);
					cloudFrames[1] = FrameLoader2.load (131191, true);
					cloudFrames[2] = FrameLoader2.load (131137, true);
					cloudFrames[3] = FrameLoader2.load (131191, true);
					cloudFrames[4] = FrameLoader2.load (131136, true);
					cloudFrames[5] = FrameLoader2.load (131190, true);
					cloudFrames[6] = FrameLoader2.load (131138, true);
					cloudFrames[7] = FrameLoader2.load (131190, true);
				}
			} else {
				if (cloudFrames[0]==null) {
					cloudFrames[0] = FrameLoader2.load (131177, true);
					cloudFrames[1] = FrameLoader2.load (131222, true);
					cloudFrames[2] = FrameLoader2.load (131175, true);
					cloudFrames[3] = FrameLoader2.load (131222, true);
					cloudFrames[4] = FrameLoader2.load (131172, true);
					cloudFrames[5] = FrameLoader2.load (131222, true);
					cloudFrames[6] = FrameLoader2.load (131168, true);
					cloudFrames[7] = FrameLoader2.load (131222, true);
				}
			}
			// helmFrames are reloaded on every step 2 call, while digitFrames take the same two
			// ids but load only once.
			helmFrames[0]=FrameLoader2.load(131157, true);
			helmFrames[1]=FrameLoader2.load(131156, true);
			if (digitFrames[0]==null) {
					digitFrames[0]=FrameLoader2.load(131157, true);
					digitFrames[1]=FrameLoader2.load(131156, true);
			}
			if (letterFrames[0]==null) {
					letterFrames[0]=FrameLoader2.load(196632, true);
					letterFrames[1]=FrameLoader2.load(131264, true);
			}
			// Stage 1 has no case here, so centerTile stays null for stage 1 unless an earlier
			// call for another stage set it.
			switch (GameState.stage) {
				case 0:
					if (centerTile==null ){
						centerTile=FrameLoader2.load(196659, true);
					}
				break;
				case 2:
					if (centerTile==null ){
						centerTile=FrameLoader2.load(196662, true);
					}
				break;
				case 3:
					if (centerTile==null ){
						centerTile=FrameLoader2.load(196658, true);
					}
				break;
			}
		}
		else if (step==3) {
			if (hudTile==null ){
				hudTile=FrameLoader2.load(131287, true);
			}
			// -1 loads a transparent frame
			if (chainFrame==null ){
				chainFrame=FrameLoader2.load(-1, true);
			}
			
			// Crab frames use one id set for stage 2 and another for every other stage; since the
			// load is lazy, whichever stage runs first decides what the slots hold.
			if (GameState.stage==2) {
				if (crabFrames[0]==null) {
					crabFrames[0]=FrameLoader2.load(196613, true);
					crabFrames[1]=FrameLoader2.load(196612, true);
					crabFrames[2]=FrameLoader2.load(196610, true);
					crabFrames[3]=FrameLoader2.load(196611, true);
				}
			} else {
				if (crabFrames[0]==null) {
						crabFrames[0]=FrameLoader2.load(131108, true);
						crabFrames[1]=FrameLoader2.load(131113, true);
						crabFrames[2]=FrameLoader2.load(131112, true);
						crabFrames[3]=FrameLoader2.load(131111, true);
				}
			}
			if (arrowFrames[0]==null) {
				arrowFrames[0] = FrameLoader2.load (196673, true);
				arrowFrames[1] = FrameLoader2.load (196672, true);
			}
			// Amulet and bow pieces load for every stage except 0; step 5 for stage 2 loads the
			// same bow ids too, guarded by its own null check.
			if (GameState.stage!=0) {
				if (amuletPieces[0]==null) {
					amuletPieces[0] = FrameLoader2.load (131255, true);
					amuletPieces[1] = FrameLoader2.load (131256, true);
				}
				if (bowPieces[0]==null) {
					bowPieces[0]=FrameLoader2.load(131150, true);
					bowPieces[1]=FrameLoader2.load(131144, true);
				}
			}
			// Body frames load for all stages except 3.
			if (GameState.stage!=3) {
				if (bodyFrames[0]==null) {
					bodyFrames[0]=FrameLoader2.load(131164, true);
					bodyFrames[1]=FrameLoader2.load(131179, true);
					bodyFrames[2]=FrameLoader2.load(131171, true);
				}
			}
		}
		else if (step==4){
			// Step 4 loads fixed ids with no stage test, and each single slot is guarded on its
			// own.
			if (checkTiles[0]==null){
				checkTiles[0]=FrameLoader2.load(196653, true);
			}
			if (auraFrame==null ){
				auraFrame=FrameLoader2.load(196639, true);
			}
			if (doorTiles[0]==null ){
				doorTiles[0]=FrameLoader2.load(196665, true);
			}
			if (doorTiles[1]==null ){
				doorTiles[1]=FrameLoader2.load(196667, true);
			}
			if (doorTiles[2]==null ){
				doorTiles[2]=FrameLoader2.load(196664, true);
			}

			if (potFrames[0]==null ){
				potFrames[0]=FrameLoader2.load(196656, true);
			}
			if (barrelFrames[0]==null ){
				barrelFrames[0]=FrameLoader2.load(131306, true);
			}
			if (bridgeFrames[0]==null ){
				bridgeFrames[0]=FrameLoader2.load(131196, true);
			}
			if (floorFrames[0]==null ){
				floorFrames[0]=FrameLoader2.load(196654, true);
			}
			if (badgeTile==null ){
				badgeTile=FrameLoader2.load(196652, true);
			}
			if (chatTiles[0]==null ){
				chatTiles[0]=FrameLoader2.load(131197, true);
			}
			if (bannerTile==null ){
				bannerTile=FrameLoader2.load(131200, true);
			}
			if (portalFrames[0]==null ){
				portalFrames[0]=FrameLoader2.load(131263, true);
			}
			// Both portal slots take the same id but are separate loads.
			if (portalFrames[1]==null ){
				portalFrames[1]=FrameLoader2.load(131263, true);
			}
			if (bagFrames[0]==null ){
				bagFrames[0]=FrameLoader2.load(131265, true);
			}
			
				if (menuTiles[0]==null) {
					menuTiles[0]=FrameLoader2.load(131198, true);
				}
			if (animFrames[0]==null) {
				animFrames[0]=FrameLoader2.load(131302, true);
				
			} 
			if (buttonTiles[0]==null) {
				buttonTiles[0]=FrameLoader2.load(131290, true);
			}
		}
		else if (step==5) {
			// Step 5 holds the stage-specific enemy, item and object frames; stages outside 0 to 3
			// fall through to the empty default and load nothing.
			switch (GameState.stage) {
				case 0:
					if (enemies[0]==null ){
						enemies[0]=FrameLoader2.load(131261, true);
					}
					if (enemies[1]==null ){
						enemies[1]=FrameLoader2.load(131259, true);
					}
					if (enemies[2]==null ){
						enemies[2]=FrameLoader2.load(131199, true);
					}
					if (effects2[0]==null ){
						effects2[0]=FrameLoader2.load(131141, true);
					}
					if (effects2[1]==null ){
						effects2[1]=FrameLoader2.load(131142, true);
					}
					if (effects2[2]==null ){
						effects2[2]=FrameLoader2.load(131219, true);
					}
					if (fireFrames[0]==null ){
						fireFrames[0]=FrameLoader2.load(131130, true);
					}
					if (fireFrames[1]==null ){
						fireFrames[1]=FrameLoader2.load(131217, true);
					}
					if (legFrames[0]==null ){
						legFrames[0]=FrameLoader2.load(131258, true);
					}
					if (legFrames[1]==null ){
						legFrames[1]=FrameLoader2.load(131262, true);
					}
					if (beltPieces[0]==null ){
						beltPieces[0]=FrameLoader2.load(131134, true);
					}
					if (beltPieces[1]==null ){
						beltPieces[1]=FrameLoader2.load(131132, true);
					}
					if (enemyAFrames[0]==null ){
						enemyAFrames[0]=FrameLoader2.load(131123, true);
					}
					if (enemyAFrames[1]==null ){
						enemyAFrames[1]=FrameLoader2.load(131125, true);
					}
					if (enemyAFrames[2]==null ){
						enemyAFrames[2]=FrameLoader2.load(131242, true);
					}
					if (objectTypes[2]==null ){
						objectTypes[2]=FrameLoader2.load(131199, true);
					}
					if (objectTypes[4]==null ){
						objectTypes[4]=FrameLoader2.load(131242, true);
					}
					if (objectTypes[5]==null ){
						objectTypes[5]=FrameLoader2.load(131217, true);
					}
					if (objectTypes[11]==null ){
						objectTypes[11]=FrameLoader2.load(131310, true);
					}
					if (objectTypes[12]==null ){
						objectTypes[12]=FrameLoader2.load(131219, true);
					}
					
					if (objectTypes[33]==null ){
						objectTypes[33]=FrameLoader2.load(131262, true);
					}
					if (entryFrame==null) {
						entryFrame=FrameLoader2.load(131272, true);
					}
				break;
				case 1:
					if (footFrames[0]==null) {
						footFrames[0]=FrameLoader2.load(131174, true);
					}
					if (footFrames[1]==null) {
						footFrames[1]=FrameLoader2.load(131221, true);
					}
					if (dieFrames[0]==null) {
						dieFrames[0]=FrameLoader2.load(131151, true);
					}
					if (dieFrames[1]==null) {
						dieFrames[1]=FrameLoader2.load(131211, true);
					}
					if (dieFrames[2]==null) {
						dieFrames[2]=FrameLoader2.load(131214, true);
					}
					if (objectTypes[17]==null ){
						objectTypes[17]=FrameLoader2.load(131221, true);
					}
				break;
				case 2:
					if (cloakPieces[0]==null) {
						cloakPieces[0]=FrameLoader2.load(131178, true);
						cloakPieces[1]=FrameLoader2.load(131166, true);
					}
					if (lanesExtra[0]==null) {
						lanesExtra[0]=FrameLoader2.load(131289, true);
						lanesExtra[1]=FrameLoader2.load(131282, true);
						lanesExtra[2]=FrameLoader2.load(131199, true);
					}
					// These dieFrames ids differ from those used by stages 1 and 3, but because of
					// the null check the stage that loads first keeps its frames.
					if (dieFrames[0]==null) {
						dieFrames[0]=FrameLoader2.load(131180, true);
						dieFrames[1]=FrameLoader2.load(131162, true);
						dieFrames[2]=FrameLoader2.load(131213, true);
					}
					// Chest slots 1 and 3 share one id; stage 3 loads the same four ids below one
					// slot at a time.
					if (chestFrames[0]==null) {
						chestFrames[0]=FrameLoader2.load(131281, true);
						chestFrames[1]=FrameLoader2.load(131296, true);
						chestFrames[2]=FrameLoader2.load(131280, true);
						chestFrames[3]=FrameLoader2.load(131296, true);
					}
					if (footFrames[0]==null) {
						footFrames[0]=FrameLoader2.load(131174, true);
						footFrames[1]=FrameLoader2.load(131221, true);
					}
					if (smokeFrames[0]==null) {
						smokeFrames[0]=FrameLoader2.load(196614, true);
						smokeFrames[1]=FrameLoader2.load(196615, true);
						smokeFrames[2]=FrameLoader2.load(196616, true);
						smokeFrames[3]=FrameLoader2.load(196617, true);
					}
					if (attackFrames[0]==null) {
						attackFrames[0] = FrameLoader2.load (131169, true);
						attackFrames[1] = FrameLoader2.load (131163, true);
						attackFrames[2] = FrameLoader2.load (131214, true);
					}
					if (floorTile==null ){
						floorTile=FrameLoader2.load(196620, true);
					}
					if (beetleFrames[0]==null) {
						beetleFrames[0]=FrameLoader2.load(131154, true);
						beetleFrames[1]=FrameLoader2.load(131155, true);
					}
					if (coinFrames[0]==null) {
						coinFrames[0] = FrameLoader2.load (131236, true);
						coinFrames[1] = FrameLoader2.load (131235, true);
						coinFrames[2] = FrameLoader2.load (131199, true);
					}
					if (bowPieces[0]==null) {
						bowPieces[0]=FrameLoader2.load(131150, true);
						bowPieces[1]=FrameLoader2.load(131144, true);
					}
					if (objectTypes[17]==null ){
						objectTypes[17]=FrameLoader2.load(131221, true);
					}
					if (objectTypes[21]==null ){
						objectTypes[21]=FrameLoader2.load(131218, true);
					}
					if (objectTypes[22]==null ){
						objectTypes[22]=FrameLoader2.load(131267, true);
					}
					if (objectTypes[23]==null ){
						objectTypes[23]=FrameLoader2.load(131199, true);
					}
					if (objectTypes[32]==null ){
						objectTypes[32]=FrameLoader2.load(131269, true);
					}
					if (objectTypes[39]==null ){
						objectTypes[39]=FrameLoader2.load(131296, true);
					}
					if (objectTypes[47]==null ){
						objectTypes[47]=FrameLoader2.load(131199, true);
					}
					if (objectTypes[59]==null ){
						objectTypes[59]=FrameLoader2.load(196671, true);
					}
				break;
				case 3:
					if (tailFrames[0]==null) {
						tailFrames[0] = FrameLoader2.load (131173, true);
					}
					if (tailFrames[1]==null) {
						tailFrames[1] = FrameLoader2.load (131223, true);
					}
					if (armorPieces[0]==null) {
						armorPieces[0] = FrameLoader2.load (131181, true);
					}
					if (armorPieces[1]==null) {
						armorPieces[1] = FrameLoader2.load (131183, true);
					}
					if (armorPieces[2]==null) {
						armorPieces[2] = FrameLoader2.load (131182, true);
					}
					if (armorPieces[3]==null) {
						armorPieces[3] = FrameLoader2.load (131184, true);
					}
					if (gemFrames[0]==null) {
						gemFrames[0] = FrameLoader2.load (131311, true);
					}
					if (gemFrames[1]==null) {
						gemFrames[1] = FrameLoader2.load (196609, true);
					}
					if (gemFrames[2]==null) {
						gemFrames[2] = FrameLoader2.load (131199, true);
					}
					if (bottomTiles[0]==null) {
						bottomTiles[0] = FrameLoader2.load (131311, true);
					}
					if (bottomTiles[1]==null) {
						bottomTiles[1] = FrameLoader2.load (131299, true);
					}
					if (bottomTiles[2]==null) {
						bottomTiles[2] = FrameLoader2.load (196609, true);
					}
					if (bottomTiles[3]==null) {
						bottomTiles[3] = FrameLoader2.load (131300, true);
					}
					if (bottomTiles[4]==null) {
						bottomTiles[4] = FrameLoader2.load (131199, true);
					}
					// Stage 3 repeats the chest, beetle and coin loads of stage 2 with one null
					// check per slot, so any slot still null gets filled here.
					if (chestFrames[0]==null) {
						chestFrames[0]=FrameLoader2.load(131281, true);
					}
					if (chestFrames[1]==null) {
						chestFrames[1]=FrameLoader2.load(131296, true);
					}
					if (chestFrames[2]==null) {
						chestFrames[2]=FrameLoader2.load(131280, true);
					}
					if (chestFrames[3]==null) {
						chestFrames[3]=FrameLoader2.load(131296, true);
					}
					if (chestPieces[0]==null ){
						chestPieces[0]=FrameLoader2.load(131257, true);
					}
					if (chestPieces[1]==null ){
						chestPieces[1]=FrameLoader2.load(131279, true);
					}
					if (enemyCFrames[0]==null ){
						enemyCFrames[0]=FrameLoader2.load(131288, true);
					}
					if (enemyCFrames[1]==null ){
						enemyCFrames[1]=FrameLoader2.load(131286, true);
					}
					if (enemyCFrames[2]==null ){
						enemyCFrames[2]=FrameLoader2.load(131285, true);
					}
					if (enemyCFrames[3]==null ){
						enemyCFrames[3]=FrameLoader2.load(131286, true);
					}
					if (enemyCFrames[4]==null ){
						enemyCFrames[4]=FrameLoader2.load(131220, true);
					}
					if (beetleFrames[0]==null ){
						beetleFrames[0]=FrameLoader2.load(131154, true);
					}
					if (beetleFrames[1]==null ){
						beetleFrames[1]=FrameLoader2.load(131155, true);
					}
					if (coinFrames[0]==null) {
						coinFrames[0] = FrameLoader2.load (131236, true);
					}
					if (coinFrames[1]==null) {
						coinFrames[1] = FrameLoader2.load (131235, true);
					}
					if (coinFrames[2]==null) {
						coinFrames[2] = FrameLoader2.load (131199, true);
					}
					if (dieFrames[0]==null ){
						dieFrames[0]=FrameLoader2.load(131151, true);
					}
					if (dieFrames[1]==null ){
						dieFrames[1]=FrameLoader2.load(131211, true);
					}
					if (dieFrames[2]==null ){
						dieFrames[2]=FrameLoader2.load(131214, true);
					}
					if (objectTypes[23]==null ){
						objectTypes[23]=FrameLoader2.load(131199, true);
					}
					if (objectTypes[27]==null ){
						objectTypes[27]=FrameLoader2.load(131223, true);
					}
					if (objectTypes[28]==null ){
						objectTypes[28]=FrameLoader2.load(131224, true);
					}
					if (objectTypes[32]==null ){
						objectTypes[32]=FrameLoader2.load(131269, true);
					}
					if (objectTypes[36]==null ){
						objectTypes[36]=FrameLoader2.load(131199, true);
					}
					if (objectTypes[39]==null ){
						objectTypes[39]=FrameLoader2.load(131296, true);
					}
					if (objectTypes[44]==null ){
						objectTypes[44]=FrameLoader2.load(131199, true);
					}
				break;
				default:
			}
		}
		else if (step==6){
			// Object slots needed for every stage, loaded without a stage test.
			if (objectTypes[0]==null ){
				objectTypes[0]=FrameLoader2.load(131199, true);
			}
			if (objectTypes[1]==null ){
				objectTypes[1]=FrameLoader2.load(131269, true);
			}
			if (objectTypes[8]==null ){
				objectTypes[8]=FrameLoader2.load(131210, true);
			}
			if (objectTypes[9]==null ){
				objectTypes[9]=FrameLoader2.load(131209, true);
			}
			if (objectTypes[20]==null ){
				objectTypes[20]=FrameLoader2.load(131199, true);
			}
			if (objectTypes[40]==null ){
				objectTypes[40]=FrameLoader2.load(196669, true);
			}
			if (objectTypes[41]==null ){
				objectTypes[41]=FrameLoader2.load(131156, true); 
			}
		}
		else if (step==7){
			// Slot 10 loads for stages other than 3, slot 16 takes a different id for stage 3, and
			// slots 18 and 19 load for stages other than 0.
			if (GameState.stage!=3) {
				if (objectTypes[10]==null ){
					objectTypes[10]=FrameLoader2.load(131171, true);
				}
			}
			if (objectTypes[14]==null ){
				objectTypes[14]=FrameLoader2.load(131156, true);
			}
			if (objectTypes[15]==null ){
				objectTypes[15]=FrameLoader2.load(131156, true);
			}
			
			if (GameState.stage!=3) {
				if (objectTypes[16]==null ){
					objectTypes[16]=FrameLoader2.load(131191, true);
				}
			} else {
				if (objectTypes[16]==null ){
					objectTypes[16]=FrameLoader2.load(131222, true);
				}
			}
			if (GameState.stage!=0) {
				if (objectTypes[18]==null ){
					objectTypes[18]=FrameLoader2.load(131215, true);
				}
				if (objectTypes[19]==null ){
					objectTypes[19]=FrameLoader2.load(131214, true);
				}
			}
		}
		else if (step==8) {
			// The high object slots 45 to 58 load with no stage test.
			if (objectTypes[45]==null ){
				objectTypes[45]=FrameLoader2.load(196608, true);
			}
			if (objectTypes[46]==null ){
				objectTypes[46]=FrameLoader2.load(131199, true);
			}
			if (objectTypes[55]==null ){
				objectTypes[55]=FrameLoader2.load(131264, true);
			}
			if (objectTypes[56]==null ){
				objectTypes[56]=FrameLoader2.load(196678, true);
			}
			if (objectTypes[57]==null ){
				objectTypes[57]=FrameLoader2.load(196675, true);
			}
			if (objectTypes[58]==null ){
				objectTypes[58]=FrameLoader2.load(196674, true);
			}
		}
		else if (step==9) {
			// Each stage loads its own pair of effect sprites only if either of the first two
			// slots is null; stage 1 also fills the four enemy sprites and always makes a new
			// cursorSprite2.
			switch (GameState.stage) {
				case 0:
					effectCount=2;
					if (effectSprites[0]==null || effectSprites[1]==null) {
						effectSprites[0]=new Sprite(131120);
						effectSprites[1]=new Sprite(131121);
					}
				break;
				case 1:
					effectCount=2;
					if (effectSprites[0]==null || effectSprites[1]==null) {
						effectSprites[0]=new Sprite(131187);
						effectSprites[1]=new Sprite(131188);
					}
					if (enemySprites[0]==null) {
						enemySprites[0]=new Sprite(131192);
						enemySprites[1]=new Sprite(131193);
						enemySprites[2]=new Sprite(131194);
						enemySprites[3]=new Sprite(131195);
					}
					cursorSprite2=new Sprite(131240);
				break;
				case 2:
					effectCount=2;
					if (effectSprites[0]==null || effectSprites[1]==null) {
						effectSprites[0]=new Sprite(131203);
						effectSprites[1]=new Sprite(131202);
					}
				break;
				case 3:
					effectCount=2;
					if (effectSprites[0]==null || effectSprites[1]==null) {
						effectSprites[0]=new Sprite(131230);
						effectSprites[1]=new Sprite(131229);
					}
					// The first pair is set to 2 and then raised to 4 here, so stage 3 ends this
					// step with effectCount 4 and the extra pair loaded.
					effectCount=4;
					if (effectSprites[2]==null || effectSprites[3]==null) {
						effectSprites[2]=new Sprite(131270);
						effectSprites[3]=new Sprite(131271);
					}
				break;
			}
			
			// These lines need effectSprites[0] and [1] to be filled, either by the switch above
			// for a stage from 0 to 3 or by an earlier call; the widths of frame 1 become
			// bonusCollected and bonusTotal.
			bonusCollected=effectSprites[0].frame(1).width;
			bonusTotal=effectSprites[1].frame(1).width;
			
			// Frame 0 of the first effect sprite supplies two more values: its height goes to
			// comboCount and its width to bestScore.
			comboCount=effectSprites[0].frame(0).height;
			bestScore=effectSprites[0].frame(0).width;
		}
		else if (step==10){
			// Each of steps 10 to 14 hands its work to a single helper or list operation.
			loadModeTexts();
		}
		else if (step==11){
			// Empties the three shared static lists so actors from an earlier run are not kept
			// when the level restarts.
			activeSprites.removeAllElements();
			actors.removeAllElements();
			effects.removeAllElements();
		}
		else if (step==12) {
			loadBackgroundLayers();
		}
		else if (step==13){
			// spawnWave is called twice in a row.
			for (int k=0; k<2; k++) {
				spawnWave();
			}
		}
		else if (step==14){
			// Passes Display.pending to consumeFrame.
			consumeFrame(Display.pending);
		}
		else if (step==15) {
			// Stage 1 loads no sprite here; coinSprite and bossSprite are created only while still
			// null.
			switch (GameState.stage) {
				case 0:
					if (coinSprite==null ){
						coinSprite=new Sprite(131128);
					}
				break;
				case 1:
				break;
				case 2:
					if (coinSprite==null ){
						coinSprite=new Sprite(131208);
					}
					if (bossSprite==null ){
						bossSprite=new Sprite(131205);
					}
				break;
				case 3:
					if (coinSprite==null ){
						coinSprite=new Sprite(131225);
					}
					// Assigned on every step 15 call for stage 3, so any earlier count is
					// overwritten with 50.
					spawnCount=50;
				break;
			}
		}
		else if (step==16) {
			// A new Difficulty is built and configured with this instance and boardWidth before
			// hudOffset is derived.
			gameWorld=new Difficulty();
			gameWorld.configure(this, boardWidth);
			
			// Integer math, for example screenHeight 320 gives 320/6 = 53 and 320-53 = 267; with
			// baseY 300 the result is 33/10 = 3, and a baseY below 267 makes it negative (division
			// truncates toward zero).
			hudOffset=(baseY-(screenHeight-screenHeight/6))/10;
			cooldown=100;
		}
		else if (step==17) {
			// Nothing to prepare at this step
		}
		else if (step==18) {
			frameSprite3=new Sprite(131107);
			// leftMargin is three fifths of Util.getWidth(), and the help and credit texts are
			// wrapped to that width using currentScreen, which must already be set.
			leftMargin=Util.getWidth()*3/5;
			helpLines=Menu.wrapText(Util.getString(120), currentScreen, leftMargin);
			creditLines=Menu.wrapText(Util.getString(117), currentScreen, leftMargin);
			// For a height of 320 this gives 80+60 = 140, and the enlarged value is 140+70+180 =
			// 390.
			rightMargin=Util.getHeight()/4+60;
			if (helpLines.length>3 || creditLines.length>3) { //increase size if too many lines
				rightMargin=rightMargin+(rightMargin>>1)+180;
			}
			// Subtraction binds tighter than the shift, so these halve the leftover space: width
			// 240 with leftMargin 144 gives (240-144)>>1 = 48, and height 320 with rightMargin 140
			// gives (320-140)>>1 = 90.
			lineHeight=Util.getWidth()-leftMargin>>1;
			lineSpacing=Util.getHeight()-rightMargin>>1;
			
			buttonSprites[0]=new Sprite(196705);
			buttonSprites[1]=new Sprite(196694);
			// bottomMargin depends on the button sprite height, so buttonSprites[0] must be loaded
			// first, as the two lines above do.
			bottomMargin=lineSpacing+rightMargin-buttonSprites[0].getHeight()-5;
			// hintX is lineHeight plus a quarter of the width of frame 1 of frameSprite3.
			hintX=lineHeight+frameSprite3.frameWidth(1)/4;
		}
		else if (step==19) {
			// The player position is updated before drawing starts with Painter.begin(1).
			updatePlayerPosition();
			Painter.begin(1);
			int COLOR;
		
			final int HEALTHBAR_HEIGHT = 8;
		
			
			// The gray color is the default and is replaced when Painter.mode is 1 or 3; any other
			// mode keeps it.
			COLOR = 0x00999999;
			if (Painter.mode == 1) {
				COLOR = 0x00666666;
			}
			else if (Painter.mode == 3) {
				COLOR = 0x00000000;
			}
			// Bar 0 covers the right half from the middle; with an odd width such as 241, xOffset
			// is 120 and the bar is 121 wide, so it reaches the right edge.
			int xOffset = screenWidth>>1;
			Painter.drawBar(0, xOffset, screenWidth - xOffset, screenHeight, COLOR, HEALTHBAR_HEIGHT);
			
			
			
			// The second bar chooses its color by the same mode test, with a different color for
			// each case, and is drawn across the full width with height argument 4.
			if (Painter.mode == 1) {
				COLOR = 0x009696CF;
			}
			else if (Painter.mode == 3) {
				COLOR = 0x00333333;
			}
			else {
				COLOR = 0x00DDDDDD;
			}
			Painter.drawBar(1, 0, screenWidth, screenHeight, COLOR, 4);
		}
		else if (step==20) {
			// The dialog slot is reset and the state flags are copied before the new sprites are
			// loaded.
			GameState.dialog.slot=0;
			copyStateFlags();

			cursorSprite = new Sprite (196676);
			// The nine font sprites are built from images loaded directly and passed false, unlike
			// the sprites built from an id elsewhere in this method.
			fontSprites[0]=new Sprite(FrameLoader2.loadImage(196685), false);
			fontSprites[1]=new Sprite(FrameLoader2.loadImage(196689), false);
			fontSprites[2]=new Sprite(FrameLoader2.loadImage(196688), false);
			fontSprites[3]=new Sprite(FrameLoader2.loadImage(196692), false);
			fontSprites[4]=new Sprite(FrameLoader2.loadImage(196684), false);
			fontSprites[5]=new Sprite(FrameLoader2.loadImage(196691), false);
			fontSprites[6]=new Sprite(FrameLoader2.loadImage(196686), false);
			fontSprites[7]=new Sprite(FrameLoader2.loadImage(196690), false);
			fontSprites[8]=new Sprite(FrameLoader2.loadImage(196683), false);
			// Centers the cursor horizontally: width 240 with a cursor frame 40 wide gives
			// (240-40)>>1 = 100.
			barX=Util.getWidth()-cursorSprite.frame(0).width>>1;
			barY=2;
			focusSprite =new Sprite(FrameLoader2.loadImage(196677), false);
			// digitSpacing is the width of frame 0 of the focus sprite, and effectY places that
			// sprite 2 pixels above the bottom of the screen.
			digitSpacing=focusSprite.frame(0).width;
			effectX=2;
			effectY=screenHeight-focusSprite.getHeight()-2;
			bombArmed=false;
			fadeDelay=0; 
			frameSprite = new Sprite (196682);
			// The title joins defeatText and levelName with a space; this method never assigns
			// either one, and Java string concatenation writes a null String as the text null.
			GameState.title=defeatText+" "+levelName;
		}
	}
}
