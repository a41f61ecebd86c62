/**
 * One rectangle of a sprite frame (a hit box or a layout cell), x and y from the top-left of the
 * sprite's box. Callers read it under several field names; all of them always agree.
 */
public final class Frame {

   static final Frame EMPTY = new Frame(0, 0, 0, 0);
   public int offsetX;
   public int offsetY;
   public int width;
   public int height;
   public int left;
   public int top;
   public int frameWidth;
   public int frameHeight;
   public int halfWidth;

   public Frame(int x, int y, int w, int h) {
      this.offsetX = this.left = x;
      this.offsetY = this.top = y;
      this.width = this.frameWidth = w;
      this.height = this.frameHeight = h;
      this.halfWidth = w / 2;
   }
}
