import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** The MIDlet starts, loads under its bar and runs the first-run startup screens to the main menu. */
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
      assertEquals("the loading bar ran to its end", -1, Phone.get(phone.get("BaseCanvas", "instance"), "sceneProgress"));
      phone.press(Phone.FIRE);
      phone.waitScreen(4, 3000);
      phone.press(Phone.FIRE);
      phone.waitScreen(15, 3000);
      phone.waitScreen(16, 5000);
      phone.waitScreen(20, 8000);
      phone.press(Phone.LEFT_SOFT);
      phone.waitScreen(0, 3000);
   }
}
