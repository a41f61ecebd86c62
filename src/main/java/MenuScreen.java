/*
 * Runs a six-entry selection screen. handleKey turns presses into bits in keysHeld, or stores an
 * action-3 key in lastKey. update consumes this input at most once per 16 ms tick: it moves the
 * selection with wraparound, or returns 1 when lastKey is 5, and it advances the animators. paint
 * draws either the entry frame with selector, earned markers, hint and buttons, or, while
 * GameScene.stageComplete is set, a boxed panel of wrapped text. The earned flags are static
 * fields of GameScreen; paint and drawHint read them, and handleKey can set them.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Six-entry menu. selected runs 1 to 6, earnedMarkers is indexed by selected minus 1, and only
 * entries 1 to 4 have a highlight. init must run before update or paint, since the animators are
 * created there.
 */
public final class MenuScreen {

   /**
    * Held movement bits. handleKey sets them, update reads bit 2 to step forward and bit 1 to step
    * back, and reset clears them after each move.
    */
   private int keysHeld;
   /**
    * Key code from the last action-3 event, or -1 when none is pending.
    */
   private int lastKey = -1;
   /**
    * Milliseconds since update last processed a tick; set back to 0 on each tick.
    */
   private int frameTicks;
   private int screenWidth;
   private int screenHeight;
   private Animator frame;
   private Animator[] earnedMarkers;
   private Animator[] highlights;
   private Animator leftButton;
   private Animator rightButton;
   private Animator selector;
   private Animator footer;
   public int selected;
   private int originX;
   private int originY;
   private int leftX;
   private int rightX;
   private int buttonY;
   private Animator[] bars;
   private int panelX;
   private int panelY;
   /**
    * Set by init, like panelHeight and lines; being static, all three are shared by every
    * instance.
    */
   public static int panelWidth;
   private static int panelHeight;
   private int lineHeight;
   /**
    * Grows by every elapsed value, including skipped ticks. drawHint scrolls by it, skips drawing
    * a too-wide hint while it is negative, and zeroes it at the end of a pass.
    */
   public int timer;
   /**
    * Set by an action-0 press and cleared by an action-1 event, so a key acts once until that
    * event arrives.
    */
   private boolean keyLocked;
   /**
    * Consecutive key-49 presses needed on one entry. hitCounts holds the count for each entry,
    * indexed like earnedMarkers.
    */
   private int requiredHits = 3;
   int[] hitCounts = new int[]{0, 0, 0, 0, 0, 0};
   private BitmapFont font;
   public static String[] lines;

   public MenuScreen() {
      this.screenWidth = Screen.getScreenWidth();
      this.screenHeight = Screen.getScreenHeight();
      this.earnedMarkers = new Animator[6];
      this.highlights = new Animator[4];
      this.bars = new Animator[2];
      this.selected = 1;
   }

   /**
    * Returns 0 and only adds to the timers until 16 ms have built up. A tick then uses the
    * built-up time as its animation step, capped at 333, and discards the rest. For example, 500
    * ms of waiting gives one step of 333, and frameTicks restarts at 0.
    */
   public final int update(int elapsed) {
      this.timer += elapsed;
      this.frameTicks += elapsed;
      if(this.frameTicks < 16) {
         return 0;
      } else {
         int step;
         if((step = this.frameTicks) > 333) {
            step = 333;
         }

         this.frameTicks = 0;
         // Key 5 wins over movement. It clears the input and returns 1 before any selection change
         // or animation in this tick.
         if(this.lastKey == 5) {
            this.reset();
            return 1;
         } else {
            // Forward wins when both bits are set. The selection wraps from 6 to 1 and from 1 to
            // 6. reset clears the bits so one press moves exactly one entry rather than one entry
            // per tick.
            if((this.keysHeld & 2) != 0) {
               if(this.selected < 6) {
                  ++this.selected;
               } else if(this.selected == 6) {
                  this.selected = 1;
               }

               this.reset();
            } else if((this.keysHeld & 1) != 0) {
               if(this.selected > 1) {
                  --this.selected;
               } else if(this.selected == 1) {
                  this.selected = 6;
               }

               this.reset();
            }

            int i;
            for(i = 0; i < this.earnedMarkers.length; ++i) {
               this.earnedMarkers[i].advance(step);
            }

            for(i = 0; i < this.highlights.length; ++i) {
               this.highlights[i].advance(step);
            }

            this.selector.advance(step);
            this.leftButton.advance(step);
            this.rightButton.advance(step);
            if(GameScene.stageComplete) {
               for(i = 0; i < this.highlights.length; ++i) {
                  this.highlights[i].advance(step);
               }
            }

            return 0;
         }
      }
   }

   /**
    * Each entry has a default text and two alternates used once its GameScreen flag is earned: one
    * when GameScreen.lastAction is 0 and one otherwise. For example, entry 2 with the battery
    * earned and lastAction 0 shows text 78.
    */
   public final void drawHint(Graphics g) {
      int width = Screen.getScreenWidth();
      int height = Screen.getScreenHeight();
      int y = height / 10;
      String hint = "";
      switch(this.selected) {
      case 1:
         hint = Screen.getText(85);
         if(GameScreen.lastAction != 0) {
            if(GameScreen.lockEarned) {
               hint = Screen.getText(86);
            }
         } else if(GameScreen.lockEarned) {
            hint = Screen.getText(79);
         }
         break;
      case 2:
         hint = Screen.getText(84);
         if(GameScreen.lastAction != 0) {
            if(GameScreen.batteryEarned) {
               hint = Screen.getText(87);
            }
         } else if(GameScreen.batteryEarned) {
            hint = Screen.getText(78);
         }
         break;
      case 3:
         hint = Screen.getText(83);
         if(GameScreen.lastAction != 0) {
            if(GameScreen.medalEarned) {
               hint = Screen.getText(91);
            }
         } else if(GameScreen.medalEarned) {
            hint = Screen.getText(74);
         }
         break;
      case 4:
         hint = Screen.getText(82);
         if(GameScreen.lastAction != 0) {
            if(GameScreen.trophyEarned) {
               hint = Screen.getText(90);
            }
         } else if(GameScreen.trophyEarned) {
            hint = Screen.getText(75);
         }
         break;
      case 5:
         hint = Screen.getText(81);
         if(GameScreen.lastAction != 0) {
            if(GameScreen.gearEarned) {
               hint = Screen.getText(88);
            }
         } else if(GameScreen.gearEarned) {
            hint = Screen.getText(77);
         }
         break;
      case 6:
         hint = Screen.getText(80);
         if(GameScreen.lastAction != 0) {
            if(GameScreen.starEarned) {
               hint = Screen.getText(89);
            }
         } else if(GameScreen.starEarned) {
            hint = Screen.getText(76);
         }
      }

      // A hint at least seven eighths of the width wide (210 on a 240-wide screen) scrolls instead
      // of wrapping. Narrower hints are wrapped to nine tenths of the width and drawn line by line
      // from height / 12.
      if(this.font.stringWidth(hint) >= width - width / 8) {
         if(this.timer < 0) {
            return;
         }

         // too wide to fit: scroll the hint from right to left
         int x = width - this.timer * 50 / 1000;
         g.setColor(255, 255, 0);
         this.font.drawString(g, hint, x, y + (this.font.getHeight() - 10) - 18, 36);
         if(x + this.font.stringWidth(hint) < 0 || this.keyLocked) {
            this.timer = 0;
         }
      } else {
         String[] wrapped = Dialog.wrapText(hint, this.font, width - width / 10);
         y = height / 12;

         for(int i = 0; i < wrapped.length; ++i) {
            this.font.drawString(g, wrapped[i], Screen.getScreenWidth() >> 1, y, 1);
            y += this.lineHeight + 1;
         }
      }

   }

   /**
    * lineHeight is refreshed from the font on every paint, and drawHint uses it for line spacing.
    */
   public final void paint(Graphics g) {
      this.lineHeight = this.font.getHeight();
      g.setColor(1770240);
      g.fillRect(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
      // The box is the panel grown by 15 wide and 50 tall, shifted 7 left and 25 up, so panelWidth
      // 199 gives a 214-wide box. Four Palette colors alternate outline and fill, each rectangle
      // inset one pixel more.
      if(GameScene.stageComplete) {
         int boxWidth = panelWidth + 15;
         int boxHeight = panelHeight + 50;
         int boxX = this.panelX - 7;
         int boxY = this.panelY - 25;
         g.setColor(Palette.colors[0]);
         g.drawRect(boxX, boxY, boxWidth, boxHeight);
         g.setColor(Palette.colors[1]);
         g.fillRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
         g.setColor(Palette.colors[2]);
         g.drawRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);
         g.setColor(Palette.colors[3]);
         g.fillRect(boxX + 3, boxY + 3, boxWidth - 6, boxHeight - 6);
         // Text starts one font height plus half a line below the panel top, and lines step by
         // lineHeight + 2. The footer is centered 12 pixels below the last line.
         int y = this.panelY + this.font.getHeight() + this.lineHeight / 2;

         for(int i = 0; i < lines.length; ++i) {
            this.font.drawString(g, lines[i], Screen.getScreenWidth() >> 1, y, 1);
            y += this.lineHeight + 2;
         }

         this.footer.paint(g, (Screen.getScreenWidth() - this.footer.getWidth()) / 2, y + 12);
      } else {
         // Frame pieces 0 to 5 are the entry positions, and piece 6 is the shared highlight spot.
         // The selector goes to the offset of piece selected minus 1 plus half the size of piece
         // 0. Entries 5 and 6 draw no highlight.
         this.frame.paint(g, this.originX, this.originY);
         switch(this.selected) {
         case 1:
            this.selector.paint(g, this.originX + this.frame.frame(0).offsetX + this.frame.frame(0).width / 2, this.originY + this.frame.frame(0).offsetY + this.frame.frame(0).height / 2);
            this.highlights[0].paint(g, this.originX + this.frame.frame(6).offsetX + this.frame.frame(6).width / 2, this.originY + this.frame.frame(6).offsetY + this.frame.frame(6).height / 2);
            break;
         case 2:
            this.selector.paint(g, this.originX + this.frame.frame(1).offsetX + this.frame.frame(0).width / 2, this.originY + this.frame.frame(1).offsetY + this.frame.frame(0).height / 2);
            this.highlights[1].paint(g, this.originX + this.frame.frame(6).offsetX + this.frame.frame(6).width / 2, this.originY + this.frame.frame(6).offsetY + this.frame.frame(6).height / 2);
            break;
         case 3:
            this.selector.paint(g, this.originX + this.frame.frame(2).offsetX + this.frame.frame(0).width / 2, this.originY + this.frame.frame(2).offsetY + this.frame.frame(0).height / 2);
            this.highlights[2].paint(g, this.originX + this.frame.frame(6).offsetX + this.frame.frame(6).width / 2, this.originY + this.frame.frame(6).offsetY + this.frame.frame(6).height / 2);
            break;
         case 4:
            this.selector.paint(g, this.originX + this.frame.frame(3).offsetX + this.frame.frame(0).width / 2, this.originY + this.frame.frame(3).offsetY + this.frame.frame(0).height / 2);
            this.highlights[3].paint(g, this.originX + this.frame.frame(6).offsetX + this.frame.frame(6).width / 2, this.originY + this.frame.frame(6).offsetY + this.frame.frame(6).height / 2);
            break;
         case 5:
            this.selector.paint(g, this.originX + this.frame.frame(4).offsetX + this.frame.frame(0).width / 2, this.originY + this.frame.frame(4).offsetY + this.frame.frame(0).height / 2);
            break;
         case 6:
            this.selector.paint(g, this.originX + this.frame.frame(5).offsetX + this.frame.frame(0).width / 2, this.originY + this.frame.frame(5).offsetY + this.frame.frame(0).height / 2);
         }

         // Each earned flag draws its marker at the center of the matching piece: that piece's
         // offset plus half its own width and height.
         if(GameScreen.lockEarned) {
            this.earnedMarkers[0].paint(g, this.originX + this.frame.frame(0).offsetX + this.frame.frame(0).width / 2, this.originY + this.frame.frame(0).offsetY + this.frame.frame(0).height / 2);
         }

         if(GameScreen.batteryEarned) {
            this.earnedMarkers[1].paint(g, this.originX + this.frame.frame(1).offsetX + this.frame.frame(1).width / 2, this.originY + this.frame.frame(1).offsetY + this.frame.frame(1).height / 2);
         }

         if(GameScreen.medalEarned) {
            this.earnedMarkers[2].paint(g, this.originX + this.frame.frame(2).offsetX + this.frame.frame(2).width / 2, this.originY + this.frame.frame(2).offsetY + this.frame.frame(2).height / 2);
         }

         if(GameScreen.trophyEarned) {
            this.earnedMarkers[3].paint(g, this.originX + this.frame.frame(3).offsetX + this.frame.frame(3).width / 2, this.originY + this.frame.frame(3).offsetY + this.frame.frame(3).height / 2);
         }

         if(GameScreen.gearEarned) {
            this.earnedMarkers[4].paint(g, this.originX + this.frame.frame(4).offsetX + this.frame.frame(4).width / 2, this.originY + this.frame.frame(4).offsetY + this.frame.frame(4).height / 2);
         }

         if(GameScreen.starEarned) {
            this.earnedMarkers[5].paint(g, this.originX + this.frame.frame(5).offsetX + this.frame.frame(5).width / 2, this.originY + this.frame.frame(5).offsetY + this.frame.frame(5).height / 2);
         }

         this.drawHint(g);
         this.leftButton.paint(g, this.leftX, this.buttonY);
         this.rightButton.paint(g, this.rightX, this.buttonY);
      }

   }

   /**
    * Besides unlocking, only an action-0 event while unlocked does anything here: it maps the
    * key's character to a mask bit and locks further presses. Action 3 stores the raw key in
    * lastKey, and other actions are ignored.
    */
   public final void handleKey(int key, int action) {
      if(action == 1) {
         this.keyLocked = false;
      }

      if(action == 0 && !this.keyLocked) {
         int keyChar = Screen.getKeyChar(key);
         this.keyLocked = true;
         byte mask = 0;
         // Characters not listed leave mask 0, so the press still locks but changes nothing in
         // keysHeld.
         switch(keyChar) {
         case 50:
            mask = 4;
            break;
         case 52:
            mask = 1;
            break;
         case 53:
            mask = 16;
            break;
         case 54:
            mask = 2;
            break;
         case 56:
            mask = 8;
         }

         // pressing key 49 repeatedly on an entry marks it as cleared
         if(key == 49 && GameScreen.cheatUnlocked && action == 0) {
            // Counts are kept per entry, and any press resets every other entry, so three presses
            // in a row on one entry are needed. For example, presses on entries 2, 2, 3 leave
            // entry 3 at 1 and entry 2 at 0. Reaching the count sets that entry's earned flag,
            // which is never cleared here.
            int index = this.selected - 1;
            ++this.hitCounts[index];

            for(int i = 0; i < 6; ++i) {
               if(i != index) {
                  this.hitCounts[i] = 0;
               }
            }

            if(this.hitCounts[index] >= this.requiredHits) {
               switch(this.selected) {
               case 1:
                  if(!GameScreen.lockEarned) {
                     GameScreen.lockEarned = true;
                  }
                  break;
               case 2:
                  if(!GameScreen.batteryEarned) {
                     GameScreen.batteryEarned = true;
                  }
                  break;
               case 3:
                  if(!GameScreen.medalEarned) {
                     GameScreen.medalEarned = true;
                  }
                  break;
               case 4:
                  if(!GameScreen.trophyEarned) {
                     GameScreen.trophyEarned = true;
                  }
                  break;
               case 5:
                  if(!GameScreen.gearEarned) {
                     GameScreen.gearEarned = true;
                  }
                  break;
               case 6:
                  if(!GameScreen.starEarned) {
                     GameScreen.starEarned = true;
                  }
               }
            }
         }

         if(action != 0 && action != 1) {
            this.keysHeld &= ~mask;
         } else {
            this.keysHeld |= mask;
         }
      } else if(action == 3) {
         this.lastKey = key;
      }

   }

   private void reset() {
      this.lastKey = -1;
      this.keysHeld = 0;
   }

   /**
    * Creates every animator from its resource id and lays out the screen. The frame is centered
    * and pushed 20 down. The buttons sit 20 below mid-height, width / 15 in from each edge
    * adjusted by 6, giving x 10 and 230 on a 240-wide screen. The panel is width - 41 by height /
    * 3, centered.
    */
   public final void init(BitmapFont font) {
      this.font = font;
      this.lineHeight = this.font.getHeight();
      Screen.clearSoftKeys();
      Screen.setSoftKey(5, 0);
      this.frame = new Animator(524339);
      this.bars[0] = new Animator(-1);
      this.bars[1] = new Animator(-1);
      this.selected = 1;
      this.earnedMarkers[0] = new Animator(524346);
      this.earnedMarkers[1] = new Animator(524344);
      this.earnedMarkers[2] = new Animator(524357);
      this.earnedMarkers[3] = new Animator(524356);
      this.earnedMarkers[4] = new Animator(524343);
      this.earnedMarkers[5] = new Animator(524345);
      this.highlights[0] = new Animator(524341);
      this.highlights[1] = new Animator(524340);
      this.highlights[2] = new Animator(524338);
      this.highlights[3] = new Animator(524342);
      this.leftButton = new Animator(589845);
      this.rightButton = new Animator(589846);
      this.selector = new Animator(589844);
      this.footer = new Animator(524347);
      this.originX = (this.screenWidth - this.frame.getWidth()) / 2;
      this.originY = (this.screenHeight - this.frame.getHeight()) / 2 + 20;
      this.buttonY = this.screenHeight / 2 + 20;
      this.leftX = this.screenWidth / 15 - 6;
      this.rightX = this.screenWidth - this.screenWidth / 15 + 6;
      panelWidth = Screen.getScreenWidth() - 41;
      panelHeight = Screen.getScreenHeight() / 3;
      this.panelX = Screen.getScreenWidth() - panelWidth >> 1;
      this.panelY = Screen.getScreenHeight() - panelHeight >> 1;
      lines = Dialog.wrapText(Screen.getText(70), font, panelWidth);
      this.timer = 0;
   }
}
