import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The screen machine: reads the screen table (a plain-text resource), loads each screen's resource
 * groups one step per update, builds its panel through GameScreen's callbacks, feeds it the queued
 * keys, and follows events, conditions and menu actions to the next screen.
 */
public final class Scene {

   // Kinds of the rows kept per screen.
   private static final int EVENT = 0;
   private static final int KEY = 1;
   private static final int LAYOUT = 2;
   private static final int TITLE = 3;
   private static final int ITEM = 4;
   private static final int CHOICE = 5;
   private static final int ITEMS = 6;
   private static final String[] KINDS = {"event", "key", "layout", "title", "item", "choice", "items"};
   /**
    * Targets below this are screens; from it on they are conditions answered by queryFeature.
    */
   private static final int CONDITIONS = 44;
   private final GameScreen screen;
   private int start = -1;
   /**
    * Per screen: {panel 1 or custom 0, group mask, enter hook, leave hook}; null when undefined.
    */
   private final int[][] screens = new int[CONDITIONS][];
   /**
    * Per screen: its rows (int[], the kind first).
    */
   private final Vector[] rows = new Vector[CONDITIONS];
   /**
    * Per condition: {target when true, target when false}.
    */
   private final int[][] conditions = new int[65][];
   private int current = -1;
   private int previous = -1;
   /**
    * The screen whose groups are loading; it is entered on the update after its last load step.
    */
   private int target = -1;
   private Dialog panel;
   private int loaded;
   private int loadGroup = -1;
   private int loadStep;
   private int loadSteps;
   private int stepsDone;
   private int stepsTotal;
   /**
    * 0 to 100 while the first screen's groups load, then -1.
    */
   private int progress;
   private int delay;
   private boolean stale;
   private boolean pointed;
   private int pointerX;
   private int pointerY;

   public Scene(int id, GameScreen screen) {
      this.screen = screen;
      this.read(id);
   }

   /**
    * One record a line, words split by blanks, '#' starts a comment. A screen line (panel or
    * custom) opens the screen that the following event, key, layout, title, item, choice and items
    * lines belong to.
    */
   private void read(int id) {
      String text = load(Screen.path(id) + ".txt");
      int[] open = null;
      Vector openRows = null;
      int end;

      for(int at = 0; at < text.length(); at = end + 1) {
         end = text.indexOf('\n', at);
         if(end < 0) {
            end = text.length();
         }

         String line = text.substring(at, end);
         if(line.indexOf('#') >= 0) {
            line = line.substring(0, line.indexOf('#'));
         }

         Vector words = words(line);
         if(words.size() == 0) {
            continue;
         }

         String word = (String)words.elementAt(0);
         int[] v = new int[words.size() - 1];

         for(int i = 0; i < v.length; ++i) {
            String value = (String)words.elementAt(i + 1);
            v[i] = value.equals("-")?-1:Integer.parseInt(value);
         }

         if(word.equals("start")) {
            this.start = v[0];
         } else if(word.equals("cond")) {
            this.conditions[v[0]] = new int[]{v[1], v[2]};
         } else if(word.equals("panel") || word.equals("custom")) {
            // The groups are written as their digits, e.g. 02 for groups 0 and 2, or - for none.
            String groups = (String)words.elementAt(2);
            int mask = 0;

            for(int i = 0; i < groups.length(); ++i) {
               if(groups.charAt(i) >= 48 && groups.charAt(i) <= 57) {
                  mask |= 1 << groups.charAt(i) - 48;
               }
            }

            this.screens[v[0]] = open = new int[]{word.equals("panel")?1:0, mask, v[2], v[3]};
            this.rows[v[0]] = openRows = new Vector();
         } else if(open != null) {
            int[] row = new int[v.length + 1];
            System.arraycopy(v, 0, row, 1, v.length);

            for(row[0] = 0; row[0] < KINDS.length && !KINDS[row[0]].equals(word); ++row[0]) {
               ;
            }

            openRows.addElement(row);
         }
      }

   }

   private static String load(String name) {
      try {
         return new String(Screen.readAll(name), "UTF-8");
      } catch (IOException e) {
         throw new RuntimeException(name);
      }
   }

   private static Vector words(String line) {
      Vector words = new Vector();
      int from = -1;

      for(int i = 0; i <= line.length(); ++i) {
         boolean blank = i == line.length() || line.charAt(i) <= 32;
         if(blank && from >= 0) {
            words.addElement(line.substring(from, i));
            from = -1;
         } else if(!blank && from < 0) {
            from = i;
         }
      }

      return words;
   }

   /**
    * The first row of screen t of this kind whose first value is key (any value when key is -2), or
    * null.
    */
   private int[] row(int t, int kind, int key) {
      Vector v = this.rows[t];

      for(int i = 0; i < v.size(); ++i) {
         int[] row = (int[])v.elementAt(i);
         if(row[0] == kind && (key == -2 || row[1] == key)) {
            return row;
         }
      }

      return null;
   }

   public void update(int elapsed) {
      if(this.current < 0 && this.target < 0) {
         this.go(this.start);
      }

      if(this.target >= 0) {
         if(!this.loadNext()) {
            this.enter();
         }

         return;
      }

      if(this.stale && this.panel != null) {
         // The language changed: build the panel again with the new texts.
         Screen.clearSoftKeys();
         this.panel = this.build(this.current);
         this.panel.open();
         this.screen.enterScreen(this.previous, this.current, this.panel);
      }

      this.stale = false;
      if(this.delay > 0) {
         this.delay -= elapsed;
         return;
      }

      if(this.pointed) {
         this.pointed = false;
         this.point(this.pointerX, this.pointerY);
      }

      // One key event a frame, so a press and its release reach the game in different updates.
      int[] key;
      if((key = BaseCanvas.instance.pollKey()) != null) {
         this.key(key[0], key[1]);
      }

      if(this.panel != null) {
         int[] result = this.panel.update(elapsed);
         if(result != null && result[0] == 1) {
            // An item was activated: its action first, then its target.
            int item = this.panel.selectedIndex;
            this.screen.handleMenuAction(this.current, result[1]);
            int[] row = this.row(this.current, ITEM, item);
            if(row == null) {
               row = this.row(this.current, CHOICE, item);
            }

            if(row != null) {
               this.go(row[row[0] == ITEM?5:4]);
            } else if((row = this.row(this.current, ITEMS, -2)) != null) {
               this.go(row[1]);
            }
         } else if(result != null && (key = this.row(this.current, KEY, result[1])) != null) {
            if(key[2] >= 0) {
               this.screen.handleMenuAction(this.current, key[2]);
            }

            this.go(key[3]);
         }
      }

      if(this.target < 0) {
         int event = this.screen.updateScreen(this.current, elapsed);
         int[] row;
         if(event != -1 && event != 0 && (row = this.row(this.current, EVENT, event)) != null) {
            this.go(row[2]);
         }
      }

   }

   private void key(int code, int type) {
      if(this.panel != null) {
         this.panel.keyEvent(code, type);
      }

      this.screen.handleKeyEvent(this.current, code, type);
   }

   /**
    * Resolves conditions, runs the leave hook and queues the groups the target needs. -1 stays.
    */
   private void go(int to) {
      while(to >= CONDITIONS) {
         int[] condition = this.conditions[to];
         to = this.screen.queryFeature(to)?condition[0]:condition[1];
      }

      if(to >= 0 && GameScreen.isScreenEnabled(to)) {
         if(this.current >= 0 && this.screens[this.current][3] >= 0) {
            this.screen.handleSubMenu(this.screens[this.current][3], 2);
         }

         this.target = to;
         this.loadGroup = -1;
         this.loadStep = 0;
         this.loadSteps = 0;
         this.stepsDone = 0;
         this.stepsTotal = 0;
         int missing = this.screens[to][1] & ~this.loaded;

         for(int group = 0; group < 8; ++group) {
            if((missing & 1 << group) != 0) {
               this.stepsTotal += this.screen.mapKeyToCommand(group);
            }
         }

      }
   }

   /**
    * Runs the next load step of the target's missing groups; false when none is left.
    */
   private boolean loadNext() {
      while(this.loadStep >= this.loadSteps) {
         if(this.loadGroup >= 0) {
            this.loaded |= 1 << this.loadGroup;
         }

         int missing = this.screens[this.target][1] & ~this.loaded;
         if(missing == 0) {
            return false;
         }

         for(this.loadGroup = 0; (missing & 1 << this.loadGroup) == 0; ++this.loadGroup) {
            ;
         }

         this.loadStep = 0;
         this.loadSteps = this.screen.mapKeyToCommand(this.loadGroup);
      }

      this.screen.initScreen(this.loadGroup, this.loadStep++);
      ++this.stepsDone;
      if(this.current < 0) {
         this.progress = this.stepsDone * 100 / this.stepsTotal;
      }

      return true;
   }

   private void enter() {
      int to = this.target;
      int[] def = this.screens[to];
      int spare = this.loaded & ~def[1];

      for(int group = 0; group < 8; ++group) {
         if((spare & 1 << group) != 0) {
            this.screen.releaseScreen(group);
         }
      }

      this.loaded &= def[1];
      if(def[2] >= 0) {
         this.screen.handleSubMenu(def[2], 1);
      }

      this.screen.resetCounters(to);
      Screen.clearSoftKeys();
      this.previous = this.current;
      this.current = to;
      this.target = -1;
      this.panel = def[0] == 1?this.build(to):null;
      if(this.panel != null) {
         this.panel.open();
      }

      this.screen.enterScreen(this.previous, to, this.panel);
      this.stale = false;
      this.delay = GameScreen.getScreenDelay(to);
      this.progress = -1;
   }

   /**
    * Builds the panel of screen t from its layout, title, item, choice and key rows.
    */
   private Dialog build(int t) {
      Dialog d = new Dialog();
      int[] layout = this.row(t, LAYOUT, -2);
      this.screen.applyOption(t, d, 0);
      this.screen.layoutPanel(t, d, layout[1], layout[2], layout[3]);
      this.screen.applyOption(t, d, 1);
      Vector v = this.rows[t];
      int keys = 0;

      for(int i = 0; i < v.size(); ++i) {
         int[] row = (int[])v.elementAt(i);
         if(row[0] == TITLE) {
            this.screen.setPanelText(d, this.screen.getLabel(t, row[1], -1), (Animator)null, row[2]);
         } else if(row[0] == ITEM) {
            this.screen.addOption(t, d, row[1], row[2], this.screen.getLabel(t, row[3], row[1]), (Animator)null, null, row[4]);
         } else if(row[0] == CHOICE) {
            String[] choices = new String[row.length - 5];

            for(int c = 0; c < choices.length; ++c) {
               choices[c] = Screen.getText(row[5 + c]);
            }

            this.screen.addOptionWithSub(t, d, row[1], this.screen.getLabel(t, row[2], row[1]), (Animator)null, null, choices, (Animator)null, null, row[3]);
         } else if(row[0] == KEY && keys < 2) {
            d.options[keys++] = row[1];
         }
      }

      GameScreen.setPanelMode(d, layout[4]);
      this.screen.applyOption(t, d, 2);
      this.screen.centerPanel(d);
      return d;
   }

   /**
    * Before the first screen is entered, DCMonk draws its own bar; while a later screen's groups
    * load, GameScreen's loading bar shows, except for the startup screens that have none.
    */
   public void paint(Graphics g) {
      Screen.getBufferedGraphics().attach(g);
      if(this.target >= 0 && this.stepsTotal > 0 && GameScreen.isNonAnimatedScreen(this.target)) {
         this.screen.drawLoadingBar(g, this.stepsDone * 100 / this.stepsTotal);
      } else if(this.current >= 0) {
         if(this.panel != null) {
            this.screen.paintWithPanel(this.current, g, this.panel);
         }

         this.screen.paintScreen(this.current, g);
      }

      Screen.paintSoftKeys(g);
   }

   /**
    * A touch on the soft-key bar acts as that soft key; a touch on a panel item selects it and
    * sends the select command. Acted on in the next update.
    */
   public void pointerPressed(int x, int y) {
      this.pointerX = x;
      this.pointerY = y;
      this.pointed = true;
   }

   private void point(int x, int y) {
      if(y >= Screen.getScreenHeight() - Screen.getSoftKeyHeight()) {
         int command = Screen.getSoftKeyCommand(x < Screen.getScreenWidth() / 2?-6:-7);
         if(command >= 0) {
            this.key(command, 3);
         }
      } else if(this.panel != null) {
         int item = this.panel.itemAt(x, y);
         if(item >= 0) {
            this.panel.setSelected(item);
            this.key(0, 3);
         }
      }

   }

   public void pause() {
      GameScreen.setPaused(true);
   }

   public void resume() {
      GameScreen.setPaused(false);
      this.screen.markScreenChanged();
   }

   /**
    * Called before the language changes: the panel is built again on the next update.
    */
   public void reset() {
      this.stale = true;
   }

   public int getProgress() {
      return this.progress;
   }
}
