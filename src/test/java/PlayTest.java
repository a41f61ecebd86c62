import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * Play, from the main menu's Play through the welcome, the mode select (locked message and
 * mode intro), the level loading and the game itself to death, results and the restart dialog.
 * Its static helpers walk the menus and the game for the other game tests.
 */
public class PlayTest {

   private Phone phone;

   @After
   public void stop() {
      phone.stop();
   }

   @Test
   public void playGoesFromWelcomeAndModesThroughClimbJumpDeathAndResultsToPlayAgainOrLeave() {
      phone = Phone.toMainMenu(Phone.JAD);
      phone.set("GameScreen", "scrollTipShown", true); // the scroll tip was seen: it would stop the climb at a random time
      pick(phone, 2);
      confirm(phone, 40);
      phone.waitScreen(11, 3000);
      phone.press(Phone.DOWN);
      phone.setPaused(true);
      phone.screen(); // the list, the Wind Tower highlighted
      phone.setPaused(false);
      pick(phone, 1);
      phone.waitOpen(12);
      String locked = (String) phone.get("GameScreen", "lockedMessage");
      assertTrue(locked, locked.indexOf(text(phone, 54)) >= 0 && locked.indexOf(text(phone, 55)) >= 0);
      // Over the list, a line's height around the lines as GameScreen places them: their box, no black, no highlight bar.
      phone.setPaused(true);
      Image image = phone.screen();
      phone.setPaused(false);
      int lines = ((String[]) phone.get("GameScreen", "lockedLines")).length + 2;
      int height = (Integer) Phone.call(phone.get("GameScreen", "bodyFont"), "getHeight");
      int[] row = new int[(Integer) phone.call("Screen", "getScreenWidth") - 24];
      int top = (Integer) phone.call("Screen", "getScreenHeight") / 2 - lines * height / 2;
      int ink = 0;
      for (int y = top; y < top + lines * height; y++) {
         image.getRGB(row, 0, row.length, 12, y, row.length, 1);
         for (int p : row) {
            assertTrue("row " + y + ": " + Integer.toHexString(p), (p & 0xFFFFFF) != 0 && (p & 0xFFFFFF) != 0xB85000);
            ink += (p & 0xFFFFFF) == 0xECC880 ? 0 : 1;
         }
      }
      assertTrue("the lines show", ink > 0);
      soft(phone, 5);
      phone.waitScreen(11, 3000);
      pick(phone, 0);
      confirm(phone, 41);
      Object scene = phone.scene();
      phone.waitScreen(23, 5000);
      assertTrue("the level loaded step by step", (Integer) Phone.get(scene, "stepsTotal") > 1
            && Phone.get(scene, "stepsDone").equals(Phone.get(scene, "stepsTotal")));

      Object game = phone.get("GameScreen", "gameState");
      assertEquals("the press-5 start screen", 3, Phone.get(game, "sceneMode"));
      int d = distance(phone);
      Phone.sleep(300);
      assertEquals("no climb before 5", d, distance(phone));
      start(phone, game);
      Phone.until("the climb", 3000, () -> distance(phone) > d + 10);

      assertEquals(true, phone.get("PlayerSpriteController", "onLeft"));
      phone.press('5');
      Phone.until("the jump to the right wall", 3000, () -> !(Boolean) phone.get("PlayerSpriteController", "onLeft")
            && (Integer) phone.get("PlayerSpriteController", "posX") >> 8 == (Integer) phone.get("PlayerSpriteController", "rightBound"));

      die(phone);
      int died = distance(phone);
      assertEquals("" + died, Phone.get(game, "scoreText"));
      restartDialog(phone, game);
      phone.press(Phone.FIRE);
      Phone.until("play again", 3000, () -> Phone.get(game, "dialog") == null && (Integer) Phone.get(game, "sceneMode") == 0);
      int again = distance(phone);
      assertTrue("a new climb " + again, again < died);
      Phone.until("climbing again", 3000, () -> distance(phone) > again);

      die(phone);
      restartDialog(phone, game);
      soft(phone, 7);
      phone.waitScreen(11, 3000);
   }

   // ---- Helpers shared by the game tests ----

   static String text(Phone phone, int id) {
      return (String) phone.call("Screen", "getText", id);
   }

   /** Moves the current panel's selection down to the item and selects it. */
   static void pick(Phone phone, int item) {
      Object scene = phone.scene();
      Phone.until("a panel", 3000, () -> Phone.get(scene, "panel") != null);
      Object panel = Phone.get(scene, "panel");
      for (int i = 0; i < 12 && (Integer) Phone.get(panel, "selectedIndex") != item; i++) {
         phone.press(Phone.DOWN);
      }
      assertEquals(item, Phone.get(panel, "selectedIndex"));
      phone.press(Phone.FIRE);
   }

   /** Presses the soft key that shows the command. */
   static void soft(Phone phone, int command) {
      Phone.until("soft key " + command, 3000, () -> (Integer) phone.get("Screen", "leftCommand") == command
            || (Integer) phone.get("Screen", "rightCommand") == command);
      phone.press((Integer) phone.get("Screen", "leftCommand") == command ? Phone.LEFT_SOFT : Phone.RIGHT_SOFT);
   }

   /** Waits for a text sub-screen (38-41) to open fully, then confirms it with fire. */
   static void confirm(Phone phone, int screen) {
      phone.waitScreen(screen, 3000);
      Phone.until("screen " + screen + " opened", 3000, () -> (Integer) phone.get("GameScreen", "transitionProgress") == 600);
      phone.press(Phone.FIRE);
   }

   /** From the main menu: Play, the welcome when it shows, the mode, its intro; returns the GameScene at its start screen. */
   static Object play(Phone phone, int mode) {
      pick(phone, 2);
      Phone.until("the welcome or the mode select", 3000, () -> phone.screenId() == 40 || phone.screenId() == 11);
      if (phone.screenId() == 40) {
         confirm(phone, 40);
      }
      phone.waitScreen(11, 3000);
      pick(phone, mode);
      confirm(phone, 41);
      phone.waitScreen(23, 8000);
      Object game = phone.get("GameScreen", "gameState");
      Phone.until("the start screen", 3000, () -> (Integer) Phone.get(game, "sceneMode") == 3);
      return game;
   }

   /** Leaves the press-5 start screen and closes the one-time start tip when it shows. */
   static void start(Phone phone, Object game) {
      phone.press('5');
      Phone.until("play", 3000, () -> (Integer) Phone.get(game, "sceneMode") == 0);
      if ((Boolean) Phone.get(game, "startTipOpen")) {
         Phone.until("the start tip", 3000, () -> (Integer) Phone.get(game, "panelTimer") == 600);
         phone.press('5');
         Phone.until("the start tip closes", 3000, () -> !(Boolean) Phone.get(game, "startTipOpen"));
      }
   }

   static int distance(Phone phone) {
      return (Integer) phone.get("GameScene", "distance");
   }

   /** Energy out: the game's marker reaches the player, the player sinks, the results show. */
   static void die(Phone phone) {
      energyOut(phone);
      Phone.until("the results", 10000, () -> (Boolean) phone.get("GameScene", "resultShown"));
   }

   /** Energy out, with the marker set one pixel short of the player rather than waiting for it to rise there. */
   static void energyOut(Phone phone) {
      phone.set("GameScene", "energy", 0);
      phone.set("GameScene", "currentY", (Integer) phone.get("GameScene", "groundLine") - (Integer) phone.get("PlayerSpriteController", "spriteHeight") + 1);
   }

   /** From the results (no item earned) to the restart dialog. */
   static void restartDialog(Phone phone, Object game) {
      Phone.until("the result panel", 3000, () -> (Integer) Phone.get(game, "panelTimer") == 600);
      phone.press('5');
      Phone.until("the restart dialog", 3000, () -> Phone.get(game, "dialog") != null && (Integer) Phone.get(game, "sceneMode") == 1
            && (Integer) Phone.get(game, "panelTimer") == 600);
      assertNotNull(Phone.get(game, "dialog"));
      assertFalse((Boolean) phone.get("GameScene", "resultShown"));
   }
}
