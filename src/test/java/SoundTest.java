import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Job 5: the first-run sound prompt (4) and the sound toggles of the options (2) and of the pause menu (7)
 * turn music and sounds on and off, and the next start keeps the setting. The test JVM has no audio line, so
 * no player ever starts here: the test reads Screen's sound mode, its remembered track and the "sound" record.
 */
public class SoundTest {

   private Phone phone;

   @After
   public void stop() {
      phone.stop();
   }

   private int[] toggles() {
      return (int[]) Phone.get(phone.panel(), "toggleStates");
   }

   /** Waits for the sound mode Screen uses, then checks the one stored in the "sound" record. */
   private void assertSound(int mode) {
      long end = System.currentTimeMillis() + 2000;
      while (!Integer.valueOf(mode).equals(phone.get("Screen", "soundMode")) && System.currentTimeMillis() < end) {
         Phone.sleep(40);
      }
      assertEquals(mode, phone.get("Screen", "soundMode"));
      assertEquals(mode, Phone.call(phone.call("Screen", "loadRecord", "sound"), "readUnsignedByte"));
   }

   /** Presses 5 on the game's start screen until the game runs (its pause soft key shows). */
   private void startClimb() {
      long end = System.currentTimeMillis() + 8000;
      while (!Integer.valueOf(9).equals(phone.get("Screen", "leftCommand"))) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("the climb did not start");
         }
         phone.press('5');
         Phone.sleep(200);
      }
   }

   @Test
   public void promptOptionsAndPauseTogglesTurnSoundOnAndOffAndTheNextStartKeepsIt() {
      Phone.reset();
      phone = Phone.start(Phone.JAD);
      phone.waitScreen(5, 10000);
      phone.press(Phone.FIRE);
      phone.waitScreen(4, 3000);
      assertArrayEquals(new String[] {"Sound on", "Sound off"}, (String[]) Phone.get(phone.panel(), "labels"));
      phone.press(Phone.DOWN);
      phone.press(Phone.FIRE);
      phone.waitScreen(15, 3000);
      assertSound(0);
      // Fire skips the splash and the title.
      phone.press(Phone.FIRE);
      phone.waitScreen(16, 3000);
      phone.press(Phone.FIRE);
      phone.waitScreen(20, 3000);
      phone.press(Phone.LEFT_SOFT);
      phone.waitScreen(0, 3000);
      // The menu's music is remembered but not played while sound is off.
      assertEquals(196608, phone.get("Screen", "musicId"));

      // Options: the toggle shows off; select turns sound on.
      for (int i = 0; i < 4; i++) {
         phone.press(Phone.DOWN);
      }
      phone.press(Phone.FIRE);
      phone.waitOpen(2);
      assertEquals(0, toggles()[0]);
      phone.press(Phone.FIRE);
      assertSound(3);
      assertEquals(1, toggles()[0]);
      phone.press(Phone.RIGHT_SOFT);
      phone.waitScreen(0, 3000);

      // Play to the game, pause: the toggle shows on; select turns sound off.
      phone.press(Phone.DOWN);
      phone.press(Phone.DOWN);
      phone.press(Phone.FIRE);
      phone.waitOpen(40);
      phone.press(Phone.FIRE);
      phone.waitScreen(11, 3000);
      phone.press(Phone.FIRE);
      phone.waitOpen(41);
      phone.press(Phone.FIRE);
      phone.waitScreen(23, 15000);
      startClimb();
      phone.press(Phone.LEFT_SOFT);
      phone.waitOpen(7);
      assertEquals(1, toggles()[1]);
      phone.press(Phone.DOWN);
      phone.press(Phone.FIRE);
      assertSound(0);
      assertEquals(0, toggles()[1]);
      phone.stop();

      // The next start asks no more and keeps sound off.
      phone = Phone.start(Phone.JAD);
      phone.waitScreen(15, 10000);
      assertEquals(0, phone.call("Screen", "getSoundMode"));
   }
}
