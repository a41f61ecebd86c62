import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;

/**
 * Base of the game's full-screen canvas: queues key and system events for the loop thread, keeps
 * the frame clock, and asks the platform to open links.
 */
public abstract class BaseCanvas extends Canvas {

   public static BaseCanvas instance;
   public static boolean needsRepaint;
   public boolean quitRequested;
   /**
    * Queued key events, two ints each: the key code (or the command id) and the type (0 press, 1
    * release, 3 soft-key command).
    */
   private final int[] keys = new int[64];
   private int keyStart;
   private int keyCount;
   /**
    * The system event (1 hide, 5 show) waiting for the loop thread, or 0.
    */
   private volatile int systemEvent;
   private long lastFrame;

   protected BaseCanvas() {
      instance = this;
      this.setFullScreenMode(true);
      this.lastFrame = System.currentTimeMillis();
   }

   public abstract void update(int elapsed);

   public abstract void handleSystemEvent(int event);

   public abstract void restart(int languageIndex);

   /**
    * Asks the platform to open url. True when the request was accepted; the MIDlet then quits if
    * the platform needs it to before the link opens.
    */
   public static boolean openUrl(String url) {
      if(url == null) {
         return false;
      }

      try {
         if(MainGameMidlet.instance.platformRequest(url)) {
            instance.quitRequested = true;
         }

         return true;
      } catch (ConnectionNotFoundException e) {
         return false;
      } catch (RuntimeException e) {
         return false;
      }
   }

   /**
    * Restarts the frame clock after a pause, so the next elapsed time is small.
    */
   public void resumeApp() {
      this.lastFrame = System.currentTimeMillis();
      needsRepaint = true;
   }

   /**
    * Called once when loading ends: the clock restarts and keys pressed while loading are dropped.
    */
   protected void startScene() {
      synchronized(this.keys) {
         this.keyCount = 0;
      }

      this.resumeApp();
   }

   /**
    * Milliseconds since the previous call, from 0 to 333.
    */
   final int nextElapsed() {
      long now = System.currentTimeMillis();
      long elapsed = now - this.lastFrame;
      this.lastFrame = now;
      return elapsed < 0L?0:(elapsed > 333L?333:(int)elapsed);
   }

   /**
    * The oldest queued key event as {code, type}, or null when the queue is empty.
    */
   public int[] pollKey() {
      synchronized(this.keys) {
         if(this.keyCount == 0) {
            return null;
         }

         int[] event = new int[]{this.keys[this.keyStart], this.keys[this.keyStart + 1]};
         this.keyStart = (this.keyStart + 2) % this.keys.length;
         --this.keyCount;
         return event;
      }
   }

   /**
    * Queues a key event; it is dropped when the queue is full.
    */
   final void postKey(int code, int type) {
      synchronized(this.keys) {
         if(this.keyCount * 2 < this.keys.length) {
            int at = (this.keyStart + this.keyCount * 2) % this.keys.length;
            this.keys[at] = code;
            this.keys[at + 1] = type;
            ++this.keyCount;
         }
      }
   }

   protected void keyPressed(int keyCode) {
      int command = Screen.getSoftKeyCommand(keyCode);
      if(command >= 0) {
         this.postKey(command, 3);
      } else {
         this.postKey(keyCode, 0);
      }
   }

   protected void keyReleased(int keyCode) {
      this.postKey(keyCode, 1);
   }

   protected void hideNotify() {
      this.systemEvent = 1;
   }

   protected void showNotify() {
      this.systemEvent = 5;
   }

   /**
    * Hands the waiting system event to the loop thread, or 0 when there is none.
    */
   final int takeSystemEvent() {
      int event = this.systemEvent;
      this.systemEvent = 0;
      return event;
   }

   /**
    * Lets the MIDlet's pause and start reach the loop thread the same way as hide and show.
    */
   final void postSystemEvent(int event) {
      this.systemEvent = event;
   }
}
