import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * Progress (full version): the best distance of a mode, the items earned, the mode opened by a relic
 * and the tips shown once are stored in the gamedata records and read back at the next start.
 */
public class ProgressTest {

   private Phone phone;

   @After
   public void stop() {
      phone.stop();
   }

   @Test
   public void bestItemsRelicModeAndTipsAreStoredAndReadBackAtTheNextStart() {
      phone = Phone.toMainMenu(Phone.FULL);
      Object game = PlayTest.play(phone, 0);
      PlayTest.start(phone, game);
      Phone.until("the scroll tip", 10000, () -> (Boolean) Phone.get(game, "scrollTipOpen") && (Integer) Phone.get(game, "panelTimer") == 600);
      phone.press('5');
      Phone.until("the scroll tip closes", 2000, () -> !(Boolean) Phone.get(game, "scrollTipOpen"));

      // Past the distances of three items and of the Water Tower's relic.
      phone.set("GameScene", "distanceBias", 3300);
      Phone.until("the items and the relic", 5000, () -> (Boolean) Phone.get(game, "relicSpawned") && (Boolean) phone.get("GameScene", "gearUnlocked"));
      // The relic moved down to the player's line rather than waiting for the climb to reach it.
      Vector<?> entities = (Vector<?>) phone.get("GameScene", "entities");
      for (int i = 0; i < entities.size(); i++) {
         if ((Integer) Phone.get(entities.elementAt(i), "type") == 53) {
            Phone.set(entities.elementAt(i), "posY", (Integer) Phone.get(game, "scrollY") + (Integer) phone.get("GameScene", "groundLine"));
         }
      }
      Phone.until("the relic is taken", 3000, () -> (Boolean) phone.get("GameScene", "relicCollected"));
      PlayTest.energyOut(phone);
      Phone.until("the relic panel", 10000, () -> (Boolean) phone.get("GameScene", "pauseActive"));
      Phone.until("the relic panel opened", 3000, () -> (Integer) phone.get("Screen", "leftCommand") == 1);
      phone.press('5');
      Phone.until("the results", 3000, () -> (Boolean) phone.get("GameScene", "resultShown"));
      int best = PlayTest.distance(phone);
      Phone.until("the best", 3000, () -> (Integer) phone.get("GameScreen", "mode0Best") == best);
      Phone.sleep(200);
      phone.stop();

      phone = Phone.start(Phone.FULL);
      Phone.until("the main menu", 15000, () -> {
         Object canvas = phone.get("BaseCanvas", "instance");
         Object scene = canvas == null ? null : Phone.get(canvas, "menuScene");
         return scene != null && (Integer) Phone.get(scene, "current") == 0;
      });
      assertEquals(best, phone.get("GameScreen", "mode0Best"));
      assertEquals(true, phone.get("GameScreen", "lockEarned"));
      assertEquals(true, phone.get("GameScreen", "batteryEarned"));
      assertEquals(true, phone.get("GameScreen", "gearEarned"));
      assertEquals(false, phone.get("GameScreen", "starEarned"));
      assertEquals(true, phone.get("GameScreen", "mode0Played"));
      assertEquals(true, phone.get("GameScreen", "modeTwoAvailable"));
      assertEquals(false, phone.get("GameScreen", "modeThreeAvailable"));
      PlayTest.pick(phone, 2);
      phone.waitScreen(11, 3000); // the welcome was seen
      PlayTest.pick(phone, 1);
      PlayTest.confirm(phone, 41); // the Wind Tower is open
      phone.waitScreen(23, 8000);
      Object again = phone.get("GameScreen", "gameState");
      Phone.until("the start screen", 3000, () -> (Integer) Phone.get(again, "sceneMode") == 3);
      assertFalse("the start tip was seen", (Boolean) Phone.get(again, "startTipOpen"));
      assertEquals(true, phone.get("GameScreen", "scrollTipShown"));
   }
}
