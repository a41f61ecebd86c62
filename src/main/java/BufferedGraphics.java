import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The one shared drawing context that Screen hands out. It draws at once on the Graphics it holds
 * (the canvas, or an ImageBuffer after setTarget), adding its own absolute translation. The
 * sprite tint that getColor returns is kept apart from the fill colour that setColor sets.
 */
public final class BufferedGraphics {

   static final int NEUTRAL_TINT = 0xFF808080;
   private Graphics graphics;
   private int translateX;
   private int translateY;
   private int tint = NEUTRAL_TINT;
   private int flags;
   private Vector saved = new Vector();

   /**
    * Makes g the target and clears the translation.
    */
   public final void attach(Graphics g) {
      this.graphics = g;
      this.translateX = 0;
      this.translateY = 0;
   }

   public final Graphics getGraphics() {
      return this.graphics;
   }

   public final void setGraphics(Graphics g) {
      this.graphics = g;
   }

   /**
    * Back to the defaults, keeping the target.
    */
   public final void reset() {
      this.translateX = 0;
      this.translateY = 0;
      this.tint = NEUTRAL_TINT;
      this.flags = 0;
   }

   public final void save() {
      this.saved.addElement(this.graphics);
      this.saved.addElement(new int[]{this.translateX, this.translateY, this.tint, this.flags});
   }

   public final void restore() {
      int top = this.saved.size() - 2;
      if(top >= 0) {
         this.graphics = (Graphics)this.saved.elementAt(top);
         int[] state = (int[])this.saved.elementAt(top + 1);
         this.translateX = state[0];
         this.translateY = state[1];
         this.tint = state[2];
         this.flags = state[3];
         this.saved.setSize(top);
      }
   }

   public final int getFlags() {
      return this.flags;
   }

   public final void setFlags(int flags) {
      this.flags = flags;
   }

   /**
    * Draws into img from now on, clipped to w x h.
    */
   public final void setTarget(ImageBuffer img, int w, int h) {
      this.graphics = img.graphics;
      this.graphics.setClip(0, 0, w, h);
   }

   public final void setTranslation(int x, int y) {
      this.translateX = x;
      this.translateY = y;
   }

   public final int getTranslateX() {
      return this.translateX;
   }

   public final int getTranslateY() {
      return this.translateY;
   }

   /**
    * Mutable images are opaque, so clearing fills with white, the colour of a new ImageBuffer.
    */
   public final void clear(ImageBuffer img) {
      img.graphics.setColor(0xFFFFFF);
      img.graphics.fillRect(0, 0, img.image.getWidth(), img.image.getHeight());
   }

   public final boolean isUpToDate(ImageBuffer img) {
      return false;
   }

   /**
    * transform is a MIDP Sprite transform (0 to 3 are the flips); null images are skipped.
    */
   public final void drawImage(ImageBuffer img, int x, int y, int transform, int anchor) {
      if(img != null && img.image != null) {
         this.graphics.drawRegion(img.image, 0, 0, img.getWidth(), img.getHeight(), transform, x + this.translateX, y + this.translateY, anchor);
      }
   }

   /**
    * The sprite tint (ARGB); alpha 0 hides sprites and anything but the neutral 0xFF808080 sends
    * them through Animator's offscreen path. Only reset changes it.
    */
   public final int getColor() {
      return this.tint;
   }

   /**
    * The fill and outline colour for the rectangles; it leaves the tint alone.
    */
   public final void setColor(int rgb) {
      this.graphics.setColor(rgb);
   }

   public final void fillRect(int x, int y, int w, int h) {
      this.graphics.fillRect(x + this.translateX, y + this.translateY, w, h);
   }

   public final void drawRect(int x, int y, int w, int h) {
      this.graphics.drawRect(x + this.translateX, y + this.translateY, w, h);
   }

   public final void setClip(int x, int y, int w, int h) {
      this.graphics.setClip(x + this.translateX, y + this.translateY, w, h);
   }

   public final int getBlendMode() {
      return 0;
   }

   public final int getAlphaMode() {
      return 0;
   }

   public final int getEffect() {
      return 0;
   }

   public final int getScaleX() {
      return 1024;
   }

   public final int getScaleY() {
      return 1024;
   }

   public final int getRotation() {
      return 0;
   }
}
