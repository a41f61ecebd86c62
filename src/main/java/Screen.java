import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The platform layer, all static: screen sizes, the shared BufferedGraphics, resources by id,
 * texts and languages, descriptor properties, the record store, the soft-key commands, keys and
 * sound.
 */
public final class Screen {

   /**
    * Index to descriptor (JAD) attribute name for getProperty. A null slot is never read.
    * 2 carrier, 5 promo links separated by "!.!", 7 forced language code (e.g. "fr"), 10 trial buy
    * link or "nolink", 11 trial seconds, 12 trial launches, 16 cheats on (any value), 25 the value
    * that clears a link override.
    */
   private static final String[] PROPERTY_NAMES = {
      null, null, "Game-Carrier", null, null, "Game-Promo-Links", null, "Game-Language", null, null,
      "Game-Trial-Link", "Game-Trial-Seconds", "Game-Trial-Launches", null, null, null, "Game-Cheats",
      null, null, null, null, null, null, null, null, "Game-No-Link"
   };

   private static final int COMMANDS = 256;
   private static final BufferedGraphics buffer = new BufferedGraphics();
   private static SmallFont mainMenu;

   private static String[][] languages;
   private static int languageIndex;
   private static Hashtable texts;

   private static boolean[] commandKnown = new boolean[COMMANDS];
   private static int[] commandLabels = new int[COMMANDS];
   private static int[] commandFlags = new int[COMMANDS];
   private static Image[] commandIcons = new Image[COMMANDS];
   private static int leftCommand = -1;
   private static int rightCommand = -1;
   private static BitmapFont softKeyFont;

   private static int soundMode = -1;
   private static int musicId = -1;
   private static Player music;
   private static Player effect;

   private Screen() {
   }

   // ---- Sizes and drawing ----

   public static int getScreenWidth() {
      return BaseCanvas.instance == null ? 0 : BaseCanvas.instance.getWidth();
   }

   public static int getScreenHeight() {
      return BaseCanvas.instance == null ? 0 : BaseCanvas.instance.getHeight();
   }

   /**
    * Sizes are read from the canvas on every call, so there is nothing to recompute.
    */
   public static void updateLayout() {
   }

   public static int getSoftKeyHeight() {
      return (softKeyFont != null ? softKeyFont.getHeight() : Font.getDefaultFont().getHeight()) + 2;
   }

   public static BufferedGraphics getBufferedGraphics() {
      return buffer;
   }

   public static void resetClip() {
      if(buffer.getGraphics() != null) {
         buffer.setClip(0, 0, getScreenWidth(), getScreenHeight());
      }
   }

   // ---- Resources: id = (pack << 16) | index, file = "/pack/index" + ext ----

   static String path(int id) {
      return "/" + (id >>> 16) + "/" + (id & 0xFFFF);
   }

   static byte[] readAll(String name) {
      InputStream in = Screen.class.getResourceAsStream(name);
      if(in == null) {
         return null;
      }

      try {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] chunk = new byte[1024];
         int count;
         while((count = in.read(chunk)) > 0) {
            out.write(chunk, 0, count);
         }
         return out.toByteArray();
      } catch (IOException e) {
         return null;
      } finally {
         try {
            in.close();
         } catch (IOException e) {
            ;
         }
      }
   }

   /**
    * Null when the id has no PNG (BitmapFont then uses its system font).
    */
   public static Image getImage(int id) {
      try {
         return Image.createImage(path(id) + ".png");
      } catch (IOException e) {
         return null;
      }
   }

   /**
    * A new stream on every call (the same glyph table is read twice), or null when absent.
    */
   public static DataInputStream loadFontData(int id) {
      InputStream in = Screen.class.getResourceAsStream(path(id) + ".bin");
      return in == null ? null : new DataInputStream(in);
   }

   /**
    * The bytes of the ".bin" file; an empty array (never null) when it is absent.
    */
   public static byte[] loadResource(int id) {
      byte[] data = readAll(path(id) + ".bin");
      return data == null ? new byte[0] : data;
   }

   public static DataBuffer openBuffer(int id) {
      byte[] data = loadResource(id);
      return DataBuffer.wrap(data, 0, data.length);
   }

   // ---- Texts and languages ----

   /**
    * Lines "key=value" of a UTF-8 table; empty lines and lines starting with # are skipped.
    * Returns {key, value} pairs.
    */
   private static Vector readTable(String name) {
      Vector pairs = new Vector();
      byte[] data = readAll(name);
      if(data == null) {
         return pairs;
      }

      String all;
      try {
         all = new String(data, "UTF-8");
      } catch (IOException e) {
         all = new String(data);
      }

      int start = 0;
      if(all.length() > 0 && all.charAt(0) == '\uFEFF') {
         start = 1;
      }

      while(start < all.length()) {
         int end = all.indexOf('\n', start);
         if(end == -1) {
            end = all.length();
         }

         String line = all.substring(start, end);
         start = end + 1;
         if(line.length() > 0 && line.charAt(line.length() - 1) == '\r') {
            line = line.substring(0, line.length() - 1);
         }

         int equals = line.indexOf('=');
         if(line.length() > 0 && line.charAt(0) != '#' && equals > 0) {
            pairs.addElement(new String[]{line.substring(0, equals).trim(), line.substring(equals + 1)});
         }
      }

      return pairs;
   }

   /**
    * Reads the language list once and picks the start language: property 7, else the language of
    * microedition.locale, else the first one.
    */
   private static void loadLanguages() {
      if(languages != null) {
         return;
      }

      Vector pairs = readTable("/text/languages.txt");
      if(pairs.size() == 0) {
         languages = new String[][]{{"English", "en"}};
      } else {
         languages = new String[pairs.size()][];
         for(int i = 0; i < pairs.size(); ++i) {
            String[] pair = (String[])pairs.elementAt(i);
            languages[i] = new String[]{pair[1], pair[0]};
         }
      }

      int index = findLanguage(getProperty(7));
      if(index < 0) {
         index = findLanguage(System.getProperty("microedition.locale"));
      }

      loadTexts(index < 0 ? 0 : index);
   }

   /**
    * Index of the language whose code starts the given locale ("fr", "fr-FR", "fr_FR"), or -1.
    */
   private static int findLanguage(String locale) {
      if(locale == null) {
         return -1;
      }

      String code = locale.trim().toLowerCase();
      int cut = code.indexOf('-');
      if(cut == -1) {
         cut = code.indexOf('_');
      }

      if(cut != -1) {
         code = code.substring(0, cut);
      }

      for(int i = 0; i < languages.length; ++i) {
         if(languages[i][1].toLowerCase().equals(code)) {
            return i;
         }
      }

      return -1;
   }

   private static void loadTexts(int index) {
      Vector pairs = readTable("/text/" + languages[index][1] + ".txt");
      Hashtable table = new Hashtable();
      for(int i = 0; i < pairs.size(); ++i) {
         String[] pair = (String[])pairs.elementAt(i);
         try {
            table.put(new Integer(Integer.parseInt(pair[0])), pair[1]);
         } catch (NumberFormatException e) {
            ;
         }
      }

      texts = table;
      languageIndex = index;
   }

   /**
    * The text of the current language, or null for an unknown id. "" means "no label".
    */
   public static String getText(int id) {
      loadLanguages();
      return (String)texts.get(new Integer(id));
   }

   /**
    * Replaces %0, %1, ... with the arguments.
    */
   public static String formatText(String format, String[] args) {
      if(format == null) {
         return null;
      }

      StringBuffer out = new StringBuffer();
      int i = 0;
      while(i < format.length()) {
         char c = format.charAt(i);
         if(c == '%' && i + 1 < format.length() && Character.isDigit(format.charAt(i + 1))) {
            int index = format.charAt(i + 1) - '0';
            if(args != null && index < args.length && args[index] != null) {
               out.append(args[index]);
            }
            i += 2;
         } else {
            out.append(c);
            ++i;
         }
      }

      return out.toString();
   }

   /**
    * {display name, code} per language, in the order of /text/languages.txt.
    */
   public static String[][] getLanguages() {
      loadLanguages();
      return languages;
   }

   public static int getLanguageIndex() {
      loadLanguages();
      return languageIndex;
   }

   public static String getLocale() {
      loadLanguages();
      return languages[languageIndex][1];
   }

   /**
    * Switches every text at once to the language with this code; an unknown code is ignored.
    */
   public static void setLanguage(String code) {
      loadLanguages();
      int index = findLanguage(code);
      if(index >= 0) {
         loadTexts(index);
      }
   }

   /**
    * Switches to the language at this index in getLanguages; any other index is ignored.
    */
   public static void setLanguageIndex(int index) {
      loadLanguages();
      if(index >= 0 && index < languages.length) {
         loadTexts(index);
      }
   }

   // ---- Descriptor ----

   public static String getProperty(int index) {
      if(index < 0 || index >= PROPERTY_NAMES.length || PROPERTY_NAMES[index] == null) {
         return null;
      }

      return getAppProperty(PROPERTY_NAMES[index]);
   }

   public static String getAppProperty(String name) {
      return MainGameMidlet.instance == null ? null : MainGameMidlet.instance.getAppProperty(name);
   }

   // ---- Record store: one record per store, named by the caller ----

   public static DataBuffer loadRecord(String name) {
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore(name, false);
         RecordEnumeration records = store.enumerateRecords(null, null, false);
         byte[] data = records.hasNextElement() ? records.nextRecord() : null;
         records.destroy();
         return data == null ? null : DataBuffer.wrap(data, 0, data.length);
      } catch (Exception e) {
         return null;
      } finally {
         close(store);
      }
   }

   /**
    * Writes at once whatever the flag; null deletes the record.
    */
   public static void saveRecord(String name, DataBuffer data, int flag) {
      byte[] bytes = null;
      if(data != null) {
         if(data.reading) {
            bytes = new byte[data.size];
            System.arraycopy(data.data, data.offset, bytes, 0, data.size);
         } else {
            bytes = data.byteBuffer.toByteArray();
         }
      }

      saveRecord(name, bytes, flag);
   }

   public static void saveRecord(String name, byte[] data, int flag) {
      if(data == null) {
         try {
            RecordStore.deleteRecordStore(name);
         } catch (Exception e) {
            ;
         }
         return;
      }

      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore(name, true);
         RecordEnumeration records = store.enumerateRecords(null, null, false);
         if(records.hasNextElement()) {
            store.setRecord(records.nextRecordId(), data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }
         records.destroy();
      } catch (Exception e) {
         ;
      } finally {
         close(store);
      }
   }

   private static void close(RecordStore store) {
      if(store != null) {
         try {
            store.closeRecordStore();
         } catch (Exception e) {
            ;
         }
      }
   }

   /**
    * The trial gate, built once per launch (its constructor counts the launch).
    */
   public static SmallFont getMainMenu() {
      if(mainMenu == null) {
         mainMenu = new SmallFont();
      }

      return mainMenu;
   }

   // ---- Soft-key commands: cmd -> label text id, icon, flags (bit0 right side, bit1 icon only,
   // bit2 negative) ----

   public static void configureScreen(int cmd, int textId, Image icon, int flags) {
      if(cmd >= 0 && cmd < COMMANDS) {
         commandKnown[cmd] = true;
         commandLabels[cmd] = textId;
         commandIcons[cmd] = icon;
         commandFlags[cmd] = flags;
      }
   }

   public static void setIcon(int cmd, int textId, ImageBuffer icon, int flags) {
      configureScreen(cmd, textId, icon == null ? null : icon.image, flags);
   }

   /**
    * The font of the soft-key labels.
    */
   public static void setSoftKeyFont(BitmapFont font) {
      softKeyFont = font;
   }

   public static void clearSoftKeys() {
      leftCommand = -1;
      rightCommand = -1;
   }

   /**
    * Shows cmd on the side its flags give (a negative cmd is ignored); the second argument is not
    * used.
    */
   public static void setSoftKey(int cmd, int unused) {
      if(cmd < 0) {
         return;
      } else if(cmd < COMMANDS && (commandFlags[cmd] & 1) != 0) {
         rightCommand = cmd;
      } else {
         leftCommand = cmd;
      }
   }

   /**
    * Replaces the current soft keys by the one command cmd, shown on its side.
    */
   public static void replaceSoftKeys(int cmd, int flags) {
      clearSoftKeys();
      setSoftKey(cmd, flags);
   }

   /**
    * 0 positive, 1 negative (flags bit 2), -1 for a command that is not in the table.
    */
   public static int getKeyAction(int cmd) {
      if(cmd < 0 || cmd >= COMMANDS || !commandKnown[cmd]) {
         return -1;
      }

      return (commandFlags[cmd] & 4) != 0 ? 1 : 0;
   }

   /**
    * The command shown on the soft key with this key code (-6 left, -7 right), or -1.
    */
   public static int getSoftKeyCommand(int keyCode) {
      if(keyCode == -6) {
         return leftCommand;
      } else if(keyCode == -7) {
         return rightCommand;
      } else {
         return -1;
      }
   }

   /**
    * Draws the shown commands in the bottom corners: the icon if there is one, else the label.
    */
   public static void paintSoftKeys(Graphics g) {
      int width = getScreenWidth();
      int height = getScreenHeight();
      g.setClip(0, 0, width, height);
      paintSoftKey(g, leftCommand, 2, height - 1, Graphics.LEFT | Graphics.BOTTOM);
      paintSoftKey(g, rightCommand, width - 2, height - 1, Graphics.RIGHT | Graphics.BOTTOM);
   }

   private static void paintSoftKey(Graphics g, int cmd, int x, int y, int anchor) {
      if(cmd < 0 || cmd >= COMMANDS || !commandKnown[cmd]) {
         return;
      }

      if(commandIcons[cmd] != null) {
         g.drawImage(commandIcons[cmd], x, y, anchor);
         return;
      }

      String label = getText(commandLabels[cmd]);
      if(label == null || label.length() == 0) {
         return;
      }

      if(softKeyFont != null) {
         softKeyFont.drawString(g, label, x, y, anchor);
      } else {
         g.setFont(Font.getDefaultFont());
         g.setColor(0xFFFFFF);
         g.drawString(label, x, y, anchor);
      }
   }

   // ---- Keys ----

   /**
    * Digits stay as they are; UP, LEFT, FIRE, RIGHT and DOWN become 50, 52, 53, 54 and 56. Any
    * other code (soft keys, command ids) comes back unchanged.
    */
   public static int getKeyChar(int keyCode) {
      if(keyCode >= 48 && keyCode <= 57) {
         return keyCode;
      }

      int action = 0;
      try {
         if(BaseCanvas.instance != null) {
            action = BaseCanvas.instance.getGameAction(keyCode);
         }
      } catch (IllegalArgumentException e) {
         action = 0;
      }

      switch(action) {
      case 1:
         return 50;
      case 2:
         return 52;
      case 5:
         return 54;
      case 6:
         return 56;
      case 8:
         return 53;
      default:
         return keyCode;
      }
   }

   // ---- Sound: files path(id) + ".wav"; a player that cannot start is dropped quietly ----

   /**
    * 0 off, 3 on. Read from the "sound" record on first use, on when there is none.
    */
   public static int getSoundMode() {
      if(soundMode < 0) {
         DataBuffer data = loadRecord("sound");
         soundMode = data != null && data.getSize() > 0 && data.readUnsignedByte() == 0 ? 0 : 3;
      }

      return soundMode;
   }

   /**
    * Stored at once. Turning sound off stops the music; turning it on restarts the last track.
    */
   public static void setSoundMode(int mode) {
      soundMode = mode;
      saveRecord("sound", new byte[]{(byte)mode}, 1);
      if(mode == 0) {
         music = close(music);
         effect = close(effect);
      } else if(music == null && musicId != -1) {
         music = start(musicId, -1);
      }
   }

   /**
    * loops -1 is a music track that loops until stopMusic; any other value plays a sound once.
    * With sound off no player starts, but the track is remembered for setSoundMode.
    */
   public static void playSound(int id, int loops) {
      if(loops < 0) {
         music = close(music);
         musicId = id;
         if(getSoundMode() != 0) {
            music = start(id, -1);
         }
      } else if(getSoundMode() != 0) {
         effect = close(effect);
         effect = start(id, 1);
      }
   }

   public static void stopMusic() {
      musicId = -1;
      music = close(music);
   }

   /**
    * Feedback when the player falls: a short vibration where the device has one.
    */
   public static void vibrate() {
      try {
         Display.getDisplay(MainGameMidlet.instance).vibrate(200);
      } catch (Throwable e) {
         ;
      }
   }

   private static Player start(int id, int loops) {
      Player player = null;
      try {
         InputStream in = Screen.class.getResourceAsStream(path(id) + ".wav");
         if(in == null) {
            return null;
         }

         player = Manager.createPlayer(in, "audio/x-wav");
         if(player == null) {
            return null;
         }

         player.realize();
         player.prefetch();
         if(loops < 0) {
            player.setLoopCount(-1);
         }

         player.start();
         return player;
      } catch (Throwable e) {
         close(player);
         return null;
      }
   }

   /**
    * Stops and closes the player; always returns null.
    */
   private static Player close(Player player) {
      if(player != null) {
         try {
            player.stop();
         } catch (Throwable e) {
            ;
         }

         try {
            player.close();
         } catch (Throwable e) {
            ;
         }
      }

      return null;
   }
}
