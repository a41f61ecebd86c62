import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The first-run language list (5) and the one in options (6) switch every text at once, and the
 * choice is kept in the "settings" record for the next start.
 */
public class LanguageTest {

   private Phone phone;

   @After
   public void stop() {
      phone.stop();
   }

   private String[] labels() {
      return (String[]) Phone.get(phone.panel(), "labels");
   }

   /** The label the left soft key shows. */
   private Object leftLabel() {
      int cmd = (Integer) phone.get("Screen", "leftCommand");
      return phone.call("Screen", "getText", ((int[]) phone.get("Screen", "commandLabels"))[cmd]);
   }

   private int storedLanguage() {
      return (Integer) Phone.call(phone.call("Screen", "loadRecord", "settings"), "readUnsignedByte");
   }

   @Test
   public void firstRunAndOptionsListsSwitchEveryTextAndTheNextStartKeepsIt() {
      Phone.reset();
      phone = Phone.start(Phone.JAD);
      phone.waitScreen(5, 10000);
      assertArrayEquals(new String[] {"English", "Français"}, labels());
      phone.press(Phone.DOWN);
      phone.press(Phone.FIRE);
      phone.waitScreen(4, 3000);
      assertEquals("Jouer avec le son ?", Phone.get(phone.panel(), "titleText"));
      assertArrayEquals(new String[] {"Son activé", "Son coupé"}, labels());
      assertEquals("Choisir", leftLabel());
      assertEquals(1, storedLanguage());
      phone.stop();

      // The next start skips the list and comes up in French.
      phone = Phone.start(Phone.JAD);
      phone.waitScreen(15, 10000);
      phone.press(Phone.FIRE);
      phone.waitScreen(16, 3000);
      phone.press(Phone.FIRE);
      phone.waitScreen(20, 3000);
      phone.press(Phone.LEFT_SOFT);
      phone.waitScreen(0, 3000);
      assertEquals("Menu principal", Phone.get(phone.panel(), "titleText"));

      // Options, language: English, back in the options, in English.
      for (int i = 0; i < 4; i++) {
         phone.press(Phone.DOWN);
      }
      phone.press(Phone.FIRE);
      phone.waitOpen(2);
      phone.press(Phone.UP);
      phone.press(Phone.UP);
      phone.press(Phone.FIRE);
      phone.waitScreen(6, 3000);
      assertEquals("Langue", Phone.get(phone.panel(), "titleText"));
      assertEquals(0, Phone.get(phone.panel(), "selectedIndex"));
      phone.press(Phone.FIRE);
      phone.waitOpen(2);
      assertArrayEquals(new String[] {"Sound", null, null, null, "Language", "Reset progress"}, labels());
      assertEquals("Select", leftLabel());
      assertEquals("Play", phone.call("Screen", "getText", 26));
      assertEquals(0, storedLanguage());
   }
}
