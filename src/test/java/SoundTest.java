import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/**
 * The first-run sound prompt (4) and the sound choices of the options (2) and of the pause menu (7), changed
 * with the arrows, turn music and sounds on and off and show it, and the next start keeps the setting. The test JVM
 * has no audio line, so no player ever starts here: the test reads Screen's sound mode, its remembered track and the
 * "sound" record.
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

   @Test
   public void promptAndTheArrowsOnTheOptionsAndPauseChoicesTurnSoundOnAndOffAndTheNextStartKeepsIt() {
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

      // Options: the choice shows off; right turns sound on, and the choice shows it when the options open again.
      for (int i = 0; i < 4; i++) {
         phone.press(Phone.DOWN);
      }
      phone.press(Phone.FIRE);
      phone.waitOpen(2);
      assertEquals(0, toggles()[0]);
      phone.press(Phone.RIGHT);
      assertSound(3);
      assertEquals(1, toggles()[0]);
      phone.press(Phone.RIGHT_SOFT);
      phone.waitScreen(0, 3000);
      PlayTest.pick(phone, 6);
      phone.waitOpen(2);
      assertEquals(1, toggles()[0]);
      phone.press(Phone.RIGHT_SOFT);
      phone.waitScreen(0, 3000);

      // Play to the game, pause: the choice shows on; left turns sound off, and the next pause shows it.
      phone.set("GameScreen", "scrollTipShown", true); // the scroll tip was seen: it would stop the climb at a random time
      Object game = PlayTest.play(phone, 0);
      PlayTest.start(phone, game);
      PlayTest.soft(phone, 9);
      phone.waitOpen(7);
      assertEquals(1, toggles()[1]);
      phone.press(Phone.DOWN);
      phone.press(Phone.LEFT);
      assertSound(0);
      assertEquals(0, toggles()[1]);
      PlayTest.pick(phone, 0);
      phone.waitScreen(23, 3000);
      PlayTest.soft(phone, 9);
      phone.waitOpen(7);
      assertEquals(0, toggles()[1]);
      phone.stop();

      // The next start asks no more and keeps sound off.
      phone = Phone.start(Phone.JAD);
      phone.waitScreen(15, 10000);
      assertEquals(0, phone.call("Screen", "getSoundMode"));
   }
}
