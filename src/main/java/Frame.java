/**
 * One rectangle of a sprite frame (a hit box or a layout cell), x and y from the top-left of the
 * sprite's box.
 */
public final class Frame {

   static final Frame EMPTY = new Frame(0, 0, 0, 0);
   public int offsetX;
   public int offsetY;
   public int width;
   public int height;
   public int halfWidth;

   public Frame(int x, int y, int w, int h) {
      this.offsetX = x;
      this.offsetY = y;
      this.width = w;
      this.height = h;
      this.halfWidth = w / 2;
   }
}
