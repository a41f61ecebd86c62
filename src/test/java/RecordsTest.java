import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Test;

/** The main menu's Records shows the six power items (MenuScreen, screen 34), each with the hint for earned or not earned. */
public class RecordsTest {

   private Phone phone;

   @After
   public void stop() {
      phone.stop();
   }

   @Test
   public void recordsShowSixEntriesWithTheHintOfEarnedOrNotEarnedAndGoBack() {
      phone = Phone.toMainMenu(Phone.JAD);
      phone.set("GameScreen", "lockEarned", true); // the first item was earned before
      PlayTest.pick(phone, 9);
      phone.waitScreen(34, 3000);
      Object records = phone.get("GameScreen", "helpScreen");
      assertEquals(1, Phone.get(records, "selected"));
      assertEquals("earned", PlayTest.text(phone, 79), hint(records));
      phone.press(Phone.RIGHT);
      Phone.until("entry 2", 2000, () -> (Integer) Phone.get(records, "selected") == 2);
      assertEquals("not earned", PlayTest.text(phone, 84), hint(records));
      for (int entry = 3; entry <= 7; entry++) {
         int expected = entry > 6 ? 1 : entry;
         phone.press(Phone.RIGHT);
         Phone.until("entry " + expected, 2000, () -> (Integer) Phone.get(records, "selected") == expected);
      }
      phone.press(Phone.LEFT);
      Phone.until("back round to entry 6", 2000, () -> (Integer) Phone.get(records, "selected") == 6);
      PlayTest.soft(phone, 5);
      phone.waitScreen(0, 3000);
   }

   /** The text MenuScreen.drawHint draws for the selected entry (its wrapped lines joined). */
   static String hint(Object records) {
      final StringBuilder drawn = new StringBuilder();
      Phone.call(records, "drawHint", new Graphics() {
         public void setColor(int r, int g, int b) {
         }

         public void setColor(int rgb) {
         }

         public int getColor() {
            return 0;
         }

         public void setFont(javax.microedition.lcdui.Font font) {
         }

         public void drawString(String s, int x, int y, int anchor) {
            if (drawn.indexOf(s) < 0) { // BitmapFont may draw a line more than once (outline)
               drawn.append(drawn.length() == 0 ? "" : " ").append(s);
            }
         }
      });
      return drawn.toString();
   }
}
