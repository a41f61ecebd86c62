import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Job 12: reset progress, from the options with a confirmation, wipes the stored progress. Full version:
 * only it stores progress.
 */
public class ResetProgressTest {

   private static final String[] RECORDS = {"gamedata1", "gamedata2", "gamedata3"};
   private Phone phone;

   @After
   public void stop() {
      phone.stop();
   }

   private Object record(String name) {
      return phone.call("Screen", "loadRecord", name);
   }

   /** From the options, the reset item (the last, up from the first) to its confirmation. */
   private void askReset() {
      phone.press(Phone.UP);
      phone.press(Phone.FIRE);
      phone.waitOpen(13);
      assertEquals("Reset progress", Phone.get(phone.panel(), "titleText"));
   }

   @Test
   public void resetFromOptionsWipesTheStoredProgressOnlyWhenConfirmed() {
      phone = Phone.toMainMenu(Phone.FULL);
      // Progress as the game stores it: best height, an open tower, a relic, a claimed reward.
      phone.set("GameScreen", "highScore", 1234);
      phone.set("GameScreen", "modeOneAvailable", true);
      phone.set("GameScreen", "unlockedF", true);
      phone.call("GameScreen", "saveProgress");
      phone.call("GameScreen", "saveModeFlags");
      phone.call("Screen", "saveRecord", "gamedata2", new byte[] {0, 0, 1}, 1);
      phone.set("GameScreen", "saveNeeded", true);
      long end = System.currentTimeMillis() + 2000;
      while (Boolean.TRUE.equals(phone.get("GameScreen", "saveNeeded")) && System.currentTimeMillis() < end) {
         Phone.sleep(40); // the next frame stores gamedata3
      }
      for (String name : RECORDS) {
         assertNotNull(name, record(name));
      }

      // The full version's main menu has no buy item: Options is the fourth item.
      for (int i = 0; i < 3; i++) {
         phone.press(Phone.DOWN);
      }
      phone.press(Phone.FIRE);
      phone.waitOpen(2);

      // No keeps everything.
      askReset();
      phone.press(Phone.RIGHT_SOFT);
      phone.waitOpen(2);
      for (String name : RECORDS) {
         assertNotNull(name, record(name));
      }
      assertEquals(1234, phone.get("GameScreen", "highScore"));

      // Yes wipes the records and the game's state; the towers are stored locked.
      askReset();
      phone.press(Phone.LEFT_SOFT);
      phone.waitOpen(2);
      for (String name : RECORDS) {
         assertNull(name, record(name));
      }
      Object modes = record("gamedata4");
      assertArrayEquals(new Object[] {0, false, false, false}, new Object[] {Phone.call(modes, "readUnsignedByte"),
            Phone.call(modes, "readBoolean"), Phone.call(modes, "readBoolean"), Phone.call(modes, "readBoolean")});
      assertEquals(0, phone.get("GameScreen", "highScore"));
      assertEquals(false, phone.get("GameScreen", "unlockedF"));
   }
}
