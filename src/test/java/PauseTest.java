/*
 * Drives the pause menu from a climb in the first mode: pause() presses the soft key showing
 * command 9 and waits for screen 7. Item 0 is checked by a frozen, then growing, distance; item 6
 * by the restart dialog and a shorter distance, closed with fire; and commands 13, 7, 13 and 2 by
 * moving between screens 8, 7 and 8, ending at the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The in-game soft key opens the pause menu: continue, restart the level, quit with its confirmation. Its
 * sound choice is SoundTest's.
 */
public class PauseTest {

   private Phone phone;

   @After
   public void stop() {
      phone.stop();
   }

   @Test
   public void pauseMenuContinuesRestartsAndQuitsAfterConfirmation() {
      phone = Phone.toMainMenu(Phone.JAD);
      // Marks the scroll tip as seen so it cannot interrupt the climb while distances are
      // compared.
      phone.set("GameScreen", "scrollTipShown", true);
      Object game = PlayTest.play(phone, 0);
      PlayTest.start(phone, game);
      Phone.until("the climb", 3000, () -> PlayTest.distance(phone) > 30);

      pause();
      int d = PlayTest.distance(phone);
      // Waits 300 ms so a game that had not paused would have moved the distance.
      Phone.sleep(300);
      assertEquals("the game stands still", d, PlayTest.distance(phone));
      PlayTest.pick(phone, 0);
      phone.waitScreen(23, 3000);
      Phone.until("the climb goes on", 3000, () -> PlayTest.distance(phone) > d);

      pause();
      PlayTest.pick(phone, 6);
      phone.waitScreen(23, 3000);
      Phone.until("the restart dialog", 3000, () -> (Integer) Phone.get(game, "sceneMode") == 1 && (Integer) Phone.get(game, "panelTimer") == 600);
      // The restart must bring the distance below the one read at the first pause.
      assertTrue("the level starts over", PlayTest.distance(phone) < d);
      phone.press(Phone.FIRE);
      Phone.until("play", 3000, () -> (Integer) Phone.get(game, "sceneMode") == 0);

      pause();
      PlayTest.soft(phone, 13);
      phone.waitScreen(8, 3000);
      PlayTest.soft(phone, 7);
      phone.waitScreen(7, 3000);
      PlayTest.soft(phone, 13);
      phone.waitScreen(8, 3000);
      PlayTest.soft(phone, 2);
      phone.waitScreen(0, 3000);
   }

   private void pause() {
      PlayTest.soft(phone, 9);
      phone.waitScreen(7, 3000);
   }
}
