import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * The Dialog panel of the menus, built through GameScreen's callbacks the way the Scene builds the
 * options panel (screen 2) and driven with key events inside the running game; and its text wrapping.
 */
public class DialogTest {

   /** Title and selected-item text, the selection bar (DCMonk's panel fonts); ANY stands for any colour but black. */
   private static final int YELLOW = 0xFCFF00, BAR = 0xB85000, ANY = -1;

   private Phone phone;

   @After
   public void stop() {
      phone.stop();
   }

   @Test
   public void optionsPanelDrawsMovesTogglesReturnsActionsAndCommandsAndScrolls() {
      Phone.reset();
      phone = Phone.start(Phone.JAD);
      phone.waitScreen(5, 10000);
      phone.setPaused(true); // its paints share the one BufferedGraphics with the arrows drawn here
      Object gs = Phone.get(phone.scene(), "screen");
      Object d = phone.make("Dialog");
      // as Scene.build makes screen 2; slots 1-3 are not offered there, slot 5 is a text too long for the screen
      int count = 8;
      Phone.call(gs, "applyOption", 2, d, 0);
      Phone.call(gs, "layoutPanel", 2, d, 1, count, 0);
      Phone.call(gs, "applyOption", 2, d, 1);
      Phone.call(gs, "setPanelText", d, "Options", null, 1);
      Phone.call(gs, "addOptionWithSub", 2, d, 0, "Sound", null, null, new String[] {"Off", "On"}, null, null, 42);
      String story = "";
      for (int i = 0; i < 30; i++) {
         story += "Climb the walls. ";
      }
      for (int i = 1; i < count; i++) {
         Phone.call(gs, "addOption", 2, d, i, i == 5 ? 1 : 0, i == 5 ? story : "Item " + i, null, null, 100 + i);
      }
      int[] options = (int[]) Phone.get(d, "options");
      options[0] = 0;
      options[1] = 5;
      phone.call("GameScreen", "setPanelMode", d, 0);
      Phone.call(gs, "applyOption", 2, d, 2);
      Phone.call(gs, "centerPanel", d);

      // drawn over black at the top of the list: the title, the selected choice on its bar, an item, only the arrow down
      int[] b = (int[]) Phone.get(d, "itemBounds");
      int top = (Integer) Phone.get(d, "itemsTop");
      int shift = (Integer) Phone.get(d, "viewTop") - top;
      int cx = (Integer) Phone.get(d, "width") >> 1;
      int up = (Integer) Phone.get(d, "viewTop") - (Math.max((Integer) phone.get("Dialog", "upArrowHeight"), 8) >> 1);
      int down = (Integer) Phone.get(d, "viewBottom") + (Math.max((Integer) phone.get("Dialog", "downArrowHeight"), 8) >> 1);
      Image image = paint(d);
      assertTrue("the title", count(image, 0, 0, cx * 2, top, YELLOW) > 0);
      assertTrue("the selected choice on its bar", count(image, b[0], shift + b[1], b[2], b[3], BAR) > b[2] * b[3] / 2
            && count(image, b[0], shift + b[1], b[2], b[3], YELLOW) > 0);
      assertTrue("item 4", count(image, b[16], shift + b[17], b[18], b[19], ANY) > 0);
      assertTrue("no up arrow at the top", !arrow(image, cx, up) && arrow(image, cx, down));

      int[] toggles = (int[]) Phone.get(d, "toggleStates");
      int sound = toggles[0]; // the sound setting, put in by applyOption
      assertArrayEquals("right moves a choice on and gives its action", new int[] {1, 42}, key(d, Phone.RIGHT, 0));
      assertEquals(1 - sound, toggles[0]);
      assertArrayEquals("so does left", new int[] {1, 42}, key(d, Phone.LEFT, 0));
      assertEquals("two choices wrap", sound, toggles[0]);
      assertArrayEquals("fire on a choice moves it on and gives its action", new int[] {1, 42}, key(d, Phone.FIRE, 0));
      assertEquals(1 - sound, toggles[0]);
      assertNull(key(d, Phone.DOWN, 0));
      assertEquals("empty slots are skipped", 4, Phone.get(d, "selectedIndex"));
      assertNull(key(d, Phone.DOWN, 0));
      assertEquals("text items are skipped", 6, Phone.get(d, "selectedIndex"));
      assertArrayEquals(new int[] {1, 106}, key(d, Phone.FIRE, 0));
      assertArrayEquals("soft-key command 0 selects", new int[] {1, 106}, key(d, 0, 3));
      assertArrayEquals("another soft-key command", new int[] {0, 5}, key(d, 5, 3));
      assertNull("a release", key(d, Phone.FIRE, 1));

      // at the end of the list only the arrow up shows
      key(d, Phone.UP, 0);
      key(d, Phone.UP, 0);
      key(d, Phone.UP, 0);
      assertEquals("up from the first wraps to the last", count - 1, Phone.get(d, "selectedIndex"));
      image = paint(d);
      assertTrue("no down arrow at the end", arrow(image, cx, up) && !arrow(image, cx, down));
      assertTrue("the last item scrolled into view", count(image, 0, up, cx * 2, down - up, BAR) > 0);

      // a panel of text alone: fire gives its first soft key
      Object message = phone.make("Dialog");
      Phone.call(message, "init", 1, 1, 0);
      Phone.call(message, "setItem", 0, 1, "Sure?", null, -1);
      ((int[]) Phone.get(message, "options"))[0] = 2;
      Phone.call(message, "layout", 200, 100, false);
      assertArrayEquals(new int[] {0, 2}, key(message, Phone.FIRE, 0));
   }

   @Test
   public void wrapTextKeepsLinesInsideTheWidthAndBreaksAtBackslashN() {
      Phone.reset();
      phone = Phone.start(Phone.JAD);
      phone.waitScreen(5, 10000);
      Object font = phone.get("Dialog", "normalPanel");
      String text = "Climb as high as you can, gather scrolls\\nto earn power items, and bring every relic home.";
      String[] lines = (String[]) phone.call("Dialog", "wrapText", text, font, 80);
      StringBuilder joined = new StringBuilder();
      int scrolls = -1;
      for (int i = 0; i < lines.length; i++) {
         assertTrue("'" + lines[i] + "' fits", (Integer) Phone.call(font, "stringWidth", lines[i]) <= 80);
         joined.append(i > 0 ? " " : "").append(lines[i]);
         if (lines[i].endsWith("scrolls")) {
            scrolls = i;
         }
      }
      assertEquals("no word lost", text.replace("\\n", " "), joined.toString());
      assertTrue("the line breaks after 'scrolls'", scrolls >= 0 && lines[scrolls + 1].startsWith("to "));
      assertArrayEquals(new String[] {"a", "b"}, (String[]) phone.call("Dialog", "wrapText", "a\\nb", font, 200));
      assertEquals(0, ((String[]) phone.call("Dialog", "wrapText", null, font, 80)).length);
   }

   private static int[] key(Object dialog, int code, int type) {
      Phone.call(dialog, "keyEvent", code, type);
      return (int[]) Phone.call(dialog, "update", 40);
   }

   private static Image paint(Object dialog) {
      Image image = Image.createImage(240, 320);
      Graphics g = image.getGraphics();
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      Phone.call(dialog, "draw", g);
      return image;
   }

   /** The arrow placeholder (0x00C8DC, half transparent) over black. */
   private static boolean arrow(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return (rgb[0] & 0xFF0000) == 0 && (rgb[0] & 0xFF) > 0x20;
   }

   /** Pixels of this colour (ANY: not black) in the box. */
   private static int count(Image image, int x, int y, int w, int h, int rgb) {
      int n = 0;
      int[] row = new int[w];
      for (int j = Math.max(0, y); j < Math.min(y + h, image.getHeight()); j++) {
         image.getRGB(row, 0, w, x, j, w, 1);
         for (int p : row) {
            if (rgb == ANY ? (p & 0xFFFFFF) != 0 : (p & 0xFFFFFF) == rgb) {
               n++;
            }
         }
      }
      return n;
   }
}
