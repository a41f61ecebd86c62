/*
 * Runs the play screen's input, hit testing and result panel, keeping many status flags and the
 * score in static fields that other classes read and set. Key and pointer events first update
 * local counters and flags, then go to the open dialog when one exists and else to the static game
 * world. The hit tests walk the shared static actor lists and hand each actor they catch to
 * addActorItem and then removeActor. A dialog built by showMenu, or the panel drawn by
 * paintResultPanel, only takes input once dialogTimer has climbed to 600. endGame and finishLevel
 * set up the end-of-level state that the panel and the pointer code then read.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Config {
   /**
    * Held-direction bits set on press and cleared on release in handleKey: 1, 2, 4, 8, and 16 for
    * the select key.
    */
   private int keyMask;
   /**
    * Holds -1 when no action is pending, as resetInput sets it; handleKey and handlePointer store
    * codes such as 1 and 9 here for the caller to act on.
    */
   public int keyAction = -1;
   public int mode;
   private int lastCursorPos;
   public static boolean busy;
   public static boolean capBonus;
   public static boolean finishRequested;
   public static boolean cheatMode;
   public static boolean failed;
   public static boolean doubleScore;
   public static boolean capSmall;
   public static boolean alarmShown;
   public static boolean autoFire;
   public static boolean bossActive2;
   public static boolean capAliens;
   public static boolean bombMode;
   public static boolean frozen;
   public static boolean inputEnabled;
   public static boolean alertActive;
   public static boolean capHazards;
   public static boolean capPickups;
   public static boolean canContinue;
   public static boolean boostActive;
   public static boolean blinking2;
   public static boolean bombArmed;
   public static int cameraX;
   private Menu dialog;
   /**
    * Runs from 0 up to 600, where it is clamped; showMenu, endGame and the mode 3 pointer path set
    * it back to 0 so the panel opens again from nothing.
    */
   private int dialogTimer;
   private boolean finished;
   /**
    * These lists are static, so every Config instance shares the same actors.
    */
   private static Vector activeSprites = new Vector();
   private static Vector actors = new Vector();
   private static Vector effects = new Vector();
   public int scrollY;
   public static int screenWidth;
   public static int screenHeight;
   private TextFont titleFont;
   private TextFont menuCanvas;
   private String hintText;
   private String menuHint;
   private String menuSubtitle;
   private String footerText;
   private String[] menuItems;
   private Sprite bannerSprite;
   private Sprite[] buttonSprites = new Sprite[]{null, null};
   private boolean buttonPressed;
   static Difficulty gameWorld;
   private int buttonLeft;
   private int bottomMargin;
   private int digitSpacing;
   public static int gameSpeed;
   public static int score;
   public static int frameDelta;
   /**
    * Starts above 700, so the subtitle and home label in the result panel are drawn unless
    * something lowers it.
    */
   private int fieldHeight = 701;
   private int gapX;
   private int gapY;
   private Sprite focusSprite;
   private boolean introPlayed;
   private Sprite progressSprite;
   private int cursorX;
   private int cursorY;
   private String homeLabel;
   private String backLabel;
   private Sprite frameSprite3;
   /**
    * Taps in the top band since the last spawn; handlePointer spawns an item on the second one.
    */
   private int cornerTapCount;
   private int fadeStep;
   private int fadeDelay;
   /**
    * bonusCounter counts taps in the bottom-left corner, and each time it reaches this threshold
    * 1000 is added to the score.
    */
   private int bonusThreshold;
   private int bonusCounter;
   private boolean exiting;
   private boolean cancelled;

   private void drawNumber(Graphics graphics, Sprite digits, int value, int x, int y, int pad) {
      // Holds up to six digits, least significant first.
      int[] places = new int[]{0, 0, 0, 0, 0, 0};
      int digitCount = 0;
      digits.setFrame(0);
      int spacing = this.digitSpacing;

      // A do-while, so a value of 0 still yields one digit and draws a single 0.
      do {
         places[digitCount] = value % 10;
         digitCount++;
      } while ((value /= 10) != 0);

      // Paints from the most significant digit leftwards to rightwards; for 305 the places are
      // [5,0,3] and the frames painted are 3, 0, 5, each spacing pixels apart.
      for(int i = digitCount - 1; i >= 0; i--) {
         digits.setFrame(places[i]);
         digits.paint(graphics, x, y);
         x += spacing;
      }
   }

   private static void paintEffects(Graphics graphics) {
      for(int i = 0; i < actors.size(); ++i) {
         Actor2 actor;
         // Null entries are skipped, and actors of kind 8 are drawn only while visible.
         if ((actor = (Actor2) actors.elementAt(i)) != null && (actor.kind != 8 || actor.visible)) {
            actor.paint(graphics);
         }
      }

   }

   private void handleHits(int x, int y, int w, int h) {
      Actor actor;
      for(int i = 0; i < activeSprites.size(); ++i) {
         // Actor positions are in world space, so scrollY is subtracted to compare them with the
         // screen rectangle passed in; each actor caught is recorded through addActorItem before
         // it leaves the list.
         if ((actor = (Actor)activeSprites.elementAt(i)) != null && (actor.type == 18 || actor.kind == 11 || actor.kind == 10 || actor.type == 1 || actor.type == 32 || actor.type == 20 || actor.type == 39 || actor.type == 1 || actor.type == 46 || actor.type == 0 || actor.type == 45) && overlaps(actor.x, actor.y - this.scrollY, actor.width, actor.height, x, y, w, h)) {
            this.addActorItem(actor);
            removeActor(actor);
         }
      }

   }

   public final boolean hitsBlockingSprite(Actor actor) {
      for(int i = 0; i < activeSprites.size(); ++i) {
         Actor other;
         // Only kind 3 actors that are not type 16 can catch the given actor.
         if ((other = (Actor)activeSprites.elementAt(i)) != null && other.kind == 3 && other.type != 16) {
            int otherX = other.x;
            int otherY = other.y;
            int offsetX = other.offsetX;
            int offsetY = other.offsetY;
            int width = other.width;
            int height = other.height;
            int screenY = otherY - this.scrollY;
            // The first test keeps only blockers inside the view, from one blocker height above
            // the top down to the bottom of the screen; the second tests the blocker's box against
            // the actor's offset box, both in screen space.
            if (overlaps(0, -height, screenWidth, screenHeight, otherX + offsetX, screenY + offsetY, width, height) && overlaps(other.x, other.y - this.scrollY, other.width, other.height, actor.x + actor.offsetX, actor.y + actor.offsetY - this.scrollY, actor.width, actor.height)) {
               this.addActorItem(actor);
               removeActor(actor);
            }
         }
      }

      // Always returns false. A hit is reported only through addActorItem and removeActor.
      return false;
   }

   public final boolean isBlockedBy(Actor actor) {
      boolean blocked = false;

      for(int i = 0; i < activeSprites.size(); ++i) {
         Actor other;
         // Skips the actor itself, so an actor is never blocked by its own box.
         if ((other = (Actor)activeSprites.elementAt(i)) != actor) {
            int otherX = other.x;
            int otherY = other.y;
            int offsetX = other.offsetX;
            int offsetY = other.offsetY;
            int width = other.width;
            int height = other.height;
            int screenY = otherY - this.scrollY;
            if (overlaps(0, -height, screenWidth, screenHeight, otherX + offsetX, screenY + offsetY, width, height) && (other.type == 1 || other.type == 12 || other.type == 32 || other.type == 18)) {
               // The blocker's box comes from frame 0 of its sprite, in world coordinates without
               // scrollY; a mirrored blocker's box is shifted right by the sprite width.
               if (other.mirrored == 0) {
                  int baseX = other.x;
                  Frame frame = other.sprite.getFrame(0);
                  blocked = overlaps(baseX + frame.offsetX, other.y + other.sprite.getFrame(0).offsetY, other.sprite.getFrame(0).width, other.sprite.getFrame(0).height, actor.x, actor.y, actor.width, actor.height);
               } else {
                  blocked = overlaps(other.x + other.sprite.getFrame(0).offsetX + other.sprite.getWidth(), other.y + other.sprite.getFrame(0).offsetY, other.sprite.getFrame(0).width, other.sprite.getFrame(0).height, actor.x, actor.y, actor.width, actor.height);
               }

               // Stops at the first blocker that overlaps; if none does, the result stays false.
               if (blocked) {
                  return blocked;
               }
            }
         }
      }

      return blocked;
   }

   private void hitSprites(int x, int y, int w, int h) {
      Actor actor;
      for(int i = 0; i < activeSprites.size(); ++i) {
         // Catches every listed actor whose screen box overlaps the rectangle, except those of
         // types 27, 17, 33, 20 and 52.
         if ((actor = (Actor)activeSprites.elementAt(i)) != null && actor.type != 27 && actor.type != 17 && actor.type != 33 && actor.type != 20 && actor.type != 52 && overlaps(actor.x, actor.y - this.scrollY, actor.width, actor.height, x, y, w, h)) {
            this.addActorItem(actor);
            removeActor(actor);
         }
      }

   }

   public static final boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      // The inequalities are strict, so boxes that only touch do not overlap: (0,0,10,10) and
      // (10,0,5,5) give 10 > 10, which is false.
      return y1 + h1 > y2 && y1 < y2 + h2 && x1 + w1 > x2 && x1 < x2 + w2;
   }

   private void paintResultPanel(Graphics graphics) {
      int panelWidth = screenWidth;
      // The panel spans the full screen width and a third of the height plus 100 pixels; on a
      // 240x320 screen that is 240x206.
      int panelHeight = screenHeight / 3 + 100;
      int panelX = (screenWidth - panelWidth) / 2;
      int panelY = (screenHeight - panelHeight) / 2;
      int leftX = panelX + this.frameSprite3.frameWidthOf(0) / 2;
      int labelY = panelY + 8 + (panelHeight - (this.titleFont.getHeight() << 1) - (this.menuCanvas.getHeight() << 1)) / 2;
      int rightX = panelX + panelWidth - this.frameSprite3.frameWidthOf(0) / 2;
      int valueY = labelY + this.titleFont.getHeight() + 2;
      int textY = valueY + (this.menuCanvas.getHeight() << 1) + 2;
      int headerY = panelY + this.frameSprite3.frameHeightOf(0) + 3;
      // The subtraction binds before the shift, so this centres the progress sprite horizontally.
      int progressX = screenWidth - this.progressSprite.getWidth() >> 1;
      int progressY = panelY + panelHeight / 2 + 20;
      // The panel grows until the timer reaches 600.
      this.dialogTimer += frameDelta;
      if (this.dialogTimer > 600) {
         this.dialogTimer = 600;
      }

      // The open size is proportional to the timer: at 300 of 600 a 240-wide panel is 120 wide,
      // drawn from x = (240-120)>>1 = 60.
      int openWidth = panelWidth * this.dialogTimer / 600;
      int openHeight = panelHeight * this.dialogTimer / 600;
      this.drawFrame(Util.screenWidth() - openWidth >> 1, Util.screenHeight() - openHeight >> 1, openWidth, openHeight);
      // Text is drawn only once the panel is fully open, and only then are cursorX and cursorY
      // recorded for the selection marker.
      if (this.dialogTimer == 600) {
         if (this.introPlayed) {
            this.progressSprite.update(frameDelta);
            this.progressSprite.paint(graphics, progressX, progressY);
            if (this.fieldHeight > 700) {
               this.menuCanvas.drawString(graphics, this.menuSubtitle, screenWidth / 2, textY, 1);
               this.menuCanvas.drawString(graphics, this.homeLabel, screenWidth >> 1, textY + this.menuCanvas.getHeight() + 2, 1);
            }
         } else {
            this.menuCanvas.drawString(graphics, this.menuHint, screenWidth / 2, textY, 1);
            this.menuCanvas.drawString(graphics, this.backLabel, screenWidth >> 1, textY + this.menuCanvas.getHeight() + 2, 1);
         }

         this.menuCanvas.drawString(graphics, this.footerText, screenWidth >> 1, headerY, 1);
         this.titleFont.drawString(graphics, this.hintText, leftX, valueY, 0);
         this.titleFont.drawString(graphics, this.homeLabel, rightX - this.titleFont.stringWidth(this.homeLabel), valueY, 0);
         this.cursorY = textY + this.menuCanvas.getHeight() / 2 + 2;
         this.cursorX = panelX + 1 + this.frameSprite3.frameWidthOf(3) / 2;
      }
   }

   private void showMenu(String text, int widthIndex) {
      // Only one dialog exists at a time; the old one is disposed before the new one is built.
      this.releaseMenu();
      // Resetting the timer keeps handleKey from passing keys to the new dialog until it reaches
      // 600.
      this.dialogTimer = 0;
      this.dialog = new Menu();
      Menu menu = this.dialog;
      TextFont font = this.menuCanvas;
      // The same font serves all three text sizes, so every line in the dialog has one height.
      if (font != null) {
         menu.bigFont = font;
         menu.bigHeight = font.getHeight();
         menu.mediumFont = font;
         menu.mediumHeight = font.getHeight();
         menu.smallFont = font;
         menu.smallHeight = font.getHeight();
      }

      this.dialog.setDelays(1, 1, 3);
      this.dialog.setMode(2);
      this.dialog.draw(0, 1, text, (Sprite)null, 0);
      // widthIndex picks 80% of the screen width for 0, 3 and 4, and 90% for 1 and 2; other
      // indexes are out of the array's bounds.
      int[] widths = new int[]{(Util.screenWidth() << 3) / 10, Util.screenWidth() * 9 / 10, Util.screenWidth() * 9 / 10, (Util.screenWidth() << 3) / 10, (Util.screenWidth() << 3) / 10};
      int textHeight = this.dialog.layout(widths[widthIndex], Util.screenHeight() - (Util.lineHeight() << 1));
      int minHeight = this.menuCanvas.getHeight();
      int maxHeight = Util.screenHeight() - (Util.lineHeight() << 1);
      if (this.frameSprite3 != null) {
         this.frameSprite3.setFrame(0);
         minHeight = this.frameSprite3.getFrameHeight() << 1;
      }

      // The height is the text plus half the minimum, capped at the screen height less two lines
      // and then raised to the minimum, which wins if the two clash; text of 100 with a 20-pixel
      // frame gives 100 + 40/2 = 120.
      int height = textHeight + (minHeight >> 1);
      if (height > maxHeight) {
         height = maxHeight;
      }

      if (height < minHeight) {
         height = minHeight;
      }

      this.dialog.setBounds(widths[widthIndex], height, false);
      AppController.currentScreen.requestRepaint();
   }

   private void releaseMenu() {
      if (this.dialog != null) {
         this.dialog.dispose();
         this.dialog = null;
      }

   }

   private boolean drawFrame(int x, int y, int w, int h) {
      // Sets the menu-open flag even when nothing is drawn.
      AppController.menuOpen = true;
      ClipGraphics clip = Util.getClipGraphics();
      if (this.frameSprite3 != null) {
         this.frameSprite3.setFrame(6);
         int footHeight = this.frameSprite3.getFrameHeight();
         this.frameSprite3.setFrame(0);
         int headHeight = this.frameSprite3.getFrameHeight();
         // A frame smaller than two cap widths wide or two head heights tall is not drawn and
         // false is returned; with no frame sprite, true is returned without drawing.
         if (w >= this.frameSprite3.getFrameWidth() << 1 && h >= headHeight << 1) {
            this.drawFrameRow(clip, 0, x, y, w, this.frameSprite3.getFrameHeight());
            int bodyHeight = h - headHeight - footHeight;
            int bodyY = y + headHeight;
            this.frameSprite3.setFrame(3);
            int stepHeight = this.frameSprite3.getFrameHeight();

            // Body rows use the step height of frame 3, and the last row is cut short; a body 50
            // high with 20-pixel steps gives rows of 20, 20 and 10.
            for(int offset = 0; offset < bodyHeight; offset += stepHeight) {
               this.drawFrameRow(clip, 3, x, bodyY + offset, w, offset + stepHeight > bodyHeight ? bodyHeight - offset : stepHeight);
            }

            this.drawFrameRow(clip, 6, x, y + (bodyHeight + headHeight), w, footHeight);
            // Restores the full-screen clip that drawFrameRow narrowed.
            clip.setClip(0, 0, Util.screenWidth(), Util.screenHeight());
            return true;
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   private void drawFrameRow(ClipGraphics graphics, int frame, int x, int y, int w, int h) {
      // Each row uses three consecutive frames: frame for the left cap, frame+1 for the tiled
      // middle and frame+2 for the right cap.
      this.frameSprite3.setFrame(frame);
      int capWidth = this.frameSprite3.getFrameWidth();
      int middleWidth = w - (this.frameSprite3.getFrameWidth() << 1);
      graphics.setClip(x, y, w, h);
      this.frameSprite3.setPosition(x, y);
      this.frameSprite3.setFrame(frame + 2);
      this.frameSprite3.setPosition(x + w, y);
      x += capWidth;
      this.frameSprite3.setFrame(frame + 1);
      int tileWidth = this.frameSprite3.getFrameWidth();
      // The middle clip leaves out both caps, so the last tile is cut at the right cap's edge.
      graphics.setClip(x, y, middleWidth, h);

      // w is reused as the tile offset, going up by one tile width per step.
      for(w = 0; w < middleWidth; w += tileWidth) {
         this.frameSprite3.setPosition(x + w, y);
      }

   }

   public final void handleKey(int key, int type) {
      // Type 0 sets held bits and type 1 clears them; type 3 only stores the key in keyAction, and
      // other types change neither.
      if (type != 0 && type != 1) {
         if (type == 3) {
            this.keyAction = key;
         }
      } else {
         int normalizedKey = Util.normalizeKey(key);
         int mask = 0;
         switch(normalizedKey) {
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
               break;
            default:
               break;
         }

         if (type == 0) {
            this.keyMask |= mask;
            if (key == 49 && GameState.playing) {
               score += 1000;
            }

            // Spawns an item only during play, outside mode 3 and end states, and while
            // anyModeActive is false; the top-band tap count is reset too.
            if (key == 48 && GameState.playing && this.mode != 3 && !cheatMode && !this.exiting && !this.cancelled && !anyModeActive()) {
               this.cornerTapCount = 0;
               this.spawnNextItem();
            }

            if (key == 51 && GameState.playing) {
               bombArmed = true;
            }

            // In mode 3 the select key goes straight to state 23 and the key is not passed on.
            if ((key == 53 || mask == 16) && this.mode == 3) {
               GameState.setState(23);
               this.lastCursorPos = 0;
               return;
            }

            // In the end and failure states select becomes action 1 in place of reaching the
            // dialog or the world.
            if ((key == 53 || mask == 16) && (failed || cheatMode || this.exiting || this.cancelled || finishRequested)) {
               this.keyAction = 1;
               return;
            }
         } else {
            this.keyMask &= ~mask;
         }
      }

      // While a dialog is still opening, keys reach neither it nor the game world.
      if (this.dialog != null) {
         if (this.dialogTimer == 600) {
            this.dialog.handleKey(key, type);
            return;
         }
      } else {
         gameWorld.handleKey(key, type);
      }

      if (capSmall && cheatMode) {
         GameState.inputHandler.onKey(key, type);
      }

   }

   public final void handlePointer(int x, int y, int action) {
      // Only action 0 is handled; every other action is ignored.
      if (action == 0) {
         // The top band is the upper quarter of the screen, less a sixth of the width at each
         // side; on 240x320 that is y from 1 to 79 and x from 41 to 199.
         if (GameState.playing && this.mode != 3 && !cheatMode && !this.exiting && !this.cancelled && y > 0 && y < Util.screenHeight() / 4 && !anyModeActive() && x > Util.screenWidth() / 6 && x < Util.screenWidth() - Util.screenWidth() / 6) {
            ++this.cornerTapCount;
            if (this.cornerTapCount >= 2) {
               this.cornerTapCount = 0;
               this.spawnNextItem();
            }
         }

         if (GameState.playing) {
            if (y > screenHeight - this.focusSprite.getHeight() && y < Util.screenHeight() && x > 0 && x < Util.screenWidth() / 6) {
               ++this.bonusCounter;
               if (this.bonusCounter >= this.bonusThreshold) {
                  this.bonusCounter = 0;
                  score += 1000;
               }
            }

            // The player position is shifted right by 8 to compare it with the tap, and the box is
            // the first world sprite centred on that point and scrolled by scrollY.
            if (y > (Difficulty.posY >> 8) - this.scrollY - gameWorld.sprites[0].getHeight() / 2 && y < (Difficulty.posY >> 8) - this.scrollY - gameWorld.sprites[0].getHeight() / 2 + gameWorld.sprites[0].getHeight() && x > (Difficulty.posX >> 8) - gameWorld.sprites[0].getWidth() / 2 && x < (Difficulty.posX >> 8) - gameWorld.sprites[0].getWidth() / 2 + gameWorld.sprites[0].getWidth()) {
               ++this.fadeDelay;
               // Taps on the player count up to fadeStep, and the bomb is armed only if it is not
               // armed already.
               if (this.fadeDelay >= this.fadeStep && !bombArmed) {
                  bombArmed = true;
                  this.fadeDelay = 0;
               }
            }
         }

         if (capSmall && cheatMode) {
            GameState.inputHandler.onPointer(x, y, action);
         }

         if (finishRequested && y >= GameState.inputHandler.cursorY && y <= GameState.inputHandler.cursorY + this.buttonSprites[0].getWidth() && x >= GameState.inputHandler.cursorX && x <= GameState.inputHandler.cursorX + this.buttonSprites[0].getHeight()) {
            GameMenu.inTransition = true;
         }

         // Whenever cheatMode is set, handlePointer returns here, so none of the checks below run.
         if (cheatMode) {
            if (failed && doubleScore) {
               if (y >= GameState.inputHandler.cursorY && y <= GameState.inputHandler.cursorY + this.buttonSprites[0].getWidth() && x >= GameState.inputHandler.cursorX && x <= GameState.inputHandler.cursorX + this.buttonSprites[0].getHeight()) {
                  GameMenu.inTransition = true;
                  return;
               }
            } else if (failed) {
               if (y >= GameState.inputHandler.cursorY && y <= GameState.inputHandler.cursorY + this.buttonSprites[0].getWidth() && x >= GameState.inputHandler.cursorX && x <= GameState.inputHandler.cursorX + this.buttonSprites[0].getHeight()) {
                  GameMenu.inTransition = true;
                  return;
               }
            } else if (doubleScore && cheatMode) {
               if (y >= GameState.inputHandler.cursorY && y <= GameState.inputHandler.cursorY + this.buttonSprites[0].getWidth() && x >= GameState.inputHandler.cursorX && x <= GameState.inputHandler.cursorX + this.buttonSprites[0].getHeight()) {
                  GameMenu.inTransition = true;
                  return;
               }
            } else if (capSmall && cheatMode && y >= GameState.inputHandler.cursorY && y <= GameState.inputHandler.cursorY + this.buttonSprites[0].getWidth() && x >= GameState.inputHandler.cursorX && x <= GameState.inputHandler.cursorX + this.buttonSprites[0].getHeight()) {
               GameMenu.inTransition = true;
            }

            return;
         }

         // In mode 3 during play only taps below the top quarter and within the middle two-thirds
         // go on to state 23; outside play any tap does.
         if (this.mode == 3) {
            if (GameState.playing) {
               if (y > Util.screenHeight() / 4 && y < Util.screenHeight() && x > Util.screenWidth() / 6 && x < Util.screenWidth() - Util.screenWidth() / 6) {
                  if (!GameState.started) {
                     GameState.started = true;
                     this.exiting = true;
                     this.dialogTimer = 0;
                  }

                  GameState.setState(23);
                  this.lastCursorPos = 0;
                  return;
               }
            } else {
               if (!GameState.started) {
                  GameState.started = true;
                  this.exiting = true;
                  this.dialogTimer = 0;
               }

               GameState.setState(23);
               this.lastCursorPos = 0;
            }

            return;
         }

         // While exiting or cancelled, only the button is live, and it is shown with frame 0.
         if (this.exiting || this.cancelled) {
            if (y >= this.bottomMargin && y <= this.bottomMargin + this.buttonSprites[0].getWidth() && x >= this.buttonLeft && x <= this.buttonLeft + this.buttonSprites[0].getHeight()) {
               this.buttonPressed = true;
               this.buttonSprites[1].setFrame(0);
            }

            return;
         }

         // Places the banner's hit box near the bottom-right corner, partly off the screen by a
         // sixth of its width and an eighth of its height.
         this.gapX = screenWidth - this.bannerSprite.getWidth() + this.bannerSprite.getWidth() / 6;
         this.gapY = screenHeight - this.bannerSprite.getHeight() + this.bannerSprite.getHeight() / 8;
         if (this.dialog == null && y >= this.gapY && y <= this.gapY + this.bannerSprite.getHeight() && x >= this.gapX && x <= this.gapX + this.bannerSprite.getWidth()) {
            this.keyAction = 9;
            return;
         }

         if (this.dialog != null) {
            this.dialog.handlePointer(x, y, action);
         }

         // The world gets the tap only when Difficulty reports state 0.
         if (gameWorld != null && Difficulty.getState() == 0) {
            gameWorld.onPointer(action);
         }
      }

   }

   public final void endGame() {
      // Pending actions and held bits are cleared so no input carries over into the end state.
      this.resetInput();
      gameWorld.clear();
      this.finished = true;
      GameState.setState(23);
      // Restarting the timer makes the result panel open again from zero size.
      this.dialogTimer = 0;
      AppController.currentScreen.requestRepaint();
   }

   /**
    * Marks the level finished without changing the game state; the first call also sets started
    * and exiting.
    */
   public final void finishLevel() {
      this.finished = true;
      if (!GameState.started) {
         GameState.started = true;
         this.exiting = true;
      }

      this.lastCursorPos = 3;
   }

   private void resetInput() {
      this.keyAction = -1;
      this.keyMask = 0;
   }

   private void updateState() {
      Util.flush();
      switch(this.mode) {
         case 0:
            return;
         case 2:
            // Mode 2 needs an open dialog, because the dialog's flags are used here with no null
            // check.
            this.dialog.flags[0] = 1;
            this.dialog.refresh();
            break;
         default:
            break;
      }

   }

   // Approximates the length of the vector (dx, dy) without a square root.
   public static final int approxDistance(int dx, int dy) {
      // Both parts are made non-negative, and the larger one is then taken as the major part.
      if (0 > dx) {
         dx = -dx;
      }

      if (0 > dy) {
         dy = -dy;
      }

      int minor;
      if (dx < dy) {
         minor = dx;
         dx = dy;
      } else {
         minor = dy;
      }

      // This works out to (248 major + 96 minor) / 256, about 0.97 major + 0.375 minor, since the
      // shift applies to the whole sum; dx = 3, dy = 4 gives (992 + 288) >> 8 = 5.
      return (dx << 8) - (dx << 3) + (minor << 7) - (minor << 5) >> 8;
   }

   public static int distanceBetween(int x1, int y1, int x2, int y2) {
      // Gives the exact distance through an integer square root, so the sum of the squared
      // differences must fit in an int.
      return MathUtil.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
   }

   public static boolean anyModeActive() {
      // Not the exact opposite of noModeActive: this checks alarmShown, boostActive and bombMode,
      // which noModeActive leaves out.
      return alertActive || bossActive2 || alarmShown || capHazards || boostActive || capAliens || bombMode || autoFire || capPickups || canContinue || frozen;
   }

   public static boolean noModeActive() {
      // Checks blinking2, which anyModeActive does not, and ignores alarmShown, boostActive and
      // bombMode.
      return !alertActive && !capHazards && !capAliens && !frozen && !bossActive2 && !blinking2 && !autoFire && !capPickups && !canContinue;
   }
}
