import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

/**
 * Reset progress, from the options with a confirmation, wipes the stored progress. Full version: only it
 * stores progress, earned here by one short run.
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
   public void resetFromOptionsWipesTheProgressOfARunOnlyWhenConfirmedAndTheNextStartReadsNone() {
      phone = Phone.toMainMenu(Phone.FULL);
      // One short run: the welcome and the start tip seen (gamedata2), the scroll tip seen (gamedata3), the best (gamedata1).
      Object game = PlayTest.play(phone, 0);
      PlayTest.start(phone, game);
      Phone.until("the scroll tip", 10000, () -> (Boolean) Phone.get(game, "scrollTipOpen") && (Integer) Phone.get(game, "panelTimer") == 600);
      phone.press('5');
      PlayTest.die(phone);
      int best = PlayTest.distance(phone);
      Phone.until("the best", 3000, () -> (Integer) phone.get("GameScreen", "mode0Best") == best);
      PlayTest.restartDialog(phone, game);
      PlayTest.soft(phone, 7);
      phone.waitScreen(11, 3000);
      phone.press(Phone.RIGHT_SOFT);
      phone.waitScreen(0, 3000);
      for (String name : RECORDS) {
         assertNotNull(name, record(name));
      }

      PlayTest.pick(phone, 6);
      phone.waitOpen(2);
      // No keeps everything.
      askReset();
      phone.press(Phone.RIGHT_SOFT);
      phone.waitOpen(2);
      for (String name : RECORDS) {
         assertNotNull(name, record(name));
      }
      assertEquals(best, phone.get("GameScreen", "mode0Best"));

      // Yes wipes the records; the towers are stored locked.
      askReset();
      phone.press(Phone.LEFT_SOFT);
      phone.waitOpen(2);
      for (String name : RECORDS) {
         assertNull(name, record(name));
      }
      Object modes = record("gamedata4");
      assertArrayEquals(new Object[] {0, false, false, false}, new Object[] {Phone.call(modes, "readUnsignedByte"),
            Phone.call(modes, "readBoolean"), Phone.call(modes, "readBoolean"), Phone.call(modes, "readBoolean")});
      phone.stop();

      // The next start reads no progress back: no best, and the welcome and the tips show again.
      phone = Phone.start(Phone.FULL);
      phone.waitScreen(15, 10000);
      assertArrayEquals(new Object[] {0, false, false, false}, new Object[] {phone.get("GameScreen", "mode0Best"),
            phone.get("GameScreen", "welcomeShown"), phone.get("GameScreen", "startTipShown"), phone.get("GameScreen", "scrollTipShown")});
   }
}
