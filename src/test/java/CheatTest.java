import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * Cheats (the shipped descriptor sets Game-Cheats): 7-3-2-7-3-8 on the main menu opens every mode;
 * in game 1 adds 1000 to the distance, 0 spawns the next scheduled item and 8 on the start screen
 * steps through the tips; in the gallery 1 pressed three times on an entry unlocks it.
 */
public class CheatTest {

   private Phone phone;

   @After
   public void stop() {
      phone.stop();
   }

   @Test
   public void keySequenceOpensEveryModeAndTheGameAndGalleryCheatKeysWork() {
      phone = Phone.toMainMenu(Phone.JAD);
      phone.set("GameScreen", "scrollTipShown", true);
      for (char key : "732738".toCharArray()) {
         assertFalse((Boolean) phone.get("GameScreen", "cheatUnlocked"));
         phone.press(key);
      }
      Phone.until("the cheat", 2000, () -> (Boolean) phone.get("GameScreen", "cheatUnlocked"));
      assertEquals(true, phone.get("GameScreen", "modeOneAvailable"));
      assertEquals(true, phone.get("GameScreen", "modeTwoAvailable"));
      assertEquals(true, phone.get("GameScreen", "modeThreeAvailable"));
      Object screen = Phone.get(phone.scene(), "screen");
      assertNotNull("the cheat's popup", Phone.get(screen, "popupPanel"));

      Object game = PlayTest.play(phone, 3); // the Earth Tower, last and locked without the cheat
      phone.press('8');
      Phone.until("the next tip", 2000, () -> PlayTest.text(phone, 135).equals(Phone.get(screen, "tipText")));
      PlayTest.start(phone, game);
      int d = PlayTest.distance(phone);
      phone.press('1');
      Phone.until("+1000", 2000, () -> PlayTest.distance(phone) >= d + 1000);
      int items = items();
      phone.press('0');
      Phone.until("an item", 2000, () -> items() > items);

      PlayTest.soft(phone, 9);
      PlayTest.soft(phone, 13);
      PlayTest.soft(phone, 2);
      phone.waitScreen(0, 3000);
      PlayTest.pick(phone, 9);
      phone.waitScreen(34, 3000);
      phone.press(Phone.RIGHT);
      Phone.until("entry 2", 2000, () -> (Integer) Phone.get(phone.get("GameScreen", "helpScreen"), "selected") == 2);
      phone.press('1');
      phone.press('1');
      assertFalse((Boolean) phone.get("GameScreen", "batteryEarned"));
      phone.press('1');
      Phone.until("the third press unlocks the entry", 2000, () -> (Boolean) phone.get("GameScreen", "batteryEarned"));
      assertFalse((Boolean) phone.get("GameScreen", "lockEarned"));
   }

   /** Power items (kind 7) in the level. */
   private int items() {
      Vector<?> entities = (Vector<?>) phone.get("GameScene", "entities");
      int n = 0;
      for (int i = 0; i < entities.size(); i++) {
         if ((Integer) Phone.get(entities.elementAt(i), "kind") == 7) {
            n++;
         }
      }
      return n;
   }
}
