import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper: starts the game's MIDlet in MicroEmulator's headless device inside the test JVM, as
 * org.microemu.app.Headless does, with the record store in memory. Each launch loads the game's
 * classes anew in the emulator's MIDlet class loader, so a launch starts with fresh statics while
 * the record store is kept until reset(). The game is read and driven through its own fields and
 * key events.
 */
final class Phone {

   /** The shipped descriptor, with the trial gate; and one without it, for what only the full version does. */
   static final String JAD = "src/main/jad/climber.jad", FULL = "src/test/resources/full.jad";
   static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

   private static MemoryRecordStoreManager store = new MemoryRecordStoreManager();
   /** The URLs the game asked the platform to open, and the answer the platform gives. */
   static final List<String> requests = new ArrayList<String>();
   static boolean accept;

   private ClassLoader loader;

   /** Forgets the stored records, as a fresh install. */
   static void reset() {
      store = new MemoryRecordStoreManager();
      requests.clear();
      accept = false;
   }

   /** Starts the MIDlet from the given descriptor and waits for it to show its canvas. */
   static Phone start(String jad) {
      final EmulatorContext context = new EmulatorContext() {
         private final DisplayComponent display = new NoUiDisplayComponent();
         private final InputMethod input = new J2SEInputMethod();
         private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
         private final FontManager fonts = new J2SEFontManager();

         public DisplayComponent getDisplayComponent() { return display; }
         public InputMethod getDeviceInputMethod() { return input; }
         public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
         public FontManager getDeviceFontManager() { return fonts; }
         public InputStream getResourceAsStream(String name) {
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
         }
         public boolean platformRequest(String url) {
            requests.add(url);
            if (!accept) {
               throw new RuntimeException("refused");
            }
            return false;
         }
      };
      Common common = new Common(context);
      List<String> args = new ArrayList<String>();
      args.add("--appclasspath");
      args.add(new File("target/classes").getAbsolutePath());
      args.add("--propertiesjad");
      args.add(new File(jad).getAbsolutePath());
      args.add("MainGameMidlet");
      common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
      common.setRecordStoreManager(store);
      common.initMIDlet(true);
      Phone phone = new Phone();
      phone.loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
      return phone;
   }

   /**
    * A fresh install started from the descriptor and taken through the first-run screens
    * (language, sound, splash and title skipped with fire, trial page) to the main menu.
    */
   static Phone toMainMenu(String jad) {
      reset();
      Phone phone = start(jad);
      phone.waitScreen(5, 10000);
      phone.press(FIRE);
      phone.waitScreen(4, 3000);
      phone.press(FIRE);
      phone.waitScreen(15, 3000);
      phone.press(FIRE);
      phone.waitScreen(16, 3000);
      phone.press(FIRE);
      if (jad == JAD) {
         phone.waitScreen(20, 8000);
         phone.press(LEFT_SOFT);
      }
      phone.waitScreen(0, 8000);
      return phone;
   }

   /** A static field of one of the game's classes, as the running game holds it. */
   Object get(String type, String field) {
      try {
         return field(loader.loadClass(type), null, field);
      } catch (ClassNotFoundException e) {
         throw new AssertionError(e);
      }
   }

   /** A field of one of the game's objects. */
   static Object get(Object target, String field) {
      return field(target.getClass(), target, field);
   }

   private static Object field(Class<?> type, Object target, String name) {
      try {
         java.lang.reflect.Field f = declared(type, name);
         f.setAccessible(true);
         return f.get(target);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   /** The field of the class or of the nearest superclass that declares it. */
   private static java.lang.reflect.Field declared(Class<?> type, String name) throws NoSuchFieldException {
      try {
         return type.getDeclaredField(name);
      } catch (NoSuchFieldException e) {
         if (type.getSuperclass() == null) {
            throw e;
         }
         return declared(type.getSuperclass(), name);
      }
   }

   /** Sets a static field of one of the game's classes. */
   void set(String type, String field, Object value) {
      try {
         java.lang.reflect.Field f = loader.loadClass(type).getDeclaredField(field);
         f.setAccessible(true);
         f.set(null, value);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   /** Sets a field of one of the game's objects. */
   static void set(Object target, String field, Object value) {
      try {
         java.lang.reflect.Field f = declared(target.getClass(), field);
         f.setAccessible(true);
         f.set(target, value);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   /** A new object of one of the game's classes, by the constructor that takes these arguments. */
   Object make(String type, Object... args) {
      try {
         for (java.lang.reflect.Constructor<?> c : loader.loadClass(type).getDeclaredConstructors()) {
            if (fits(c.getParameterTypes(), args)) {
               c.setAccessible(true);
               return c.newInstance(args);
            }
         }
      } catch (java.lang.reflect.InvocationTargetException e) {
         throw rethrow(e);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
      throw new AssertionError("no constructor " + type);
   }

   /** Calls a static method of one of the game's classes. */
   Object call(String type, String method, Object... args) {
      try {
         return invoke(loader.loadClass(type), null, method, args);
      } catch (ClassNotFoundException e) {
         throw new AssertionError(e);
      }
   }

   /** Calls a method of one of the game's objects. */
   static Object call(Object target, String method, Object... args) {
      return invoke(target.getClass(), target, method, args);
   }

   private static Object invoke(Class<?> type, Object target, String name, Object[] args) {
      for (java.lang.reflect.Method m : type.getDeclaredMethods()) {
         if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) {
            try {
               m.setAccessible(true);
               return m.invoke(target, args);
            } catch (java.lang.reflect.InvocationTargetException e) {
               throw rethrow(e);
            } catch (Exception e) {
               throw new AssertionError(e);
            }
         }
      }
      throw new AssertionError("no method " + name);
   }

   private static RuntimeException rethrow(java.lang.reflect.InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) {
         throw (RuntimeException) cause;
      }
      if (cause instanceof Error) {
         throw (Error) cause;
      }
      throw new RuntimeException(cause);
   }

   private static boolean fits(Class<?>[] types, Object[] args) {
      if (types.length != args.length) {
         return false;
      }
      for (int i = 0; i < types.length; i++) {
         Class<?> t = types[i];
         Object a = args[i];
         if (a == null) {
            if (t.isPrimitive()) {
               return false;
            }
         } else if (t == int.class ? !(a instanceof Integer) : t == boolean.class ? !(a instanceof Boolean)
               : !t.isPrimitive() && !t.isInstance(a)) {
            return false;
         }
      }
      return true;
   }

   int screenId() {
      return (Integer) get("GameScreen", "currentScreen");
   }

   /** Waits until the game shows the screen, and fails when it doesn't within the time. */
   void waitScreen(int screen, long ms) {
      long end = System.currentTimeMillis() + ms;
      while (screenId() != screen) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("screen " + screen + " not reached; on " + screenId());
         }
         sleep(40);
      }
      sleep(200);
   }

   /** The panel the Scene shows, or null on a screen without one. */
   Object panel() {
      return get(scene(), "panel");
   }

   /** The Scene that DCMonk runs. */
   Object scene() {
      return get(get("BaseCanvas", "instance"), "menuScene");
   }

   /** Waits for the screen and the end of its opening animation (soft keys work only after it). */
   void waitOpen(int screen) {
      waitScreen(screen, 3000);
      long end = System.currentTimeMillis() + 3000;
      while ((Integer) get("GameScreen", "transitionProgress") < 600) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("screen " + screen + " did not open");
         }
         sleep(40);
      }
      sleep(100);
   }

   /**
    * Pauses (or resumes) the MIDlet as the phone does and waits until its loop stands still (or
    * runs), so a test can update and paint the game itself.
    */
   void setPaused(boolean paused) {
      Object midlet = get("MainGameMidlet", "instance");
      call(midlet, paused ? "pauseApp" : "startApp");
      long end = System.currentTimeMillis() + 2000;
      while (paused != (Boolean) get(midlet, "paused") && System.currentTimeMillis() < end) {
         sleep(20);
      }
      sleep(paused ? 100 : 0);
   }

   /** Polls the condition every 40 ms and fails when it does not hold within the time. */
   static void until(String what, long ms, Callable<Boolean> condition) {
      long end = System.currentTimeMillis() + ms;
      try {
         while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
               throw new AssertionError("not within " + ms + " ms: " + what);
            }
            sleep(40);
         }
      } catch (AssertionError e) {
         throw e;
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   /** Waits until the soft keys show these commands (-1 for none). */
   void waitSoftKeys(int left, int right) {
      until("soft keys " + left + "/" + right, 3000, () -> (Integer) get("Screen", "leftCommand") == left
            && (Integer) get("Screen", "rightCommand") == right);
   }

   /** Ends the MIDlet as the phone does. */
   void stop() {
      try {
         MIDletBridge.getMIDletAccess().destroyApp(true);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   static DisplayAccess display() {
      return MIDletBridge.getMIDletAccess().getDisplayAccess();
   }

   /** Presses and releases a key through the emulator's display. */
   void press(int key) {
      display().keyPressed(key);
      display().keyReleased(key);
      Object canvas = get("BaseCanvas", "instance");
      long end = System.currentTimeMillis() + 3000;
      while ((Integer) get(canvas, "keyCount") > 0 && System.currentTimeMillis() < end) {
         sleep(20);
      }
      sleep(80);
   }

   static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         throw new AssertionError(e);
      }
   }

   private final Image picture = Image.createImage(240, 320);

   /** Paints the current screen over the last picture, as the device's screen keeps it. */
   Image screen() {
      display().paint(picture.getGraphics());
      return picture;
   }
}
