import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * The Scene's rules (screen table 65536) that the other tests leave out: a pointer press on a panel item or a soft key
 * acts on it, condition 62's false branch (a second Play goes straight to the modes), and the back rows of the mode
 * select (11) and of the options' language list (6). The other tests take every other screen and both branches of
 * conditions 44 (StartTest, LanguageTest) and 56 (PlayTest).
 */
public class SceneTest {

   private Phone phone;

   @After
   public void stop() {
      phone.stop();
   }

   @Test
   public void pointerPressesActAndSecondPlaySkipsTheWelcomeAndBackRowsReturn() {
      phone = Phone.toMainMenu(Phone.JAD);
      // Options by a pointer press where the device shows its item (found highlighted, then the highlight moved
      // away); its language list and the list's back row; back to the menu by a press on the right soft key.
      Object scene = phone.scene();
      select(scene, 6);
      int y = highlightedRow();
      select(scene, 2);
      Displayable canvas = (Displayable) phone.get("BaseCanvas", "instance");
      Phone.display().pointerPressed(canvas.getWidth() / 2, y);
      phone.waitScreen(2, 3000);
      phone.waitSoftKeys(0, 5);
      PlayTest.pick(phone, 4);
      phone.waitScreen(6, 3000);
      phone.press(Phone.RIGHT_SOFT);
      phone.waitScreen(2, 3000);
      phone.waitSoftKeys(0, 5);
      Phone.display().pointerPressed(canvas.getWidth() - 5, canvas.getHeight() - 2);
      phone.waitScreen(0, 3000);

      // The first Play shows the welcome (62 true); back from the modes; the second Play (still highlighted) does not.
      PlayTest.pick(phone, 2);
      PlayTest.confirm(phone, 40);
      phone.waitScreen(11, 3000);
      phone.press(Phone.RIGHT_SOFT);
      phone.waitScreen(0, 3000);
      assertEquals(2, Phone.get(Phone.get(scene, "panel"), "selectedIndex"));
      phone.press(Phone.FIRE);
      phone.waitScreen(11, 3000);
   }

   /** Moves the main menu's highlight to the item with the keys, one step at a time. */
   private void select(Object scene, int item) {
      Object menu = Phone.get(scene, "panel");
      for (int at; (at = (Integer) Phone.get(menu, "selectedIndex")) != item; ) {
         int from = at;
         phone.press(at < item ? Phone.DOWN : Phone.UP);
         Phone.until("the highlight moves", 3000, () -> (Integer) Phone.get(menu, "selectedIndex") != from);
      }
   }

   /** The middle of the highlighted item's bar, as the device shows it. */
   private int highlightedRow() {
      Image image = phone.screen();
      int[] pixel = new int[1];
      int first = -1;
      int last = -1;
      for (int y = 0; y < image.getHeight(); y++) {
         image.getRGB(pixel, 0, 1, 8, y, 1, 1);
         if ((pixel[0] & 0xFFFFFF) == 0xB85000) {
            last = y;
            if (first < 0) {
               first = y;
            }
         }
      }
      if (first < 0) {
         throw new AssertionError("no highlighted item");
      }
      return (first + last) / 2;
   }
}
