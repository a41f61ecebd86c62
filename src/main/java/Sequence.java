/**
 * One animation, shared by every Animator that plays it: frames with their durations in ms, a
 * loop flag, an origin inside a width x height box and a reference count. Playback state lives in
 * Animator, so a Sequence never changes after FrameTable built it.
 */
public final class Sequence {

   private Track[] tracks;
   private int[] starts;
   private int duration;
   private boolean looping;
   private int originX;
   private int originY;
   private int width;
   private int height;
   int refs;

   /**
    * Every duration must be at least 1 ms and there must be at least one frame.
    */
   Sequence(Track[] tracks, int[] durations, boolean looping, int originX, int originY, int width, int height) {
      this.tracks = tracks;
      this.starts = new int[durations.length + 1];
      for(int i = 0; i < durations.length; ++i) {
         this.starts[i + 1] = this.starts[i] + durations[i];
      }
      this.duration = this.starts[durations.length];
      this.looping = looping;
      this.originX = originX;
      this.originY = originY;
      this.width = width;
      this.height = height;
   }

   public final int getFrameCount() {
      return this.tracks.length;
   }

   public final int getFrameDuration(int i) {
      return this.starts[i + 1] - this.starts[i];
   }

   public final int getFrameStart(int i) {
      return this.starts[i];
   }

   public final int getDuration() {
      return this.duration;
   }

   public final boolean isLooping() {
      return this.looping;
   }

   public final Track getTrack(int i) {
      return this.tracks[i];
   }

   /**
    * Draws the frame showing at timeMs (taken modulo the duration) with the origin at x, y,
    * through the shared BufferedGraphics, which Animator may have pointed at an offscreen buffer.
    */
   public final void draw(int x, int y, int timeMs) {
      int t = timeMs % this.duration;
      if(t < 0) {
         t += this.duration;
      }

      int i = this.tracks.length - 1;
      while(i > 0 && this.starts[i] > t) {
         --i;
      }

      BufferedGraphics g = Screen.getBufferedGraphics();
      int[][] commands = this.tracks[i].getCommands();
      for(int n = 0; n < commands.length; ++n) {
         int[] cmd = commands[n];
         if(cmd[0] == 1) {
            g.drawImage(FrameTable.getImage(cmd[3]), x + cmd[1], y + cmd[2], cmd[4] & 3, 20);
         }
      }
   }

   public final int getOriginX() {
      return this.originX;
   }

   public final int getOriginY() {
      return this.originY;
   }

   public final int getX() {
      return -this.originX;
   }

   public final int getY() {
      return -this.originY;
   }

   public final int getWidth() {
      return this.width;
   }

   public final int getHeight() {
      return this.height;
   }

   public final boolean isCacheable() {
      return false;
   }

   /**
    * Drops one reference; a count at or below zero is harmless.
    */
   public final void release() {
      --this.refs;
   }
}
