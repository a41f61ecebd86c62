import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * The main menu and the options submenu, moved through with the keys and the soft keys. No menu overflows
 * the emulator's 176x220 screen, so the scroll arrows are left to DialogTest.
 */
public class MenuTest {

   private static final int BAR = 0xB85000;
   private Phone phone;

   @After
   public void stop() {
      phone.stop();
   }

   private int selected() {
      return (Integer) Phone.get(phone.panel(), "selectedIndex");
   }

   /** Waits until the panel highlights the item (keys are handled one event a frame). */
   private void assertSelected(int item) {
      long end = System.currentTimeMillis() + 2000;
      while (selected() != item && System.currentTimeMillis() < end) {
         Phone.sleep(40);
      }
      assertEquals(item, selected());
   }

   /**
    * The top row of the highlight bar the screen shows, or -1. The game loop is paused meanwhile: its paints share
    * the one BufferedGraphics with this one.
    */
   private int barTop() {
      phone.setPaused(true);
      Image image = phone.screen();
      phone.setPaused(false);
      int[] px = new int[1];
      for (int y = 0; y < image.getHeight(); y++) {
         image.getRGB(px, 0, 1, 7, y, 1, 1);
         if ((px[0] & 0xFFFFFF) == BAR) {
            return y;
         }
      }
      return -1;
   }

   @Test
   public void mainMenuAndOptionsMoveWithKeysAndSoftKeysAndShowTheirTitlesItemsAndChoices() {
      phone = Phone.toMainMenu(Phone.JAD);
      Object menu = phone.panel();
      assertEquals("Main menu", Phone.get(menu, "titleText"));
      assertArrayEquals(new String[] {"Buy full game", "More games", "Play", "Help", null, null, "Options", null, null,
            "Records", "Exit"}, (String[]) Phone.get(menu, "labels"));
      assertEquals(0, phone.get("Screen", "leftCommand"));

      // Down moves the highlight to the next shown item, on the screen too; up from the top wraps to Exit.
      int[] bounds = (int[]) Phone.get(menu, "itemBounds");
      assertSelected(0);
      int top = barTop();
      phone.press(Phone.DOWN);
      assertSelected(1);
      assertEquals(top + bounds[5] - bounds[1], barTop());
      phone.press(Phone.UP);
      phone.press(Phone.UP);
      assertSelected(10);

      // The select soft key opens the highlighted submenu, with its choice item set from the sound setting.
      phone.press(Phone.UP);
      phone.press(Phone.UP);
      assertSelected(6);
      phone.press(Phone.LEFT_SOFT);
      phone.waitOpen(2);
      Object options = phone.panel();
      assertEquals("Options", Phone.get(options, "titleText"));
      assertArrayEquals(new String[] {"Sound", null, null, null, "Language", "Reset progress"}, (String[]) Phone.get(options, "labels"));
      assertArrayEquals(new String[] {"Off", "On"}, ((String[][]) Phone.get(options, "choices"))[0]);
      assertEquals(0, phone.get("Screen", "leftCommand"));
      assertEquals(5, phone.get("Screen", "rightCommand"));
      assertEquals(1, ((int[]) Phone.get(options, "toggleStates"))[0]);
      phone.press(Phone.DOWN);
      assertSelected(4);

      // The back soft key returns to the main menu.
      phone.press(Phone.RIGHT_SOFT);
      phone.waitScreen(0, 3000);
   }
}
