/*
 * Checks game rules by driving a live run through the Phone harness. Each test first calls begin,
 * which reaches the main menu, marks the scroll tip as shown, plays entry 0 and starts the run,
 * leaving the scene object in the game field. Tests read and set the game's fields by name, place
 * obstacles and items with the scene's own spawners, then poll with Phone.until while the running
 * loop reacts. The platform test pauses the loop and calls updateFrame itself, so spawned objects
 * move only on the frames it steps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * The rules a run rests on, through a real run of the Water Tower: obstacles, energy, a power item,
 * shots and platforms, the end of a run, the best kept until beaten and an item earned. Obstacles,
 * items and shots are placed with the game's own spawners; the game's update does the rest.
 */
public class GameRulesTest {

   /**
    * Set by begin and used by every helper; game holds the scene object that PlayTest.play
    * returns, on which the spawners and run fields are read and called.
    */
   private Phone phone;
   private Object game;

   @After
   public void stop() {
      phone.stop();
   }

   @Test
   public void wallHitsCostEnergyAPowerItemRunsItsTimeAndGivesItBackAndADeadlyObstacleEndsTheRun() {
      begin();
      // The first entry of energyCost is the price of a wall hit; the check below accepts a loss
      // of at least that much, not exactly that much.
      int cost = ((int[]) phone.get("Palette", "energyCost"))[0];
      int full = energy();
      hit(0);
      assertTrue("a wall hit costs energy", energy() <= full - cost);
      assertEquals("and slows the climb", 21, phone.get("PlayerSpriteController", "scrollSpeed"));

      // Energy is pinned to 30 so the refund after the dash can be checked exactly: 30 doubled is
      // the 60 asserted after the next hit.
      phone.set("GameScene", "energy", 30);
      Phone.call(game, "spawnWrench", Phone.get(game, "scrollY"));
      Phone.until("the wrench is taken", 5000, () -> (Boolean) phone.get("GameScene", "dashMode"));
      // The clock starts only once dashMode is seen, so the measured span is shorter than the real
      // dash and the 3000 ms bound works as a floor.
      long start = System.currentTimeMillis();
      assertEquals(5, phone.get("PlayerSpriteController", "state"));
      Phone.until("the dash ends", 5000, () -> !(Boolean) phone.get("GameScene", "dashMode"));
      assertTrue("the dash lasts its time", System.currentTimeMillis() - start > 3000);
      hit(0);
      assertEquals("the first hit after a power gives the energy back, doubled", 60, energy());
      hit(0);
      assertTrue("the next hit costs energy again", energy() <= 60 - cost);

      hit(1);
      Phone.until("a deadly obstacle", 3000, () -> (Boolean) phone.get("GameScene", "freezeCamera"));
      assertEquals(3, phone.get("PlayerSpriteController", "state"));
      Phone.until("the run ends", 5000, () -> (Boolean) phone.get("GameScene", "resultShown"));
   }

   @Test
   public void theBestIsKeptUntilBeatenAndAnItemEarnedShowsInTheGallery() {
      begin();
      // A bias of 900 passes the first item at 800, so stageComplete should turn on within a few
      // frames.
      phone.set("GameScene", "distanceBias", 900); // past the first item (800), short of the next
      Phone.until("the item is earned", 3000, () -> (Boolean) phone.get("GameScene", "stageComplete"));
      PlayTest.die(phone);
      int first = PlayTest.distance(phone);
      assertEquals(true, Phone.get(game, "newRecord"));
      Phone.until("the best", 2000, () -> (Integer) phone.get("GameScreen", "mode0Best") == first);
      assertEquals(true, phone.get("GameScreen", "lockEarned"));
      phone.press('5');
      Phone.until("the unlock panel", 2000, () -> !(Boolean) phone.get("GameScene", "resultShown"));
      assertEquals(true, phone.get("GameScene", "stageComplete"));
      phone.press('5');
      Phone.until("the gallery", 2000, () -> (Boolean) phone.get("GameScene", "summaryShown"));
      Object gallery = phone.get("GameScreen", "helpScreen");
      assertEquals(1, Phone.get(gallery, "selected"));
      assertEquals(PlayTest.text(phone, 86), RecordsTest.hint(gallery));
      phone.press('5');
      // The restart dialog counts only once the dialog exists and panelTimer reads 600; pressing
      // fire earlier could land on a different panel.
      Phone.until("the restart dialog", 3000, () -> Phone.get(game, "dialog") != null && (Integer) Phone.get(game, "panelTimer") == 600);
      phone.press(Phone.FIRE);
      Phone.until("play again", 3000, () -> (Integer) Phone.get(game, "sceneMode") == 0);

      PlayTest.die(phone);
      int second = PlayTest.distance(phone);
      // A second run shorter than the first must leave the first distance as the best text and set
      // no new record.
      assertTrue(second < first);
      assertEquals("" + first, Phone.get(game, "bestText"));
      assertEquals(false, Phone.get(game, "newRecord"));
      PlayTest.restartDialog(phone, game); // no item this time: straight from the results
      assertEquals(first, phone.get("GameScreen", "mode0Best"));
   }

   @Test
   public void aShotPassesPickupsToTheWallPieceBeyondAndAnEffectInPlatformModeTurnsIntoOnePlatform() {
      begin();
      phone.setPaused(true); // the test runs the game's frames itself
      Vector<?> entities = (Vector<?>) phone.get("GameScene", "entities");
      Vector<?> effects = (Vector<?>) phone.get("GameScene", "effects");
      entities.clear();
      // posY is fixed point with 8 fraction bits, so shifting by 8 gives pixels; the piece goes 60
      // pixels above the player and the medal 100 above that.
      int y = ((Integer) phone.get("PlayerSpriteController", "posY") >> 8) - 60;
      Phone.call(game, "spawnMedal", y - 100); // a pickup first in the list, above the piece
      Phone.set(game, "spawnLane", (Boolean) phone.get("PlayerSpriteController", "onLeft") ? 0 : 1);
      Phone.call(game, "spawnTyped", y, 0);
      Object piece = entities.lastElement();
      Phone.call(game, "triggerEvent", 4);
      // Five frames of 40 ms give the shot 200 ms of game time to pass the medal and reach the
      // wall piece.
      for (int frame = 0; frame < 5; frame++) {
         Phone.call(game, "updateFrame", 40);
      }
      assertFalse("the shot takes the wall piece", entities.contains(piece));

      Phone.call(game, "triggerEvent", 11);
      Object faller = effects.lastElement();
      // The faller's x is read before platform mode starts, and a type 14 actor within 10 pixels
      // of it is counted as its platform.
      int x = (Integer) Phone.get(faller, "posX");
      phone.set("GameScene", "platformMode", true);
      for (int frame = 0; frame < 10; frame++) {
         Phone.call(game, "updateFrame", 40);
      }
      int platforms = 0;
      for (Object actor : entities.toArray()) {
         platforms += (Integer) Phone.get(actor, "type") == 14 && Math.abs((Integer) Phone.get(actor, "posX") - x) <= 10 ? 1 : 0;
      }
      assertEquals("the faller turns into one platform", 1, platforms);
      assertFalse(effects.contains(faller));
   }

   private void begin() {
      phone = Phone.toMainMenu(Phone.JAD);
      phone.set("GameScreen", "scrollTipShown", true);
      game = PlayTest.play(phone, 0);
      PlayTest.start(phone, game);
   }

   private int energy() {
      return (Integer) phone.get("GameScene", "energy");
   }

   /**
    * Spawns the wave code (0 a wall piece, 1 a deadly one) on the player's wall just above the
    * player, who climbs into it, and waits for the hit.
    */
   private void hit(int code) {
      // Lane 0 when the player is on the left wall, otherwise 1, so the obstacle lands in the
      // player's path.
      Phone.set(game, "spawnLane", (Boolean) phone.get("PlayerSpriteController", "onLeft") ? 0 : 1);
      int y = ((Integer) phone.get("PlayerSpriteController", "posY") >> 8) - 8;
      Phone.call(game, "spawnTyped", y, code);
      Object obstacle = null;
      Vector<?> entities = (Vector<?>) phone.get("GameScene", "entities");
      for (Object actor : entities.toArray()) {
         // The spawned obstacle is found by its exact posY; if several actors share that y, the
         // last one in the list is kept.
         if ((Integer) Phone.get(actor, "posY") == y) {
            obstacle = actor;
         }
      }
      assertNotNull(obstacle);
      Object spawned = obstacle;
      Phone.until("the hit", 3000, () -> (Boolean) Phone.get(spawned, "hit"));
      // The pause lets the running loop go on past the hit before the caller reads energy or
      // spawns again.
      Phone.sleep(80);
   }
}
