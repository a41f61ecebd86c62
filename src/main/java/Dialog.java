import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The panel of every menu, message, promo and trial page: an optional title over a list of items
 * (selectable options, wrapped text, choices), drawn with BitmapFonts on plain rectangles and
 * scrolled with arrows when the items do not fit. Keys go in through keyEvent; update returns
 * null, {0, command} for a command or {1, action} for an activated item.
 */
public final class Dialog {

   // Set by DCMonk while loading: the default fonts, and the scroll arrows with the height kept free
   // for each.
   public static BitmapFont textPanel;
   public static BitmapFont normalPanel;
   public static BitmapFont highlightPanel;
   public static BitmapFont shadowPanel;
   public static Animator upArrow;
   public static Animator downArrow;
   public static int upArrowHeight;
   public static int downArrowHeight;

   private static final int TEXT = 1;
   private static final int CHOICE = 2;
   // horizontal margin inside the content, and the vertical one
   private static final int MARGIN = 10;
   private static final int PAD = 4;
   private static final int BAR_COLOR = 0xB85000;
   private static final int BORDER_COLOR = 0x3C1917;

   // title, text and selected-item fonts
   public BitmapFont titleFont = textPanel;
   public BitmapFont textFont = normalPanel;
   public BitmapFont selectedFont = highlightPanel;
   public int titleHeight;
   public int textHeight;
   public int selectedHeight;

   public int style;
   public int itemCount;
   public int selectedIndex = -1;
   public int[] options = {-1, -1};
   public int[] values;
   public int[] toggleStates;
   public int[] lockedFlags;
   public int[][] frameDurations;
   public int[] iconSizes;
   public Animator[] leftIcons;
   public Animator[] rightIcons;
   public boolean hasTitleIcon;
   public Animator titleIcon;

   // Filled by layout: x, y, natural width, height of each item (y from the panel top, unscrolled).
   public int[] itemBounds;
   public int contentWidth;
   public int innerWidth;
   public int headerWidth;
   public int headerMargin;
   public boolean titleHidden = true;
   public boolean hasBorder;
   public int width;
   public int height;

   private int[] types;
   private String[] labels;
   private int[] actions;
   private Image[][] itemFrames;
   private Animator[] icons;
   private BitmapFont[] itemFonts;
   private String[][] choices;
   private Image[][] leftImages;
   private Image[][] rightImages;
   private String[][] lines;
   private String titleText;
   private Image titleImage;
   private String[] titleLines = new String[0];

   private int posX;
   private int posY;
   private int contentHeight;
   private int itemsTop;
   private int viewTop;
   private int viewBottom;
   private int usableHeight;
   private boolean scrolling;
   private int scroll;
   private int maxScroll;
   private int time;
   private int[] result;

   public Dialog() {
      this.setFonts(this.titleFont, this.textFont, this.selectedFont);
   }

   /**
    * Makes count empty item slots; layoutType and flags are not used.
    */
   public final void init(int layoutType, int count, int flags) {
      this.itemCount = count;
      this.types = new int[count];
      for (int i = 0; i < count; i++) {
         this.types[i] = -1;
      }
      this.labels = new String[count];
      this.actions = new int[count];
      this.itemFrames = new Image[count][];
      this.icons = new Animator[count];
      this.itemFonts = new BitmapFont[count];
      this.choices = new String[count][];
      this.leftImages = new Image[count][];
      this.rightImages = new Image[count][];
      this.lines = new String[count][];
      this.values = new int[count];
      this.toggleStates = new int[count];
      this.lockedFlags = new int[count];
      this.iconSizes = new int[count];
      this.leftIcons = new Animator[count];
      this.rightIcons = new Animator[count];
      this.itemBounds = new int[count << 2];
      this.options = new int[] {-1, -1};
      this.selectedIndex = -1;
   }

   /**
    * The title is the text, or the image when there is one (an Animator in titleIcon wins over
    * both). It is always centred, so align is not used.
    */
   public final void setTitle(String text, Image image, int align) {
      this.titleText = text;
      this.titleImage = image;
   }

   /**
    * Type 1 is wrapped static text; any other type is a selectable option. frames is an optional
    * icon animation timed by frameDurations[idx] (200 ms a frame without it).
    */
   public final void setItem(int idx, int type, String label, Image[] frames, int action) {
      this.putItem(idx, type, label, action);
      this.itemFrames[idx] = frames;
   }

   public final void setAnimatedItem(int idx, int type, String label, Animator icon, int action) {
      this.putItem(idx, type, label, action);
      this.icons[idx] = icon;
   }

   /**
    * A selectable item showing choices[toggleStates[idx]]. The arrows are left/right images of the
    * current choice, the Animators in leftIcons/rightIcons, or "<" and ">".
    */
   public final void setChoiceItem(int idx, String label, Image[] left, String[] choiceTexts,
         Image[] right, int action) {
      this.putItem(idx, CHOICE, label, action);
      this.choices[idx] = choiceTexts;
      this.leftImages[idx] = left;
      this.rightImages[idx] = right;
   }

   private void putItem(int idx, int type, String label, int action) {
      this.types[idx] = type;
      this.labels[idx] = label;
      this.actions[idx] = action;
      if (this.selectedIndex < 0 && this.isSelectable(idx)) {
         this.selectedIndex = idx;
      }
   }

   public final void setItemFont(int idx, BitmapFont font) {
      this.itemFonts[idx] = font;
   }

   /**
    * A null font keeps the current one.
    */
   public final void setFonts(BitmapFont title, BitmapFont text, BitmapFont selected) {
      if (title != null) {
         this.titleFont = title;
         this.titleHeight = title.getHeight();
      }
      if (text != null) {
         this.textFont = text;
         this.textHeight = text.getHeight();
      }
      if (selected != null) {
         this.selectedFont = selected;
         this.selectedHeight = selected.getHeight();
      }
   }

   /**
    * Styles 4 and 5 are the large popup: white, with a border. Other styles draw no background.
    */
   public final void setMode(int style) {
      this.style = style;
   }

   /**
    * Only a selectable item can be selected; other indexes are ignored.
    */
   public final void setSelected(int idx) {
      if (this.isSelectable(idx)) {
         this.selectedIndex = idx;
         this.showSelected();
      }
   }

   public final void setBounds(int x, int y, int w, int h) {
      this.posX = x;
      this.posY = y;
      this.layout(w, h, false);
   }

   /**
    * Measures the title and the items at width w and places them in a panel w x h (the same in
    * both modes). A panel as tall as the screen leaves the soft-key bar free at the bottom.
    */
   public final void layout(int w, int h, boolean fit) {
      this.width = w;
      this.height = h;
      this.hasBorder = this.style == 4 || this.style == 5;
      int border = this.hasBorder ? 4 : 0;
      this.contentWidth = w - (border << 1);
      this.innerWidth = this.contentWidth - (MARGIN << 1);
      this.headerMargin = MARGIN << 1;
      int headerHeight = 0;
      this.headerWidth = 0;
      this.titleLines = this.titleText == null ? new String[0]
            : wrapText(this.titleText, this.titleFont, this.innerWidth);
      if (this.titleIcon != null) {
         this.headerWidth = this.titleIcon.getWidth();
         headerHeight = this.titleIcon.getHeight();
      } else if (this.titleImage != null) {
         this.headerWidth = this.titleImage.getWidth();
         headerHeight = this.titleImage.getHeight();
      } else {
         for (int k = 0; k < this.titleLines.length; k++) {
            this.headerWidth = Math.max(this.headerWidth, this.titleFont.stringWidth(this.titleLines[k]));
         }
         headerHeight = this.titleLines.length * this.titleFont.getHeight();
      }
      this.titleHidden = headerHeight == 0;
      int y = border + PAD + (headerHeight > 0 ? headerHeight + PAD : 0);
      this.itemsTop = y;
      for (int i = 0; i < this.itemCount; i++) {
         int itemWidth = 0;
         int itemHeight = 0;
         if (this.types[i] == TEXT) {
            BitmapFont font = this.fontOf(i, false);
            this.lines[i] = wrapText(this.labels[i], font, this.innerWidth);
            for (int k = 0; k < this.lines[i].length; k++) {
               itemWidth = Math.max(itemWidth, font.stringWidth(this.lines[i][k]));
            }
            itemHeight = this.lines[i].length * font.getHeight();
         } else if (this.types[i] >= 0) {
            BitmapFont font = this.fontOf(i, false);
            BitmapFont selectedItemFont = this.fontOf(i, true);
            int count = this.choiceCount(i);
            int choice = 0;
            do {
               String text = this.itemText(i, choice);
               itemWidth = Math.max(itemWidth, Math.max(font.stringWidth(text), selectedItemFont.stringWidth(text)));
            } while (++choice < count);
            itemHeight = Math.max(font.getHeight(), selectedItemFont.getHeight());
            itemWidth += this.iconWidth(this.leftIcon(i)) + this.iconWidth(this.rightIcon(i));
            itemHeight = Math.max(itemHeight, Math.max(this.iconHeight(this.leftIcon(i)), this.iconHeight(this.rightIcon(i))));
            itemHeight += 4;
         }
         int at = i << 2;
         this.itemBounds[at] = border + MARGIN + (this.innerWidth - itemWidth) / 2;
         this.itemBounds[at + 1] = y;
         this.itemBounds[at + 2] = itemWidth;
         this.itemBounds[at + 3] = itemHeight;
         if (itemHeight > 0) {
            y += itemHeight + 2;
         }
      }
      int itemsEnd = y - 2; // the list ends before the gap below its last item
      this.contentHeight = y + PAD + border;
      this.usableHeight = h;
      if (h >= Screen.getScreenHeight()) {
         this.usableHeight = h - Screen.getSoftKeyHeight();
      }
      this.scrolling = this.contentHeight > this.usableHeight;
      this.viewTop = this.itemsTop + Math.max(upArrowHeight, 8);
      this.viewBottom = this.usableHeight - border - PAD - Math.max(downArrowHeight, 8);
      this.maxScroll = this.scrolling ? Math.max(0, itemsEnd - this.itemsTop - (this.viewBottom - this.viewTop)) : 0;
      this.showSelected();
   }

   /**
    * Re-installs options[0] and options[1] as the soft keys, after options changed.
    */
   public final void installSoftKeys() {
      Screen.clearSoftKeys();
      for (int k = 0; k < 2; k++) {
         if (this.options[k] >= 0) {
            Screen.setSoftKey(this.options[k], 0);
         }
      }
   }

   /**
    * The height the panel needs at width w, at most maxH.
    */
   public final int computeHeight(int w, int maxH) {
      this.layout(w, maxH, true);
      return Math.min(this.contentHeight, maxH);
   }

   public final void draw(Graphics g) {
      this.paint(g, this.posX, this.posY);
   }

   /**
    * Draws the panel with its top-left corner at (x, y). Content that fits is centred vertically.
    */
   public final void paint(Graphics g, int x, int y) {
      if (this.hasBorder) {
         g.setColor(BORDER_COLOR);
         g.fillRect(x, y, this.width, this.height);
         g.setColor(0xFFFFFF);
         g.fillRect(x + 2, y + 2, this.width - 4, this.height - 4);
      }
      int cx = x + (this.width >> 1);
      int off = this.scrolling ? 0 : Math.max(0, (this.usableHeight - this.contentHeight) >> 1);
      int ty = y + off + (this.hasBorder ? 4 : 0) + PAD;
      if (this.titleIcon != null) {
         this.titleIcon.paint(g, cx - (this.titleIcon.getWidth() >> 1), ty);
      } else if (this.titleImage != null) {
         g.drawImage(this.titleImage, cx, ty, Graphics.TOP | Graphics.HCENTER);
      } else {
         for (int k = 0; k < this.titleLines.length; k++) {
            this.titleFont.drawString(g, this.titleLines[k], cx, ty + k * this.titleFont.getHeight(),
                  Graphics.TOP | Graphics.HCENTER);
         }
      }
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipW = g.getClipWidth();
      int clipH = g.getClipHeight();
      int shift = off;
      if (this.scrolling) {
         shift = this.viewTop - this.itemsTop - this.scroll;
         g.clipRect(x, y + this.viewTop, this.width, this.viewBottom - this.viewTop);
      }
      for (int i = 0; i < this.itemCount; i++) {
         this.paintItem(g, i, x, y + shift);
      }
      g.setClip(clipX, clipY, clipW, clipH);
      if (this.scrolling) {
         if (this.scroll > 0) {
            this.paintArrow(g, upArrow, cx, y + this.viewTop - (Math.max(upArrowHeight, 8) >> 1));
         }
         if (this.scroll < this.maxScroll) {
            this.paintArrow(g, downArrow, cx, y + this.viewBottom + (Math.max(downArrowHeight, 8) >> 1));
         }
      }
   }

   private void paintItem(Graphics g, int i, int x, int y) {
      int at = i << 2;
      int itemY = y + this.itemBounds[at + 1];
      int itemHeight = this.itemBounds[at + 3];
      if (this.types[i] < 0 || itemHeight == 0) {
         return;
      }
      boolean selected = i == this.selectedIndex;
      BitmapFont font = this.fontOf(i, selected);
      if (this.types[i] == TEXT) {
         for (int k = 0; k < this.lines[i].length; k++) {
            font.drawString(g, this.lines[i][k], x + (this.width >> 1), itemY + k * font.getHeight(),
                  Graphics.TOP | Graphics.HCENTER);
         }
         return;
      }
      if (selected) {
         g.setColor(BAR_COLOR);
         g.fillRect(x + (this.hasBorder ? 4 : 0) + MARGIN - 4, itemY, this.innerWidth + 8, itemHeight);
      }
      int itemX = x + this.itemBounds[at];
      int state = this.toggleStates[i];
      Animator right = this.rightIcons[i];
      if (right != null && state < right.getSequenceCount() && right.getSequenceIndex() != state) {
         right.setSequence(state, -1, true);
      }
      Object left = this.leftIcon(i);
      this.paintIcon(g, left, itemX, itemY + ((itemHeight - this.iconHeight(left)) >> 1));
      itemX += this.iconWidth(left);
      String text = this.itemText(i, state);
      font.drawString(g, text, itemX, itemY + ((itemHeight - font.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
      itemX += Math.max(this.fontOf(i, false).stringWidth(text), this.fontOf(i, true).stringWidth(text));
      Object icon = this.rightIcon(i);
      this.paintIcon(g, icon, itemX, itemY + ((itemHeight - this.iconHeight(icon)) >> 1));
   }

   private void paintArrow(Graphics g, Animator arrow, int cx, int cy) {
      if (arrow != null) {
         arrow.paint(g, cx - arrow.getWidth() / 2, cy - arrow.getHeight() / 2);
      }
   }

   /**
    * The icon left of an item: the left choice image/Animator, the item's Animator or the current
    * frame of its images. Drawn at its top-left corner.
    */
   private Object leftIcon(int i) {
      if (this.types[i] == CHOICE) {
         return this.leftIcons[i] != null ? (Object) this.leftIcons[i] : this.pick(this.leftImages[i], this.toggleStates[i]);
      }
      if (this.icons[i] != null) {
         return this.icons[i];
      }
      Image[] frames = this.itemFrames[i];
      if (frames == null || frames.length == 0) {
         return null;
      }
      int[] durations = this.frameDurations != null ? this.frameDurations[i] : null;
      int frame = 0;
      if (durations == null) {
         frame = this.time / 200 % frames.length;
      } else {
         int total = 0;
         int count = Math.min(frames.length, durations.length);
         for (int j = 0; j < count; j++) {
            total += durations[j];
         }
         int elapsed = total > 0 ? this.time % total : 0;
         while (frame < count - 1 && elapsed >= durations[frame]) {
            elapsed -= durations[frame++];
         }
      }
      return frames[frame];
   }

   private Object rightIcon(int i) {
      if (this.types[i] != CHOICE) {
         return null;
      }
      return this.rightIcons[i] != null ? (Object) this.rightIcons[i] : this.pick(this.rightImages[i], this.toggleStates[i]);
   }

   private Image pick(Image[] images, int state) {
      if (images == null || images.length == 0) {
         return null;
      }
      return images[Math.min(state, images.length - 1)];
   }

   private int iconWidth(Object icon) {
      if (icon instanceof Image) {
         return ((Image) icon).getWidth() + 2;
      }
      return icon != null ? ((Animator) icon).getWidth() + 2 : 0;
   }

   private int iconHeight(Object icon) {
      if (icon instanceof Image) {
         return ((Image) icon).getHeight();
      }
      return icon != null ? ((Animator) icon).getHeight() : 0;
   }

   private void paintIcon(Graphics g, Object icon, int x, int y) {
      if (icon instanceof Image) {
         g.drawImage((Image) icon, x, y, Graphics.TOP | Graphics.LEFT);
      } else if (icon != null) {
         ((Animator) icon).paint(g, x, y);
      }
   }

   /**
    * The label, and for a choice the choice text, with "<" and ">" where no arrow icon is given.
    */
   private String itemText(int i, int state) {
      String text = this.labels[i] == null ? "" : this.labels[i];
      if (this.types[i] != CHOICE) {
         return text;
      }
      String[] texts = this.choices[i];
      if (texts != null && state < texts.length && texts[state] != null) {
         text = text.length() == 0 ? texts[state] : text + " " + texts[state];
      }
      if (this.leftIcon(i) == null) {
         text = "< " + text;
      }
      if (this.rightIcon(i) == null) {
         text = text + " >";
      }
      return text;
   }

   private BitmapFont fontOf(int i, boolean selected) {
      if (this.lockedFlags[i] != 0 && shadowPanel != null) {
         return shadowPanel;
      }
      if (this.itemFonts[i] != null) {
         return this.itemFonts[i];
      }
      return selected && this.types[i] != TEXT ? this.selectedFont : this.textFont;
   }

   private boolean isSelectable(int i) {
      return i >= 0 && i < this.itemCount && this.types[i] >= 0 && this.types[i] != TEXT;
   }

   private int choiceCount(int i) {
      if (this.types[i] != CHOICE) {
         return 1;
      }
      return Math.max(this.choices[i] == null ? 0 : this.choices[i].length, this.iconSizes[i]);
   }

   /**
    * Advances the icons and returns what the keys since the last call did: null, {0, command} or
    * {1, action}.
    */
   public final int[] update(int dt) {
      this.time += dt;
      for (int i = 0; i < this.itemCount; i++) {
         advance(this.icons[i], dt);
         advance(this.leftIcons[i], dt);
         advance(this.rightIcons[i], dt);
      }
      advance(this.titleIcon, dt);
      advance(upArrow, dt);
      advance(downArrow, dt);
      int[] r = this.result;
      this.result = null;
      return r;
   }

   private static void advance(Animator a, int dt) {
      if (a != null) {
         a.advance(dt);
      }
   }

   /**
    * Type 0 is a key press (up/down select, left/right change a choice and give its action, fire
    * activates); type 3 is the soft-key command code. Other types are ignored.
    */
   public final void keyEvent(int code, int type) {
      if (type == 3) {
         this.activate(code);
         return;
      }
      if (type != 0) {
         return;
      }
      int key = Screen.getKeyChar(code);
      if (key == 50 || key == 56) {
         this.move(key == 50 ? -1 : 1);
      } else if ((key == 52 || key == 54) && this.isSelectable(this.selectedIndex)
            && this.types[this.selectedIndex] == CHOICE) {
         this.change(this.selectedIndex, key == 52 ? -1 : 1);
         this.result = new int[] {1, this.actions[this.selectedIndex]};
      } else if (key == 53) {
         this.activate(-1);
      }
   }

   /**
    * Fire (cmd -1) or command 0 on a selectable item gives {1, action}; fire moves a choice on
    * first. Any other command gives {0, cmd}, and fire elsewhere {0, options[0]} when it is set.
    */
   private void activate(int cmd) {
      int i = this.selectedIndex;
      if (cmd <= 0 && this.isSelectable(i)) {
         if (this.types[i] == CHOICE) {
            this.change(i, 1);
         }
         this.result = new int[] {1, this.actions[i]};
      } else if (cmd >= 0) {
         this.result = new int[] {0, cmd};
      } else if (this.options[0] >= 0) {
         this.result = new int[] {0, this.options[0]};
      }
   }

   private void change(int i, int dir) {
      int n = this.choiceCount(i);
      if (n > 0) {
         this.toggleStates[i] = (this.toggleStates[i] + dir + n) % n;
      }
   }

   /**
    * Moves the selection to the next selectable item, wrapping around. Without another one to go
    * to, the list scrolls by a line.
    */
   private void move(int dir) {
      int n = this.itemCount;
      int i = this.selectedIndex;
      if (i < 0 || i >= n) {
         i = dir > 0 ? -1 : n;
      }
      for (int k = 0; k < n; k++) {
         i = (i + dir + n) % n;
         if (this.isSelectable(i)) {
            break;
         }
      }
      if (this.isSelectable(i) && i != this.selectedIndex) {
         this.selectedIndex = i;
         this.showSelected();
      } else {
         this.scroll = Math.max(0, Math.min(this.maxScroll, this.scroll + dir * this.textFont.getHeight()));
      }
   }

   private void showSelected() {
      int i = this.selectedIndex;
      if (this.scrolling && this.isSelectable(i)) {
         int top = this.itemBounds[(i << 2) + 1] - this.itemsTop;
         int bottom = top + this.itemBounds[(i << 2) + 3] - (this.viewBottom - this.viewTop);
         this.scroll = Math.min(Math.max(this.scroll, bottom), top);
      }
      this.scroll = Math.max(0, Math.min(this.maxScroll, this.scroll));
   }

   /**
    * Makes the panel current: first selectable item, top of the list, timers at zero, no pending
    * result, and options[] as the soft keys.
    */
   public final void open() {
      this.selectedIndex = -1;
      for (int i = this.itemCount - 1; i >= 0; i--) {
         if (this.isSelectable(i)) {
            this.selectedIndex = i;
         }
      }
      this.scroll = 0;
      this.time = 0;
      this.result = null;
      this.installSoftKeys();
   }

   /**
    * The selectable item that draw() shows under the screen point (x, y), or -1.
    */
   public final int itemAt(int x, int y) {
      int shift = this.scrolling ? this.viewTop - this.itemsTop - this.scroll
            : Math.max(0, (this.usableHeight - this.contentHeight) >> 1);
      for (int i = 0; i < this.itemCount; i++) {
         int top = this.posY + shift + this.itemBounds[(i << 2) + 1];
         if (this.isSelectable(i) && x >= this.posX && x < this.posX + this.width && y >= top
               && y < top + this.itemBounds[(i << 2) + 3]) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Releases the Animators handed to this panel (item, choice and title icons).
    */
   public final void dispose() {
      for (int i = 0; i < this.itemCount; i++) {
         release(this.icons[i]);
         release(this.leftIcons[i]);
         release(this.rightIcons[i]);
         this.icons[i] = null;
         this.leftIcons[i] = null;
         this.rightIcons[i] = null;
      }
      release(this.titleIcon);
      this.titleIcon = null;
   }

   private static void release(Animator a) {
      if (a != null) {
         a.release();
      }
   }

   /**
    * Splits text into lines no wider than width (a word wider than width is cut), breaking also at
    * each two-character sequence backslash-n and at newlines. null gives an empty array.
    */
   public static String[] wrapText(String text, BitmapFont font, int width) {
      Vector out = new Vector();
      int start = 0;
      while (text != null && start <= text.length()) {
         int end = text.indexOf("\\n", start);
         int skip = 2;
         int newline = text.indexOf('\n', start);
         if (newline >= 0 && (end < 0 || newline < end)) {
            end = newline;
            skip = 1;
         }
         if (end < 0) {
            end = text.length();
         }
         String para = text.substring(start, end);
         int length = para.length();
         int from = 0;
         do {
            int cut = length;
            int space = -1;
            for (int to = from + 1; to <= length; to++) {
               if (font.stringWidth(para.substring(from, to)) > width) {
                  cut = space > from ? space : Math.max(from + 1, to - 1);
                  break;
               }
               if (to < length && para.charAt(to) == ' ') {
                  space = to;
               }
            }
            out.addElement(para.substring(from, cut));
            from = cut;
            while (from < length && para.charAt(from) == ' ') {
               from++;
            }
         } while (from < length);
         start = end + skip;
      }
      String[] result = new String[out.size()];
      out.copyInto(result);
      return result;
   }
}
