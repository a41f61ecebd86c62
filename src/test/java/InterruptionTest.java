import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

/** When the phone hides the game its music stops; when it shows it again a running game goes to the pause menu. */
public class InterruptionTest {

   private Phone phone;

   @After
   public void stop() {
      phone.stop();
   }

   @Test
   public void hidingStopsTheMusicAndShowingAgainPausesARunningGame() {
      phone = Phone.toMainMenu(Phone.JAD);
      Object game = PlayTest.play(phone, 0);
      PlayTest.start(phone, game);
      assertEquals(196608, phone.get("Screen", "musicId"));

      // Another screen (a call) takes the display: the canvas gets hideNotify; back to the canvas: showNotify.
      Displayable canvas = (Displayable) phone.get("BaseCanvas", "instance");
      Phone.display().setCurrent(new Form("call"));
      Phone.until("the music stops", 2000, () -> (Integer) phone.get("Screen", "musicId") == -1);
      assertEquals(23, phone.screenId());
      Phone.display().setCurrent(canvas);
      phone.waitScreen(7, 2000);
   }
}
