import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * Sprites from the catalogue, played and drawn by Animator inside the running game: frame times and
 * loop flags, the placeholder box at the origin-adjusted place, and the tint that a fill colour must
 * leave neutral.
 */
public class AnimationTest {

   /** 393221 scroll arrow: 16x8, 2 frames of 300 ms, loops. 393218 intro: 120x60, 4 x 500 ms, once, origin 60,30. */
   private static final int ARROW = 393221, INTRO = 393218;

   private Phone phone;

   @After
   public void stop() {
      phone.stop();
   }

   private Phone launch() {
      Phone.reset();
      Phone p = Phone.start(Phone.JAD);
      p.waitScreen(5, 10000);
      return p;
   }

   private static int frame(Object animator) {
      return (Integer) Phone.get(animator, "frameIndex");
   }

   private static boolean finished(Object animator) {
      return (Boolean) Phone.call(animator, "isFinished");
   }

   private static void advance(Object animator, int ms) {
      Phone.call(animator, "advance", ms);
   }

   @Test
   public void catalogueSequencesKeepTheirFrameTimesAndLoopFlags() {
      phone = launch();

      Object loop = phone.make("Animator", ARROW);
      advance(loop, 299);
      assertEquals("a 300 ms frame still shows at 299 ms", 0, frame(loop));
      advance(loop, 1);
      assertEquals(1, frame(loop));
      advance(loop, 300);
      assertEquals("a looping sequence wraps to its first frame", 0, frame(loop));
      assertFalse(finished(loop));

      Object once = phone.make("Animator", INTRO);
      advance(once, 499);
      assertEquals(0, frame(once));
      advance(once, 1);
      advance(once, 500);
      advance(once, 500);
      assertEquals(3, frame(once));
      assertFalse("the last frame still plays", finished(once));
      advance(once, 500);
      assertTrue("a sequence that does not loop finishes", finished(once));
      advance(once, 500);
      assertEquals("and stays on its last frame", 3, frame(once));

      Object empty = phone.make("Animator", -1);
      advance(empty, 1);
      assertTrue("the empty sequence finishes at once", finished(empty));
   }

   @Test
   public void placeholderIsDrawnInItsBoxAroundTheOriginAfterAFillColour() {
      phone = launch();
      // Stop the game loop: its paints share the one BufferedGraphics with ours.
      phone.setPaused(true);

      Image image = Image.createImage(240, 200);
      Graphics g = image.getGraphics();
      Object bg = phone.call("Screen", "getBufferedGraphics");
      // As GameScene paints: attach, reset, fill the background, then the sprites.
      Phone.call(bg, "attach", g);
      Phone.call(bg, "reset");
      Phone.call(bg, "setColor", 0x000000);
      Phone.call(bg, "fillRect", 0, 0, 240, 200);
      assertEquals("a fill colour leaves the tint neutral", 0xFF808080, (int) (Integer) Phone.call(bg, "getColor"));

      Object intro = phone.make("Animator", INTRO);
      Phone.call(intro, "paint", g, 100, 100);
      Phone.call(phone.make("Animator", -1), "paint", g, 10, 10);

      int[] box = {40, 70, 159, 129}; // (100, 100) less the origin (60, 30), 120 x 60
      int inside = pixel(image, box[0], box[1]);
      assertTrue("the placeholder is drawn after a fill colour: " + Integer.toHexString(inside),
            (inside & 0xFFFFFF) != 0);
      // the placeholder is one colour, 0xFF8C00 at alpha 0x60, here over black
      assertEquals(0x60, inside >> 16 & 0xFF, 2);
      assertEquals(0x34, inside >> 8 & 0xFF, 2);
      assertEquals(0, inside & 0xFF);
      assertEquals(inside, pixel(image, box[2], box[3]));
      assertEquals(inside, pixel(image, 100, 100));
      int[][] outside = {{box[0] - 1, box[1]}, {box[0], box[1] - 1}, {box[2] + 1, box[3]}, {box[2], box[3] + 1}, {10, 10}};
      for (int[] p : outside) {
         assertEquals("background at " + p[0] + "," + p[1], 0, pixel(image, p[0], p[1]) & 0xFFFFFF);
      }
   }

   private static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0];
   }
}
