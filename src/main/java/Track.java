/**
 * The content of one frame of a Sequence: its draw commands ({1, dx, dy, imageId, flags} draws
 * an image, flags bit 0 and bit 1 flip it) and its rectangles.
 */
public final class Track {

   private int[][] commands;
   private Frame[] rects;

   Track(int[][] commands, Frame[] rects) {
      this.commands = commands;
      this.rects = rects;
   }

   public final int[][] getCommands() {
      return this.commands;
   }

   /**
    * Any index past the last rectangle gives a zero rectangle.
    */
   public final Frame getFrame(int i) {
      return i >= 0 && i < this.rects.length ? this.rects[i] : Frame.EMPTY;
   }

   /**
    * Nothing to do: FrameTable loads images when they are first drawn.
    */
   public final void prepare() {
   }

   /**
    * Tracks keep no cached rendering, since no Sequence is cacheable.
    */
   public final ImageBuffer getCacheImage() {
      return null;
   }

   public final boolean isDirty() {
      return true;
   }
}
