import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of Screen the game rests on: texts per language and their placeholders, the record store, the
 * soft-key commands and the key mapping. The record and key rules share one launch (on the first-run list).
 */
public class ScreenTest {

   private static Phone phone;

   @BeforeClass
   public static void start() {
      Phone.reset();
      phone = Phone.start(Phone.JAD);
      phone.waitScreen(5, 10000);
   }

   @AfterClass
   public static void stop() {
      phone.stop();
   }

   private static Hashtable<?, ?> texts() throws Exception {
      Field f = Screen.class.getDeclaredField("texts");
      f.setAccessible(true);
      return (Hashtable<?, ?>) f.get(null);
   }

   @Test
   public void textsSwitchWholeBetweenLanguagesAndPlaceholdersFill() throws Exception {
      // Screen's text rules need no device: the class runs here as it is.
      Screen.setLanguageIndex(0);
      assertEquals("Play", Screen.getText(26));
      Hashtable<?, ?> english = texts();
      Screen.setLanguage("fr-FR");
      assertEquals("Jouer", Screen.getText(26));
      // Every text has its other-language version, with the same placeholders.
      Hashtable<?, ?> french = texts();
      assertEquals(english.keySet(), french.keySet());
      for (Object id : english.keySet()) {
         String en = (String) english.get(id);
         String fr = (String) french.get(id);
         for (int n = 0; n < 3; n++) {
            assertEquals("text " + id + " %" + n, en.contains("%" + n), fr.contains("%" + n));
         }
         assertEquals("text " + id + " empty", en.isEmpty(), fr.isEmpty());
      }
      // An unknown language or index changes nothing.
      Screen.setLanguage("de");
      Screen.setLanguageIndex(2);
      assertEquals("Jouer", Screen.getText(26));
      Screen.setLanguageIndex(0);
      assertEquals("Play", Screen.getText(26));
      assertNull(Screen.getText(9999));

      assertEquals("The Wind Tower is locked. Find the relic of the Water Tower first.",
            Screen.formatText(Screen.getText(58), new String[] {Screen.getText(54), Screen.getText(55)}));
      assertEquals("Plays left: 3", Screen.formatText(Screen.getText(158), new String[] {"3"}));
      assertEquals("100% b a", Screen.formatText("100% %1 %0", new String[] {"a", "b"}));
      assertNull(Screen.formatText(null, new String[0]));
   }

   @Test
   public void recordsReplaceAndDeleteInBothForms() {
      // A second save replaces the record; a record read back can be saved again as it is.
      Object out = phone.call("DataBuffer", "create");
      Phone.call(out, "writeInt", -5);
      phone.call("Screen", "saveRecord", "t", out, 1);
      phone.call("Screen", "saveRecord", "t", new byte[] {9}, 1);
      phone.call("Screen", "saveRecord", "u", phone.call("Screen", "loadRecord", "t"), 0);
      assertEquals(9, Phone.call(phone.call("Screen", "loadRecord", "u"), "readUnsignedByte"));

      // Null deletes (again: no error); an absent record reads as null.
      phone.call("Screen", "saveRecord", "t", null, 1);
      phone.call("Screen", "saveRecord", "t", null, 1);
      assertNull(phone.call("Screen", "loadRecord", "t"));
      assertNull(phone.call("Screen", "loadRecord", "never"));
   }

   /** Pixels of the bottom strip of the image, in [x0, x1), that are not the background colour. */
   private static int[] ink(Image image, int x0, int x1, int rows) {
      int w = x1 - x0;
      int[] px = new int[w * rows];
      image.getRGB(px, 0, w, x0, image.getHeight() - rows, w, rows);
      int count = 0;
      int left = -1;
      for (int i = 0; i < px.length; i++) {
         if ((px[i] & 0xFFFFFF) != 0) {
            count++;
            left = left < 0 ? x0 + i % w : Math.min(left, x0 + i % w);
         }
      }
      return new int[] {count, left};
   }

   @Test
   public void aRegisteredCommandShowsItsLabelOnItsSoftKeyAndKeysMapToChars() {
      // Command 200: label "Buy" (161), right side and negative.
      phone.call("Screen", "configureScreen", 200, 161, null, 5);
      phone.call("Screen", "clearSoftKeys");
      phone.call("Screen", "setSoftKey", 200, 0);
      assertEquals(200, phone.call("Screen", "getSoftKeyCommand", Phone.RIGHT_SOFT));
      assertEquals(-1, phone.call("Screen", "getSoftKeyCommand", Phone.LEFT_SOFT));
      assertEquals(-1, phone.call("Screen", "getSoftKeyCommand", Phone.FIRE));
      assertEquals(1, phone.call("Screen", "getKeyAction", 200));
      assertEquals(0, phone.call("Screen", "getKeyAction", 0));
      assertEquals(-1, phone.call("Screen", "getKeyAction", 201));

      int w = (Integer) phone.call("Screen", "getScreenWidth");
      int h = (Integer) phone.call("Screen", "getScreenHeight");
      int bar = (Integer) phone.call("Screen", "getSoftKeyHeight");
      Image image = Image.createImage(w, h);
      Graphics g = image.getGraphics();
      g.setColor(0);
      g.fillRect(0, 0, w, h);
      phone.call("Screen", "paintSoftKeys", g);
      int label = (Integer) Phone.call(phone.get("Screen", "softKeyFont"), "stringWidth", "Buy");
      int[] right = ink(image, w / 2, w, bar);
      assertEquals(0, ink(image, 0, w / 2, bar)[0]);
      assertTrue(right[0] > 0);
      assertTrue("label starts at " + right[1] + ", width " + label, Math.abs(w - 2 - label - right[1]) <= 2);

      int[][] keys = {{Phone.UP, 50}, {Phone.DOWN, 56}, {Phone.LEFT, 52}, {Phone.RIGHT, 54}, {Phone.FIRE, 53},
            {'0', '0'}, {'5', '5'}, {'9', '9'}, {Phone.LEFT_SOFT, Phone.LEFT_SOFT}, {0, 0}, {1000, 1000}};
      for (int[] key : keys) {
         assertEquals("key " + key[0], key[1], phone.call("Screen", "getKeyChar", key[0]));
      }
   }
}
