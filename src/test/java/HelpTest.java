import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The help menu (1) opens the story text (38) and the three help pages (39), scrolled with the keys, and back. */
public class HelpTest {

   private Phone phone;

   @After
   public void stop() {
      phone.stop();
   }

   private int scrollY() {
      return (Integer) phone.get("GameScreen", "scrollY");
   }

   /** Opens the highlighted help item. */
   private void open(int screen, String title) {
      phone.press(Phone.FIRE);
      phone.waitOpen(screen);
      assertEquals(title, Phone.get(Phone.get(phone.scene(), "screen"), "titleText"));
   }

   /** Back to the help menu with the back soft key. */
   private void back() {
      phone.press(Phone.RIGHT_SOFT);
      phone.waitOpen(1);
   }

   private void hold(int key, int ms) {
      Phone.display().keyPressed(key);
      Phone.sleep(ms);
      Phone.display().keyReleased(key);
      Phone.sleep(120);
   }

   @Test
   public void helpMenuOpensTheStoryAndThePagesWhichScrollWithTheKeysAndGoBack() {
      phone = Phone.toMainMenu(Phone.JAD);
      for (int i = 0; i < 3; i++) {
         phone.press(Phone.DOWN);
      }
      phone.press(Phone.FIRE);
      phone.waitOpen(1);
      Object menu = phone.panel();
      assertEquals("Help", Phone.get(menu, "titleText"));
      assertArrayEquals(new String[] {"The story", "How to play", "Moves and powers", "The towers"}, (String[]) Phone.get(menu, "labels"));

      // The story is longer than its box: down scrolls it and shows the up arrow, up brings it back to the top.
      open(38, "The Story");
      // Behind the trial gate the story tells of the trial.
      assertEquals((String) phone.call("Screen", "getText", 21) + phone.call("Screen", "getText", 24),
            Phone.get(Phone.get(phone.scene(), "screen"), "bodyText"));
      int top = scrollY();
      assertEquals(false, phone.get("GameScreen", "upArrowVisible"));
      assertEquals(true, phone.get("GameScreen", "downArrowVisible"));
      hold(Phone.DOWN, 600);
      assertTrue(scrollY() < top);
      assertEquals(true, phone.get("GameScreen", "upArrowVisible"));
      hold(Phone.UP, 900);
      assertEquals(top, scrollY());
      assertEquals(false, phone.get("GameScreen", "upArrowVisible"));
      back();

      // The first page (its many parts) and the last (a single part) take different branches; the second
      // takes the first's.
      phone.press(Phone.DOWN);
      open(39, "How to play");
      back();
      phone.press(Phone.UP);
      open(39, "The towers");
      back();
      phone.press(Phone.RIGHT_SOFT);
      phone.waitScreen(0, 3000);
   }
}
