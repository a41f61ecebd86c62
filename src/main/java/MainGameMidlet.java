import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the DCMonk canvas and runs the game loop on one thread, update then paint,
 * until the game asks to quit.
 */
public final class MainGameMidlet extends MIDlet implements Runnable {

   public static MainGameMidlet instance;
   private DCMonk canvas;
   private volatile boolean running;
   /**
    * True between a pause (system event 1) and the next resume (5): the loop then stops updating.
    */
   private boolean paused;

   public MainGameMidlet() {
      instance = this;
   }

   protected void startApp() {
      if(this.canvas == null) {
         instance = this;
         this.canvas = new DCMonk();
         Display.getDisplay(this).setCurrent(this.canvas);
         this.running = true;
         new Thread(this).start();
      } else {
         this.canvas.postSystemEvent(5);
      }

   }

   protected void pauseApp() {
      if(this.canvas != null) {
         this.canvas.postSystemEvent(1);
      }

   }

   protected void destroyApp(boolean unconditional) {
      this.running = false;
      Screen.stopMusic();
   }

   /**
    * Paints the canvas now; GameScene calls it from the loop thread.
    */
   public void flushRepaint() {
      this.canvas.repaint();
      this.canvas.serviceRepaints();
   }

   public void run() {
      DCMonk canvas = this.canvas;

      while(this.running && !canvas.quitRequested) {
         long start = System.currentTimeMillis();
         int event = canvas.takeSystemEvent();
         if(event != 0) {
            this.paused = event == 1;
            canvas.handleSystemEvent(event);
         }

         int elapsed = canvas.nextElapsed();
         if(!this.paused) {
            canvas.update(elapsed);
            this.flushRepaint();
            BaseCanvas.needsRepaint = false;
         }

         long rest = 40L - (System.currentTimeMillis() - start);

         try {
            Thread.sleep(rest < 5L?5L:rest);
         } catch (InterruptedException e) {
            ;
         }
      }

      if(canvas.quitRequested) {
         this.destroyApp(true);
         this.notifyDestroyed();
      }

   }
}
