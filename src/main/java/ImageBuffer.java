/*
 * Holds an Image, plus a Graphics when the image is mutable, plus an optional clip size that
 * overrides the reported width and height. An instance can wrap an existing Image, create a new
 * blank mutable image, or load one by resource id through Screen.getImage.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageBuffer {

   Image image;
   Graphics graphics;
   int[] pixels;
   int[][] tiles;
   int clipX;
   int clipY;
   int clipWidth;
   int clipHeight;

   public ImageBuffer(Image image) {
      this.image = image;
      if(image.isMutable()) {
         this.graphics = image.getGraphics();
      }

   }

   public ImageBuffer(int width, int height) {
      this.image = Image.createImage(width, height);
      this.graphics = this.image.getGraphics();
   }

   public ImageBuffer(int imageId) {
      this(Screen.getImage(imageId));
   }

   /**
    * On a mutable image, a clip with both sides non-zero limits drawing to width by height at the
    * origin. Otherwise the whole image stays drawable.
    */
   public final void setClip(int flags, int width, int height) {
      this.clipX = 0;
      this.clipY = 0;
      this.clipWidth = width;
      this.clipHeight = height;
      if(this.image.isMutable()) {
         if(this.hasClip()) {
            this.graphics.setClip(0, 0, width, height);
         } else {
            this.graphics.setClip(0, 0, this.image.getWidth(), this.image.getHeight());
         }
      }

   }

   public final boolean hasClip() {
      return this.clipWidth != 0 && this.clipHeight != 0;
   }

   /**
    * Each dimension falls back on its own. A clip of width 10 and height 0 reports width 10 and
    * the image's height, while hasClip is false.
    */
   public final int getHeight() {
      return this.clipHeight != 0?this.clipHeight:this.image.getHeight();
   }

   public final void getRGB(int[] rgbData, int offset, int scanLength, int x, int y, int width, int height) {
      if(this.hasClip()) {
      }

      this.image.getRGB(rgbData, offset, scanLength, x, y, width, height);
   }

   public final int getWidth() {
      return this.clipWidth != 0?this.clipWidth:this.image.getWidth();
   }
}
