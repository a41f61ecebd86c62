import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;

/** Job 1: the MIDlet starts, loads under its bar and runs the first-run startup screens to the main menu. */
public class StartTest {

   private Phone phone;

   @After
   public void stop() {
      phone.stop();
   }

   @Test
   public void firstRunGoesThroughLanguageSoundSplashTitleAndTrialToTheMainMenu() {
      Phone.reset();
      phone = Phone.start(Phone.JAD);
      phone.waitScreen(5, 10000);
      phone.press(Phone.FIRE);
      phone.waitScreen(4, 3000);
      phone.press(Phone.FIRE);
      phone.waitScreen(15, 3000);
      phone.waitScreen(16, 5000);
      phone.waitScreen(20, 8000);
      assertNotNull(phone.get("Screen", "mainMenu"));
      phone.press(Phone.LEFT_SOFT);
      phone.waitScreen(0, 3000);
      assertEquals(0, phone.screenId());
   }
}
