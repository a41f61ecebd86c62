import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu's exit, its confirmation (3), the trial's closing page (22) and the quit screen (31) end the MIDlet. */
public class ExitTest {

   private Phone phone;

   @After
   public void stop() {
      phone.stop();
   }

   @Test
   public void exitConfirmedThroughTheClosingPageEndsTheMidlet() {
      phone = Phone.toMainMenu(Phone.JAD);
      Object midlet = phone.get("MainGameMidlet", "instance");
      // No returns to the menu; yes goes on to the trial's closing page.
      PlayTest.pick(phone, 10);
      phone.waitScreen(3, 3000);
      PlayTest.soft(phone, 7);
      phone.waitScreen(0, 3000);
      PlayTest.pick(phone, 10);
      phone.waitScreen(3, 3000);
      PlayTest.soft(phone, 2);
      phone.waitScreen(22, 3000);
      // With launches left it offers buy or going on, here to the quit screen.
      Phone.until("buy and go on", 3000, () -> (Integer) phone.get("Screen", "leftCommand") == 24
            && (Integer) phone.get("Screen", "rightCommand") == 5);
      phone.press(Phone.RIGHT_SOFT);
      // The loop ends and tells the platform the MIDlet is destroyed: the emulator's launcher takes its place.
      Phone.until("the MIDlet ends", 3000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
      assertEquals(31, phone.screenId());
      assertFalse((Boolean) Phone.get(midlet, "running"));
   }
}
