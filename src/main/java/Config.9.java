/*
 * Draws one frame of the game through paint(), and advances the game while it draws. Every call
 * clears the surface to black. Static flags then pick a full-screen state: the finish text screen,
 * one of four panels while cheatMode is set, a loading screen in mode 3, or a centred dialog that
 * grows over time. With none of these, it draws the scene: background layers, a rising line,
 * scrolling wall rows with obstacles, objects, effects, the player and the HUD. Timers advance by
 * frameDelta, and collisions set gameOver, running and hitObstacle, so paint must run exactly once
 * per frame with frameDelta already set.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Config {
public int mode;
    public static boolean gameOver;
    public static boolean hitObstacle;
    public static boolean soundEnabled;
    public static boolean finishRequested;
    public static boolean cheatMode;
    public static boolean failed;
    public static boolean alarmShown;
    public static boolean capBullets;
    public static boolean capSmall;
    public static boolean shieldActive;
    public static boolean slowActive;
    public static boolean dashActive;
    public static boolean jumpActive;
    public static boolean freezeActive;
    public static boolean ghostActive;
    public static boolean boostActive;
    public static boolean magnetActive;
    public static boolean bonusActive;
    public static boolean reviveActive;
    public static boolean stunned;
    public static boolean tutorialShown;
    public static boolean flyActive;
    public static boolean running;
    public static boolean invincible;
    public static int level;
    private Menu dialog;
    /**
     * Grows from 0 to 600, adding frameDelta each frame and stopping at 600. Panels scale their
     * size by dialogTimer/600, and panel text and soft keys appear only when it equals 600.
     */
    private int dialogTimer;
    private static Vector activeSprites = new Vector();
    private static Vector actors = new Vector();
    private static Vector effects = new Vector();
    private int frameCount;
    private int frameTicks;
    public int scrollY;
    private int boardWidth;
    private int boardHeight;
    /**
     * Height of one wall row in pixels. It is the stride of every row loop and the divisor that
     * turns a row's y into a row index, so it must not be zero.
     */
    private static int comboCount;
    public static int bestScore;
    public static int screenWidth;
    public static int screenHeight;
    private TextFont currentScreen;
    private TextFont menuCanvas;
    private TextFont hudCanvas;
    private String hintText;
    private String[] menuItems;
    private String[] creditLines;
    private Sprite bannerSprite;
    /**
     * Index 0 is the normal button image and index 1 the pressed one, chosen by buttonPressed.
     */
    private Sprite[] buttonSprites = new Sprite[2];
    private boolean buttonPressed;
    static Difficulty gameWorld;
    private int lineSpacing;
    private int leftMargin;
    private int rightMargin;
    private int buttonX;
    private int bottomMargin;
    private int fontHeight;
    private String[] helpLines;
    private static String labelTexts;
    private Sprite cursorSprite;
    private int barX;
    private int barY;
    private int effectX;
    private int effectY;
    private static int hudOffset;
    private Sprite[] effectSprites = new Sprite[4];
    private Sprite[] enemySprites = new Sprite[4];
    private Sprite cursorSprite2;
    private Sprite[] backgroundLayers = new Sprite[3];
    private Sprite coinSprite = null;
    private Sprite bossSprite = null;
    private int backgroundOffset;
    private int horizonY;
    /**
     * Base x of the right-hand wall column is boardHeight minus bestScore, and obstacle x
     * positions are derived from the same pair.
     */
    private Frame2[] effects2 = new Frame2[3];
    private Frame2 exitFrame;
    public static int baseOffset;
    public static int comboCount2;
    static boolean cheatEnabled;
    public int flashTimer2 = 0;
    public boolean highScoreBeaten;
    /**
     * Compared against 50 to decide whether obstacles, random variants and exit spawns may appear,
     * and shown as the HUD number once the intro count ends.
     */
    private static int cameraY;
    private boolean blinking = false;
    private static int achievementStepA = 0;
    private static int achievementStepB = 0;
    public static int fadeLevel = 0;
    public static boolean canFinish = false;
    public static boolean isBlinking = false;
    public static boolean isGlowing = false;
    public static boolean isPulsing = false;
    public static int shakeX = 0;
    public static int shakeY = 0;
    public static int currentIndex = 0;
    public static int frameDelta;
    private static boolean isSkipping = false;
    /**
     * Exit frames are spawned only while this exceeds 1000.
     */
    private int timeLimit = 3000;
    private int canvasWidth = Util.getScreenWidth();
    private int canvasHeight = Util.getScreenHeight();
    private Graphics graphics;
    /**
     * The label, the finish hint and the glow hint are drawn only while this exceeds 700; it
     * starts at 701.
     */
    private int fieldHeight = 701;
    private int gapX;
    private int gapY;
    private int gapWidth;
    private int baseY;
    /**
     * Screen y of the rising line. Each step of 1 toward gapWidth waits until flashTimer has
     * gathered 100 units of frameDelta.
     */
    public static int currentY;
    public static int cooldown;
    public static boolean bonusLocked2;
    private static boolean isAdvancing = false;
    /**
     * Holds the last currentY of a running game, so that currentY can be restored to it after an
     * obstacle hit.
     */
    private static int advanceTimer = 0;
    private static int flashTimer = 0;
    private static int introFrame;
    private Sprite focusSprite;
    /**
     * Indexed by comboCount2, so comboCount2 has to stay between 0 and 8.
     */
    public static Sprite[] fontSprites = new Sprite[9];
    private boolean achievementPending;
    /**
     * -1 marks an expired timer that no longer accumulates.
     */
    private int achievementTimer;
    private Sprite frameSprite2;
    private Sprite borderSprite;
    /**
     * Number of collision rectangles tested on the left obstacle, either 1 or 2 depending on the
     * chosen variant; pulseStep does the same for the right obstacle.
     */
    private int leftCount;
    private int pulseStep;
    /**
     * Screen y of the current left and right obstacles, kept static between frames.
     */
    private static int leftY;
    private static int rightY;
    /**
     * True while the left obstacle's one-shot animation is still playing. isSaving plays the same
     * role for the right obstacle. Neither obstacle blocks its area until its flag is cleared.
     */
    private static boolean isPauseQueued = false;
    private static boolean isSaving = false;
    public static boolean isLoaded = false;
    private int hintX;
    private int hintY;
    private Sprite frameSprite3;
    private boolean exiting;
    private boolean cancelled2;
    /**
     * The first Graphics passed in is cached; every draw below still uses the current g.
     */
    public final void paint(Graphics g) {
        if (this.graphics == null) {
            this.graphics = g;
        }
        Surface surface = Util.getSurface();
        // Clears the whole canvas to black through the shared surface before any layer is drawn.
        surface.begin();
        surface.setColor(0);
        surface.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        // Draws the finish text screen with the soft keys at the bottom-left, 2 pixels above the
        // bottom edge. It does not return, and the scene below is skipped because finishRequested
        // is part of its guard.
        if (finishRequested) {
            GameState.paintTextScreen(g, this.menuItems);
            Util.prepareDraw();
            GameState.softKeys.paint(g, 2, Util.getScreenHeight() - GameState.softKeys.sprites[0].getHeight() - 2);
        }
        // The four branches are checked in order, so failed together with alarmShown wins over
        // failed alone, and alarmShown wins over capSmall. With cheatMode set, no branch matching
        // leaves only the black fill.
        if (cheatMode) {
            g.setColor(0);
            g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            if (failed && alarmShown) {
                paintResultPanel(g);
                // Soft keys appear only once the result panel has fully grown, that is, when
                // dialogTimer reaches 600.
                if (this.dialogTimer == 600) {
                    Util.prepareDraw();
                    GameState.softKeys.paint(g, this.hintX, this.hintY);
                }
            } else if (failed) {
                paintResultPanel(g);
                if (this.dialogTimer == 600) {
                    Util.prepareDraw();
                    // This places the soft keys 20 pixels from the left and 72 pixels plus a
                    // button's height above the bottom edge.
                    GameState.softKeys.paint(g, 20, screenHeight - this.buttonSprites[0].getHeight() - 2 - 70);
                }
            } else if (alarmShown) {
                GameState.softKeys.paintBackground(g);
                Util.prepareDraw();
                GameState.softKeys.paint(g, GameState.softKeys.x, GameState.softKeys.y);
            } else if (capSmall) {
                GameState.softKeys.paintBackground(g);
                GameState.softKeys.paintForeground(g);
                Util.prepareDraw();
                GameState.softKeys.paint(g, 0, Util.getScreenHeight() - this.buttonSprites[0].getWidth());
            }
        }
        // The scene is drawn only when no overlay state is active. capBullets blocks it here too,
        // even though no branch above draws anything for it.
        if (!failed && !cheatMode && !capBullets && !finishRequested) {
            if (mode == 3) {
                Util.prepareDraw();
                GameState.paintLoadingScreen(g, this.currentScreen);
                // The label is drawn only while fieldHeight exceeds 700.
                if (this.fieldHeight > 700) {
                    this.menuCanvas.drawString(g, labelTexts, Util.getScreenWidth()>>1, GameState.titleY, 1);
                }
            } else if (this.dialog != null) {
                // The dialog scales linearly with dialogTimer. For example, a 200-pixel-wide
                // dialog at dialogTimer 300 gets dialogW 100, which on a 240-pixel canvas is
                // centred at x 70.
                int dialogW = (this.dialog.width * this.dialogTimer) / 600;
                int dialogH = (this.dialog.height * this.dialogTimer) / 600;
                int dialogX = (canvasWidth - dialogW) >> 1;
                int dialogY = (canvasHeight - dialogH) >> 1;
                drawFrame(dialogX, dialogY, dialogW, dialogH);
                if (this.dialogTimer == 600) {
                    // The two soft-key slots are set on every frame before layout(), so that the
                    // layout uses them when the full-size dialog is drawn.
                    this.dialog.keys[0] = 2;
                    this.dialog.keys[1] = 7;
                    this.dialog.layout();
                    this.dialog.paint(g, dialogX, dialogY);
                }
            } else {
                // Layer 0 is fixed, layer 1 is shifted by backgroundOffset, and layer 2 follows
                // the scroll at 1/1024 of the distance. For example, boardWidth 10240 and scrollY
                // 0 give (10240/4)>>8 = 10 pixels added to horizonY.
                this.backgroundLayers[0].paint(g, 0, 0);
                this.backgroundLayers[1].paint(g, 0, this.backgroundOffset);
                int horizon = this.horizonY + ((this.boardWidth - this.scrollY) / 4 >> 8);
                this.backgroundLayers[2].paint(g, 0, horizon);
                // Stage type 2 moves the rising line here, before the walls, and draws it with
                // bossSprite. The same line is updated again further down, using the same
                // flashTimer.
                if (GameState.stageType == 2) {
                    if (!bonusLocked2) {
                        if (!gameOver) {
                            g.setColor(16777215);
                            if (currentY < this.gapWidth) {
                                // Moves the line one pixel toward gapWidth per 100 units of
                                // accumulated frameDelta. The timer resets after each step, so 250
                                // units spread over several frames give two steps.
                                if ((flashTimer += frameDelta) >= 100) {
                                    currentY++;
                                    flashTimer = 0;
                                }
                            } else if (currentY > this.gapWidth && (flashTimer += frameDelta) >= 100) {
                                currentY--;
                                flashTimer = 0;
                            }
                            advanceTimer = currentY;
                            // When the line reaches the level of baseOffset minus the player
                            // sprite's height, the run ends.
                            if (currentY <= baseOffset - gameWorld.sprites[0].getHeight()) {
                                gameOver = true;
                                running = false;
                            }
                        } else if (hitObstacle) {
                            currentY = advanceTimer;
                        }
                        if (!bonusLocked2 && this.bossSprite != null) {
                            this.bossSprite.paint(g, 0, currentY);
                        }
                        // On this stage isAdvancing is cleared before the lower block sets it from
                        // atBottom.
                        isAdvancing = false;
                    }
                }
                // Only type 8 actors that are visible are drawn here, beneath the wall rows.
                for (int i = 0; i < actors.size(); i++) {
                    Actor actor = (Actor) actors.elementAt(i);
                    if (actor.type == 8 && actor.visible) {
                        actor.paint(g);
                    }
                }
                // topmost row on screen, aligned to the row height
                int firstRow = this.scrollY / comboCount * comboCount + screenHeight + comboCount;
                if (GameState.stageType != 0 && GameState.stageType != 2) {
                    if (GameState.stageType == 3) {
                        for (int rowY = firstRow; rowY > this.scrollY - screenHeight; rowY -= comboCount) {
                            if (rowY - this.scrollY > -comboCount && rowY - this.scrollY < screenHeight + comboCount) {
                                // The row index counts rows from boardWidth, so it stays the same
                                // for a given wall row as the view scrolls. For example,
                                // boardWidth 4000, rowY 1200 and comboCount 40 give row 70. Since
                                // 70 % 7 is 0, the left tile uses effectSprites[2], and since 70 %
                                // 11 is 4, the right tile uses effectSprites[1].
                                int row = (this.boardWidth - rowY) / comboCount;
                                if (row % 7 == 0) {
                                    this.effectSprites[2].paint(g, 0, rowY - this.scrollY);
                                } else {
                                    this.effectSprites[0].paint(g, 0, rowY - this.scrollY);
                                }
                                if (row % 11 == 0) {
                                    this.effectSprites[3].paint(g, this.boardHeight - bestScore, rowY - this.scrollY);
                                } else {
                                    this.effectSprites[1].paint(g, this.boardHeight - bestScore, rowY - this.scrollY);
                                }
                            }
                        }
                    } else {
                        // Stage types 1 and others besides 0, 2 and 3 place an animated obstacle
                        // on the left every 21st row and on the right every 19th row. hit collects
                        // the outcome of the overlap tests.
                        boolean hit = false;
                        // A new left obstacle is chosen only after the previous one has been
                        // dropped. On stage 1, once cameraY passes 50, randomInt(1, 3) picks the
                        // variant. Variants 2 and 3 both give two collision rectangles and
                        // enemySprites[2], while variant 1 gives one rectangle and
                        // enemySprites[0].
                        if (this.frameSprite2 == null) {
                            int variant;
                            if (GameState.stageType == 1) {
                                if (cameraY > 50) {
                                    variant = randomInt(1, 3);
                                } else {
                                    variant = 1;
                                }
                            } else {
                                variant = 1;
                            }
                            switch (variant) {
                                case 1:
                                    this.leftCount = 1;
                                    this.frameSprite2 = this.enemySprites[0];
                                    break;
                                case 2:
                                    this.leftCount = 2;
                                    this.frameSprite2 = this.enemySprites[2];
                                    break;
                                case 3:
                                    this.leftCount = 2;
                                    this.frameSprite2 = this.enemySprites[2];
                                    break;
                                default:
                                    break;
                            }
                            // Queues the obstacle's entry animation to play once it comes into
                            // view, starting from frame 1.
                            isPauseQueued = true;
                            this.frameSprite2.setFrame(1);
                        }
                        // The right obstacle is chosen the same way, with enemySprites[1] for one
                        // rectangle or enemySprites[3] for two.
                        if (this.borderSprite == null) {
                            int variant;
                            if (GameState.stageType == 1) {
                                if (cameraY > 50) {
                                    variant = randomInt(1, 3);
                                } else {
                                    variant = 1;
                                }
                            } else {
                                variant = 1;
                            }
                            switch (variant) {
                                case 1:
                                    this.pulseStep = 1;
                                    this.borderSprite = this.enemySprites[1];
                                    break;
                                case 2:
                                    this.pulseStep = 2;
                                    this.borderSprite = this.enemySprites[3];
                                    break;
                                case 3:
                                    this.pulseStep = 2;
                                    this.borderSprite = this.enemySprites[3];
                                    break;
                                default:
                                    break;
                            }
                            isSaving = true;
                            this.borderSprite.setFrame(1);
                        }
                        int visibleLimit;
                        // On stage 1, while the line sat at the bottom band last frame
                        // (isAdvancing), rows are only drawn above the line's y (currentY).
                        if (GameState.stageType == 1) {
                            if (isAdvancing) {
                                visibleLimit = currentY;
                            } else {
                                visibleLimit = screenHeight + comboCount;
                            }
                        } else {
                            visibleLimit = screenHeight + comboCount;
                        }
                        // isLoaded is rebuilt on every frame. It is true when any drawn row is a
                        // multiple of 21 or of 19.
                        isLoaded = false;
                        for (int rowY = firstRow; rowY > this.scrollY - screenHeight; rowY -= comboCount) {
                            if (rowY - this.scrollY > -comboCount && rowY - this.scrollY < visibleLimit) {
                                int row = (this.boardWidth - rowY) / comboCount;
                                if (row % 21 == 0 || row % 19 == 0) {
                                    isLoaded = true;
                                }
                                // Exit frames spawn only for obstacle rows still above the top of
                                // the screen: on the left at x = 2*bestScore and on the right at x
                                // = screenWidth - 2*bestScore. A row divisible by both 21 and 19,
                                // such as 399, gets neither an exit frame nor an obstacle.
                                if (row % 21 == 0 && row % 19 != 0 && rowY - this.scrollY < 0 && cameraY > 50 && this.timeLimit > 1000) {
                                    this.exitFrame.spawn(bestScore << 1, this.exitFrame.getHeight() << 1, 0);
                                }
                                if (row % 19 == 0 && row % 21 != 0 && rowY - this.scrollY < 0 && cameraY > 50 && this.timeLimit > 1000) {
                                    this.exitFrame.spawn(screenWidth - (bestScore << 1), this.exitFrame.getHeight() << 1, 0);
                                }
                                // left-hand obstacle every 21st row
                                if (row % 21 == 0 && this.frameSprite2 != null && row % 19 != 0 && cameraY > 50) {
                                    // The entry animation advances only while the obstacle is no
                                    // more than half its height above the top of the screen and
                                    // still above the bottom. When it finishes, the sprite rests
                                    // on frame 0 and isPauseQueued is cleared.
                                    if ((leftY = rowY - this.scrollY) > -this.frameSprite2.getHeight() / 2 && isPauseQueued && leftY < screenHeight) {
                                        // highScoreBeaten is set once, when the obstacle's row
                                        // first reaches the screen, and restarts flashTimer2 at 0.
                                        if (!this.highScoreBeaten && leftY + comboCount > 0) {
                                            this.highScoreBeaten = true;
                                            this.flashTimer2 = 0;
                                        }
                                        this.frameSprite2.update(frameDelta);
                                        if (this.frameSprite2.isDone()) {
                                            this.frameSprite2.setFrame(0);
                                            isPauseQueued = false;
                                        }
                                    }
                                    // The marked band is 1.5 rows tall and centred on the
                                    // obstacle's row. For example, comboCount 40 gives a band from
                                    // leftY-20 that is 60 pixels high, covering the right half of
                                    // the screen.
                                    markRegion(screenWidth / 2, leftY - comboCount / 2, screenWidth / 2, comboCount + comboCount / 2);
                                    this.frameSprite2.paint(g, 0, rowY - this.scrollY);
                                    for (int part = 0; part < this.leftCount; part++) {
                                        // The overlap test is skipped while any movement or
                                        // protection flag is set, so in that case hit keeps its
                                        // previous value. The player box is sprites[2]'s first
                                        // rectangle, aligned to the bottom of the sprite, at the
                                        // player's fixed-point position shifted down by 8 bits and
                                        // converted to screen space by subtracting scrollY.
                                        if (!invincible && !shieldActive && !ghostActive && !flyActive && !boostActive && !dashActive && !jumpActive) {
                                            hit = overlaps((Difficulty.posX >> 8) - gameWorld.sprites[2].getWidth() / 2,
                                                    (Difficulty.y >> 8) - gameWorld.sprites[2].getHeight() / 2 - this.scrollY
                                                    + (gameWorld.sprites[2].getHeight() - gameWorld.sprites[2].getRect(0).height),
                                                    gameWorld.sprites[2].getRect(0).width, gameWorld.sprites[2].getRect(0).height,
                                                    this.frameSprite2.getRect(part).x, rowY - this.scrollY + this.frameSprite2.getRect(part).y,
                                                    this.frameSprite2.getRect(part).width, this.frameSprite2.getRect(part).height);
                                        }
                                        // isInvulnerable() can still cancel a detected overlap.
                                        if (hit && isInvulnerable()) {
                                            hit = false;
                                        }
                                        // The obstacle's area is blocked only after its entry
                                        // animation has finished.
                                        if (!isPauseQueued) {
                                            blockArea(0, rowY - this.scrollY + this.frameSprite2.getRect(part).y,
                                                    this.frameSprite2.getRect(part).width, this.frameSprite2.getRect(part).height);
                                        }
                                        // A hit ends the run and puts Difficulty into state 3. In
                                        // that state the HUD section further down is skipped.
                                        if (hit) {
                                            gameOver = true;
                                            running = false;
                                            hitObstacle = true;
                                            Difficulty.setState(3);
                                            currentIndex = 0;
                                        }
                                        // Once the row has scrolled below the screen, the sprite
                                        // reference is dropped, so the next frame picks a fresh
                                        // variant.
                                        if (rowY - this.scrollY > screenHeight && this.frameSprite2 != null) {
                                            this.frameSprite2 = null;
                                            break;
                                        }
                                    }
                                } else {
                                    // Rows without an obstacle get the plain left wall tile on
                                    // frame 0.
                                    this.effectSprites[0].setFrame(0);
                                    this.effectSprites[0].paint(g, 0, rowY - this.scrollY);
                                }
                                // right-hand obstacle every 19th row
                                if (row % 19 == 0 && this.borderSprite != null && row % 21 != 0 && cameraY > 50) {
                                    // Unlike the left side, the right side advances its animation
                                    // before the highScoreBeaten check, and that check is skipped
                                    // while isInvulnerable() is true.
                                    if ((rightY = rowY - this.scrollY) > -this.borderSprite.getHeight() / 2 && isSaving && rightY < screenHeight) {
                                        this.borderSprite.update(frameDelta);
                                        if (!this.highScoreBeaten && !isInvulnerable() && rightY + comboCount > 0) {
                                            this.highScoreBeaten = true;
                                            this.flashTimer2 = 0;
                                        }
                                        if (this.borderSprite.isDone()) {
                                            this.borderSprite.setFrame(0);
                                            isSaving = false;
                                        }
                                    }
                                    // Marks the same 1.5-row band as on the left, but on the left
                                    // half of the screen.
                                    markRegion(0, rightY - comboCount / 2, screenWidth / 2, comboCount + comboCount / 2);
                                    this.borderSprite.paint(g, this.boardHeight - bestScore, rowY - this.scrollY);
                                    for (int part = 0; part < this.pulseStep; part++) {
                                        if (!invincible && !shieldActive && !ghostActive && !flyActive && !boostActive && !dashActive && !jumpActive) {
                                            // For the right side, the player box uses sprites[3]'s
                                            // first rectangle aligned to the bottom-right of the
                                            // sprite. The obstacle box is centred horizontally on
                                            // the right wall's base x.
                                            hit = overlaps((Difficulty.posX >> 8) - gameWorld.sprites[3].getWidth() / 2
                                                    + (gameWorld.sprites[3].getWidth() - gameWorld.sprites[3].getRect(0).width),
                                                    (Difficulty.y >> 8) - gameWorld.sprites[3].getHeight() / 2 - this.scrollY
                                                    + (gameWorld.sprites[3].getHeight() - gameWorld.sprites[3].getRect(0).height),
                                                    gameWorld.sprites[3].getRect(0).width, gameWorld.sprites[3].getRect(0).height,
                                                    this.boardHeight - bestScore - this.borderSprite.getRect(part).width / 2,
                                                    rowY - this.scrollY + this.borderSprite.getRect(part).y,
                                                    this.borderSprite.getRect(part).width, this.borderSprite.getRect(part).height);
                                        }
                                        if (hit && isInvulnerable()) {
                                            hit = false;
                                        }
                                        if (!isSaving) {
                                            blockArea(this.boardHeight - bestScore, rowY - this.scrollY + this.borderSprite.getRect(part).y,
                                                    this.borderSprite.getRect(part).width, this.borderSprite.getRect(part).height);
                                        }
                                        if (hit) {
                                            gameOver = true;
                                            running = false;
                                            hitObstacle = true;
                                            Difficulty.setState(3);
                                            currentIndex = 0;
                                        }
                                        if (rowY - this.scrollY > screenHeight && this.borderSprite != null) {
                                            this.borderSprite = null;
                                            break;
                                        }
                                    }
                                } else {
                                    this.effectSprites[1].setFrame(0);
                                    this.effectSprites[1].paint(g, this.boardHeight - bestScore, rowY - this.scrollY);
                                }
                            }
                        }
                    }
                } else {
                    // Stage types 0 and 2 draw only the plain wall tiles on both sides.
                    for (int rowY = firstRow; rowY > this.scrollY - screenHeight; rowY -= comboCount) {
                        if (rowY - this.scrollY > -comboCount && rowY - this.scrollY < screenHeight + comboCount) {
                            this.effectSprites[0].paint(g, 0, rowY - this.scrollY);
                            this.effectSprites[1].paint(g, this.boardHeight - bestScore, rowY - this.scrollY);
                        }
                    }
                }
                // Null entries are skipped. Each object is drawn only if its box, sized frameCount
                // by frameTicks, overlaps the screen rectangle extended by the object's margin
                // above the top.
                for (int i = 0; i < activeSprites.size(); i++) {
                    GameObject obj = (GameObject) activeSprites.elementAt(i);
                    if (obj != null) {
                        int objX;
                        // kind 2 keeps its x in 8.8 fixed point
                        if (obj.kind == 2) {
                            objX = obj.x >> 8;
                        } else {
                            objX = obj.x;
                        }
                        int objY = obj.y;
                        int offsetX = obj.offsetX;
                        int offsetY = obj.offsetY;
                        int screenY = objY - this.scrollY;
                        int margin = obj.margin;
                        if (overlaps(0, -margin, screenWidth, screenHeight + margin, objX + offsetX, screenY + offsetY, this.frameCount, this.frameTicks)) {
                            // The first frame an object is visible marks it seen. If it is then
                            // more than a fifth of the way down the screen, it is also flagged
                            // lowOnScreen. Kind 14 and subtype 44 are never marked.
                            if (!obj.seen && obj.kind != 14 && obj.subtype != 44) {
                                obj.seen = true;
                                if (obj.y - this.scrollY > screenHeight / 5) {
                                    obj.lowOnScreen = true;
                                }
                            }
                            obj.paint(g, 0, this.scrollY);
                            // A kind 14 object more than a fifth of the way down sets goalReached
                            // once. It also restarts dialogTimer and sets cancelled2, which opens
                            // the growing help panel drawn further down.
                            if (obj.kind == 14 && !GameState.goalReached && obj.y - this.scrollY > screenHeight / 5) {
                                GameState.goalReached = true;
                                this.dialogTimer = 0;
                                this.cancelled2 = true;
                            }
                        }
                    }
                }
                for (int i = 0; i < effects.size(); i++) {
                    Effect effect = (Effect) effects.elementAt(i);
                    // State 1 draws the effect at the player's position, converted from fixed
                    // point and from world space. State 2 draws a "+value" label using the owner's
                    // HUD font, raised by half the font's height. States 0, 3 and 4 draw the
                    // sprite at the effect's own x and y.
                    if (effect.state != 0 && effect.state != 3 && effect.state != 4) {
                        if (effect.state == 1) {
                            effect.sprite.paint(g, Difficulty.posX >> 8, (Difficulty.y >> 8) - effect.owner.scrollY);
                        } else if (effect.state == 2) {
                            Config owner = effect.owner;
                            String text = new StringBuffer().append("+").append(effect.value).toString();
                            owner.hudCanvas.drawString(g, text, effect.x, effect.y + (0 - owner.hudCanvas.getHeight()) / 2, 1);
                        }
                    } else {
                        effect.sprite.paint(g, effect.x, effect.y);
                    }
                }
                gameWorld.paint(g);
                paintEffects(g);
                // Moves the rising line toward a target picked from cooldown. Multiplying by 100
                // and dividing by 100 leaves percent equal to cooldown. Negative values are first
                // raised to 0, and values above 100 match no band, so gapWidth keeps its previous
                // value.
                if (!bonusLocked2) {
                    boolean atBottom = false;
                    if (!gameOver) {
                        if (cooldown < 0) {
                            cooldown = 0;
                        }
                        int percent = cooldown * 100 / 100;
                        // Each band of 10 lowers the target by one fewer hudOffset. For example,
                        // cooldown 35 gives baseY - 6*hudOffset, 90 to 100 gives baseY itself, and
                        // 0 to 9 puts the target at the game-over level and sets atBottom.
                        if (percent >= 0 && percent < 10) {
                            this.gapWidth = baseOffset - gameWorld.sprites[0].getHeight();
                            atBottom = true;
                        } else if (percent >= 10 && percent < 20) {
                            this.gapWidth = this.baseY - (hudOffset << 3);
                        } else if (percent >= 20 && percent < 30) {
                            this.gapWidth = this.baseY - hudOffset * 7;
                        } else if (percent >= 30 && percent < 40) {
                            this.gapWidth = this.baseY - hudOffset * 6;
                        } else if (percent >= 40 && percent < 50) {
                            this.gapWidth = this.baseY - hudOffset * 5;
                        } else if (percent >= 50 && percent < 60) {
                            this.gapWidth = this.baseY - (hudOffset << 2);
                        } else if (percent >= 60 && percent < 70) {
                            this.gapWidth = this.baseY - hudOffset * 3;
                        } else if (percent >= 70 && percent < 80) {
                            this.gapWidth = this.baseY - (hudOffset << 1);
                        } else if (percent >= 80 && percent < 90) {
                            this.gapWidth = this.baseY - hudOffset;
                        } else if (percent >= 90 && percent <= 100) {
                            this.gapWidth = this.baseY;
                        }
                        g.setColor(16777215);
                        if (currentY < this.gapWidth) {
                            if ((flashTimer += frameDelta) >= 100) {
                                currentY++;
                                flashTimer = 0;
                            }
                        } else if (currentY > this.gapWidth) {
                            flashTimer += frameDelta;
                            if (atBottom) {
                                currentY--;
                            } else if (flashTimer >= 100) {
                                currentY--;
                                flashTimer = 0;
                            }
                        }
                        advanceTimer = currentY;
                        if (currentY <= baseOffset - gameWorld.sprites[0].getHeight()) {
                            gameOver = true;
                            running = false;
                        }
                    } else if (hitObstacle) {
                        currentY = advanceTimer;
                    }
                    // Stage 1 draws the line with cursorSprite2 at both screen edges. Other stages
                    // use coinSprite if it exists.
                    if (GameState.stageType == 1) {
                        if (!bonusLocked2) {
                            this.cursorSprite2.paint(g, 0, currentY);
                            this.cursorSprite2.paint(g, screenWidth, currentY);
                        }
                    } else if (!bonusLocked2 && this.coinSprite != null) {
                        this.coinSprite.paint(g, 0, currentY);
                    }
                    // Passes this frame's atBottom to the next frame's row clipping on stage 1.
                    isAdvancing = atBottom;
                }
                // While isSkipping is set and timeLimit exceeds 1000, an exit frame spawns centred
                // at the bottom of the screen on every frame, unless the player is invulnerable.
                if (isSkipping && this.timeLimit > 1000 && !isInvulnerable()) {
                    this.exitFrame.spawn(screenWidth >> 1, screenHeight - this.exitFrame.getHeight(), 0);
                }
                // The HUD is skipped after a hit (Difficulty state 3) and while the exit panel is
                // open.
                if (Difficulty.getState() != 3) {
                    if (!this.exiting) {
                        // For its first 60 frames, while currentIndex is below 500, the HUD shows
                        // a counter from 0 to 59. After that it shows cameraY.
                        if (currentIndex < 500 && introFrame < 60) {
                            drawNumber(g, this.focusSprite, introFrame, this.effectX, this.effectY, 0);
                            introFrame++;
                        } else {
                            if (!this.cancelled2) {
                                // While blinking, the number shows when stepB is under 200, is
                                // hidden from 200 to 400, and stepB resets to 0 on the first frame
                                // above 400. For example, 150 shows it, 250 hides it, and 410
                                // resets it while staying hidden for that frame. After 3000 units
                                // the blinking stops.
                                if (this.blinking) {
                                    achievementStepA += frameDelta;
                                    achievementStepB += frameDelta;
                                    if (achievementStepA >= 3000) {
                                        achievementStepA = 0;
                                        this.blinking = false;
                                    } else if (achievementStepB >= 200) {
                                        if (achievementStepB > 400) {
                                            achievementStepB = 0;
                                        }
                                    } else {
                                        drawNumber(g, this.focusSprite, cameraY, this.effectX, this.effectY, 0);
                                    }
                                } else {
                                    drawNumber(g, this.focusSprite, cameraY, this.effectX, this.effectY, 0);
                                }
                            }
                            // The cursor bar is drawn only when no blocking state is active.
                            // Shield, ghost, magnet and fly are allowed once comboCount2 is above
                            // 0. Its frame and overlay sprite both come from comboCount2.
                            if (!gameOver && !cheatEnabled && !stunned && !dashActive && !boostActive && !reviveActive && !tutorialShown
                                    && !slowActive && !freezeActive && !bonusActive
                                    && (!shieldActive && !ghostActive && !magnetActive && !flyActive || comboCount2 > 0)) {
                                this.cursorSprite.setFrame(comboCount2);
                                this.cursorSprite.paint(g, this.barX, this.barY);
                                fontSprites[comboCount2].update(frameDelta);
                                fontSprites[comboCount2].paint(g, this.barX, this.barY);
                            }
                            // isBlinking clears once shakeX has gathered more than 5000 units.
                            // shakeX is not reset here. Text 56 is drawn under the bar only while
                            // canFinish is also set.
                            if (isBlinking && (shakeX += frameDelta) > 5000) {
                                isBlinking = false;
                            }
                            if (canFinish && isBlinking && this.fieldHeight > 700) {
                                this.currentScreen.drawString(g, Util.getText(56), screenWidth >> 1,
                                        this.barY + this.cursorSprite.getHeight() + (this.currentScreen.getHeight() << 1), 1);
                            }
                            // Works the same way with shakeY, isPulsing and isGlowing, for text
                            // 57.
                            if (isPulsing && (shakeY += frameDelta) > 5000) {
                                isPulsing = false;
                            }
                            if (isGlowing && isPulsing && this.fieldHeight > 700) {
                                this.currentScreen.drawString(g, Util.getText(57), screenWidth >> 1,
                                        this.barY + this.cursorSprite.getHeight() + (this.currentScreen.getHeight() << 1), 1);
                            }
                            // Text 69 is drawn on every frame while the achievement is pending,
                            // including the frame on which it expires after more than 5000 units.
                            if (this.achievementPending) {
                                if (this.achievementTimer != -1) {
                                    this.achievementTimer += frameDelta;
                                }
                                if (this.achievementTimer > 5000) {
                                    this.achievementTimer = -1;
                                    this.achievementPending = false;
                                }
                                this.hudCanvas.drawString(g, Util.getText(69), Util.getScreenWidth() >> 1, this.hudCanvas.getHeight() << 2, 1);
                            }
                        }
                    }
                }
                // Stage type 3 draws and advances the overlay only while the run is going.
                if (GameState.stageType == 3 && !gameOver) {
                    Overlay.paintBack(g);
                    Overlay.paintFront(g);
                    Overlay.update(frameDelta);
                    Overlay.advance(frameDelta);
                }
                // The credit or help panel is drawn before dialogTimer advances, so its first
                // frame has size 0. It reaches full size at 600, and only then are its text and
                // button drawn.
                if (this.exiting || this.cancelled2) {
                    this.fontHeight = this.currentScreen.getHeight();
                    int boxW = (this.leftMargin + this.frameSprite3.getFrameWidth(2)) * this.dialogTimer / 600;
                    int boxH = (this.rightMargin + this.frameSprite3.getFrameHeight(0)) * this.dialogTimer / 600;
                    drawFrame((Util.getScreenWidth() - boxW) >> 1, (Util.getScreenHeight() - boxH) >> 1, boxW, boxH);
                    this.dialogTimer += frameDelta;
                    if (this.dialogTimer > 600) {
                        this.dialogTimer = 600;
                    }
                    if (this.dialogTimer == 600) {
                        if (this.exiting) {
                            int lineY = this.lineSpacing + (this.rightMargin - this.currentScreen.getHeight()) / 2 + 8;
                            // Text starts from lineSpacing plus half the spare box height. More
                            // than three lines move it up by half a line, and each line sits one
                            // font height below the one before.
                            if (this.creditLines.length > 3) {
                                lineY -= this.currentScreen.getHeight() / 2;
                            }
                            for (int i = 0; i < this.creditLines.length; i++) {
                                this.currentScreen.drawString(g, this.creditLines[i], Util.getScreenWidth() >> 1, lineY, 1);
                                lineY += this.fontHeight;
                            }
                        } else {
                            int lineY = this.lineSpacing + (this.rightMargin - this.currentScreen.getHeight() - this.currentScreen.getHeight()) / 2;
                            if (this.helpLines.length > 3) {
                                lineY -= this.currentScreen.getHeight() / 2;
                            }
                            for (int i = 0; i < this.helpLines.length; i++) {
                                this.currentScreen.drawString(g, this.helpLines[i], Util.getScreenWidth() >> 1, lineY, 1);
                                lineY += this.fontHeight;
                            }
                        }
                        if (this.buttonPressed) {
                            this.buttonSprites[1].paint(g, this.buttonX, this.bottomMargin);
                        } else {
                            this.buttonSprites[0].paint(g, this.buttonX, this.bottomMargin);
                        }
                    }
                }
                // Positions the banner so that a sixth of its width and an eighth of its height
                // hang past the bottom-right corner. For example, a 60-pixel banner on a 240-pixel
                // screen gives gapX 190. The banner is hidden while either end panel is open.
                this.gapX = screenWidth - this.bannerSprite.getWidth() + this.bannerSprite.getWidth() / 6;
                this.gapY = screenHeight - this.bannerSprite.getHeight() + this.bannerSprite.getHeight() / 8;
                if (!this.exiting && !this.cancelled2) {
                    this.bannerSprite.paint(g, this.gapX, this.gapY);
                }
            }
        }
    }

}
