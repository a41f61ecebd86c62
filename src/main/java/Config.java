/*
 * Keeps the screen, menu, scoring and power-up state for the game, mostly as fields that other
 * classes read and write directly, many of them static and so shared by every instance. The
 * constructor stores three fonts and sets paging and badge defaults. loadModeTexts then fills the
 * record text, the wrapped description lines, the mode icon and the fixed screen strings for the
 * mode held in GameState.selectedMode, wrapping text with the stored text font, so it needs a
 * constructed instance. isIdle combines several static and instance flags into one check, and
 * clamp bounds an integer to a range starting at zero.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Declared final, so it cannot be subclassed; the static fields hold one copy for the whole
 * program however many instances are created.
 */
public final class Config {
    private int animationTick;
    public int keyAction = -1;
    public int mode;
    private int previousMode;
    private int nextMode;
    public static boolean soundOn;
    public static boolean musicOn;
    public static boolean vibrationOn;
    public static boolean paused;
    public static boolean gameOver;
    public static boolean levelCleared;
    public static boolean introShown;
    public static boolean helpShown;
    public static boolean menuOpen;
    public static boolean dialogOpen;
    public static boolean loading;
    public static boolean loaded;
    public static boolean resumeRequested;
    public static boolean restartRequested;
    public static boolean exitRequested;
    public static boolean saveRequested;
    public static boolean scoreSubmitted;
    public static boolean newRecord;
    public static boolean bonusActive;
    public static boolean timeUp;
    public static boolean keyLocked;
    public static boolean redrawAll;
    public static boolean redrawHud;
    public static int frameCounter;
    public static boolean demoMode;
    public static boolean cheatsOn;
    public static int selectedLevel;
    private Menu menu;
    private int menuIndex;
    private boolean menuVisible;
    /**
     * These three queues are static and created once when the class loads, so every instance reads
     * and writes the same three vectors.
     */
    private static Vector eventQueue = new Vector();
    private static Vector effectQueue = new Vector();
    private static Vector messageQueue = new Vector();
    private int scrollX;
    private int scrollY;
    private int targetX;
    private int targetY;
    public int score;
    private int displayedScore;
    private int scoreStep;
    private static int highScore;
    public static int lives;
    public static int level;
    public static int stage;
    public int timeLeft;
    private static int bonusTotal;
    private TextFont textFont;
    private TextFont titleFont;
    private TextFont smallFont;
    private String labelText;
    private String promptText;
    private String hintText;
    private String recordText;
    private int recordValue;
    private String headingText;
    private String[] descriptionLines;
    private String[] infoLines;
    private Sprite cursorSprite;
    /**
     * The sprite and frame arrays below are allocated with fixed lengths but empty slots, so each
     * element stays null until something assigns it.
     */
    private Sprite[] arrowSprites = new Sprite[2];
    private boolean cursorVisible;
    static Difficulty difficulty;
    private int menuX;
    private int menuY;
    private int menuWidth;
    private int menuHeight;
    private int itemHeight;
    private int itemCount;
    private int firstVisibleItem;
    private String[] messageLines;
    private static String statusText;
    private int messageTimer;
    private Sprite backgroundSprite;
    private int backgroundX;
    private int backgroundY;
    private int popupX;
    private int popupY;
    private static boolean firstRun;
    private static boolean settingsLoaded;
    private static boolean settingsChanged;
    private static boolean recordsLoaded;
    private static boolean recordsChanged;
    private static boolean storageFailed;
    private static int loadStep;
    private Sprite[] cornerSprites = new Sprite[4];
    public static int playerX;
    public static int playerY;
    private Sprite[] edgeSprites = new Sprite[4];
    private Sprite logoSprite;
    /**
     * Starts at 2 and is set nowhere in the shown code.
     */
    private int blinkPeriod = 2;
    private int blinkTimer;
    private Sprite[] buttonSprites = new Sprite[3];
    private Sprite overlaySprite = null;
    private Sprite popupSprite = null;
    private static int comboCount;
    private int shakeX;
    private int shakeY;
    public static boolean shaking;
    private static int cameraX;
    private static int cameraY;
    private static int cameraSpeed;
    public static boolean cameraLocked;
    public static boolean bossActive;
    public static boolean bossDefeated;
    private Frame2[] idleFrames = new Frame2[2];
    private Frame2[] walkFrames = new Frame2[2];
    private Frame2 shadowFrame;
    private Frame2[] jumpFrames = new Frame2[2];
    private Frame2[] runFrames = new Frame2[5];
    private Frame2[] turnFrames = new Frame2[4];
    private Frame2 hitFrame;
    private Frame2 fallFrame;
    private Frame2[] landFrames = new Frame2[3];
    private Frame2[] hurtFrames = new Frame2[3];
    private Frame2[] blockFrames = new Frame2[3];
    private Frame2[] duckFrames = new Frame2[3];
    private Frame2[] climbFrames = new Frame2[3];
    private Frame2[] swimFrames = new Frame2[3];
    private Frame2[] dashFrames = new Frame2[3];
    private Frame2[] slideFrames = new Frame2[3];
    private Frame2[] spinFrames = new Frame2[3];
    private Frame2[] kickFrames = new Frame2[3];
    private Frame2[] punchFrames = new Frame2[3];
    private Frame2[] shootFrames = new Frame2[3];
    private Frame2[] throwFrames = new Frame2[3];
    private Frame2[] dieFrames = new Frame2[3];
    private Frame2[] cheerFrames = new Frame2[3];
    private Frame2[] waveFrames = new Frame2[2];
    private Frame2[] tauntFrames = new Frame2[3];
    private Frame2[] pushFrames = new Frame2[2];
    private Frame2[] pullFrames = new Frame2[2];
    private Frame2[] carryFrames = new Frame2[2];
    private Frame2[] grabFrames = new Frame2[2];
    private Frame2 dustFrame;
    private Frame2 smokeFrame;
    private Frame2[] rollFrames = new Frame2[3];
    private Frame2[] flipFrames = new Frame2[2];
    private Frame2[] diveFrames = new Frame2[5];
    private Frame2[] floatFrames = new Frame2[2];
    private Frame2[] sinkFrames = new Frame2[2];
    private Frame2[] blinkFrames = new Frame2[4];
    private Frame2[] glowFrames = new Frame2[3];
    private Frame2[] sparkFrames = new Frame2[4];
    private Frame2[] splashFrames = new Frame2[2];
    private Frame2[] bubbleFrames = new Frame2[2];
    private Frame2[] explosionFrames = new Frame2[4];
    private Frame2[] fireFrames = new Frame2[2];
    private Frame2[] iceFrames = new Frame2[2];
    private Frame2[] windFrames = new Frame2[8];
    private Frame2[] coinFrames = new Frame2[2];
    private Frame2 starFrame;
    private Frame2 heartFrame;
    private Frame2[] gemFrames = new Frame2[2];
    private Frame2[] keyFrames = new Frame2[2];
    private Frame2[] doorFrames = new Frame2[2];
    private Frame2[] flagFrames = new Frame2[2];
    private Frame2[] arrowFrames = new Frame2[2];
    private Frame2[] cloudFrames = new Frame2[2];
    private Frame2[] treeFrames = new Frame2[2];
    private Frame2[] rockFrames = new Frame2[2];
    private Frame2[] enemyFrames = new Frame2[2];
    private Frame2[] bossFrames = new Frame2[2];
    /**
     * Sixty slots, far more than the other frame arrays, which hold two to eight each.
     */
    private Frame2[] tileFrames = new Frame2[60];
    private Frame2 cursorFrame;
    private Frame2 pointerFrame;
    private static Random random;
    private static int randomSeed;
    public static int coins;
    private static int coinsCollected;
    public static int gems;
    public static boolean hasKey;
    /**
     * Six stat slots; statIndex is the field that sits next to them.
     */
    private int[] statValues = new int[6];
    private int statIndex;
    private boolean statsReady;
    private int statTimer;
    public static int enemyCount;
    private static boolean enemiesSpawned;
    public static int enemiesKilled;
    private static int[][] levelMap;
    private static int[][][] levelLayers;
    private Sprite iconSprite;
    static boolean resourcesReleased;
    private boolean transitionActive;
    /**
     * These three item indexes start at -1, which is outside any array index, while the other int
     * fields start at 0.
     */
    private int selectedItem = -1;
    private int pressedItem = -1;
    private int highlightedItem = -1;
    private int transitionStep;
    private int transitionTimer = 0;
    /**
     * Also starts at -1 rather than the default 0, so mode 0 and this initial value stay distinct.
     */
    private int pendingMode = -1;
    private int fadeLevel;
    private int fadeStep;
    public int elapsedTicks = 0;
    private static int tickCount;
    private int scrollSpeed = 2;
    private boolean canScrollUp = true;
    private boolean canScrollDown = true;
    public boolean finished;
    public static int bestTime;
    private static int lastTime;
    private static boolean timerRunning;
    private static boolean timerPaused;
    private boolean countdownActive;
    private static int startTime = 0;
    private static int pauseTime = 0;
    private int[] pathPoints;
    private int[][] spawnPoints;
    private int[][] waypoints;
    public static int powerUpTimer = 0;
    public static boolean shieldActive;
    public static boolean speedBoost;
    public static boolean magnetActive;
    public static boolean doubleScore;
    public static int shieldTimer;
    public static int speedTimer;
    public static int magnetTimer;
    private static int doubleScoreTimer;
    private boolean powerUpShown;
    public static int distance = 0;
    public static int bestDistance = 0;
    public static int checkpoint;
    private int bonusX = 0;
    private int bonusY = 0;
    private int bonusTimer = 0;
    private int bonusValue = 0;
    private int bonusFrame = 0;
    private static boolean bonusPending;
    private int hintTimer;
    private int hintDelay = 3000;
    /**
     * Both screen sizes are read once when the object is built, so a later change in the reported
     * size is not seen here; loadModeTexts calls Util.getScreenWidth again instead of using this
     * field.
     */
    private int screenWidth = Util.getScreenWidth();
    private int screenHeight = Util.getScreenHeight();
    private Graphics graphics;
    private int layoutId = 701;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    public static int lastKey;
    public static int heldKey;
    public static boolean keyRepeat;
    private static int keyRepeatTimer;
    public static boolean softKeysVisible;
    private static boolean leftSoftKeyPressed;
    private static int leftSoftKeyId;
    private static int rightSoftKeyId = 0;
    private static int softKeyTimer;
    private Sprite markerSprite;
    /**
     * Static and public, so all instances and outside code share the same nine-slot array.
     */
    public static Sprite[] sharedSprites = new Sprite[9];
    private boolean markerVisible;
    private int markerFrame;
    private Sprite leftSprite;
    private Sprite rightSprite;
    private int arrowOffset;
    private int arrowTimer;
    private static int tutorialStep;
    private static int tutorialTimer;
    private static boolean tutorialDone;
    private static boolean tutorialSkipped;
    public static boolean tutorialActive;
    private boolean panelVisible;
    private Sprite panelSprite;
    private int panelX;
    private int panelY;
    private String captionText;
    private String footerText;
    private Sprite badgeSprite;
    private int badgeFrame;
    private int badgeFrameCount;
    private int pageIndex;
    private int pageCount;
    private int pageOffset;
    private boolean pageChanged;
    private boolean pageLocked;
    public static boolean busy;
    public static boolean finishRequested;
    public static boolean cheatMode;
    public static boolean failed;
    public static boolean alarmShown;
    public static int count;
    private Menu dialog;
    private static Vector effects = new Vector();
    private boolean exiting;
    private boolean cancelled;

    /**
     * The parameters arrive in title, text, small order, but the body assigns textFont first;
     * callers must pass the fonts in parameter order, not field order.
     */
    public Config(TextFont titleFont, TextFont textFont, TextFont smallFont) {
        new StringBuffer();
        new StringBuffer();
        new StringBuffer();
        new StringBuffer();
        new StringBuffer();
        // Explicitly resets the arrow sprites and page fields; badgeFrameCount and pageCount both
        // become 2, giving two badge frames and two pages to start.
        this.leftSprite = null;
        this.rightSprite = null;
        this.badgeFrame = 0;
        this.badgeFrameCount = 2;
        this.pageIndex = 0;
        this.pageCount = 2;
        this.pageOffset = 0;
        // textFont must be set here before loadModeTexts runs, because that method passes it to
        // Menu.wrapText to measure line widths.
        this.textFont = textFont;
        this.titleFont = titleFont;
        this.smallFont = smallFont;
    }

    // Loads the record and texts that belong to the currently selected mode.
    private void loadModeTexts() {
        // The mode checks are separate if statements rather than an else-if chain, but
        // selectedMode holds one value, so at most one block runs per call; they are tested in the
        // order 0, 1, 3, 2.
        if (GameState.selectedMode == 0) {
            this.recordText = Integer.toString(GameState.firstModeRecord);
            this.recordValue = GameState.firstModeRecord;
            // Descriptions wrap to the screen width minus 40; on a 240-pixel-wide screen, lines
            // are broken to fit within 200 pixels.
            this.descriptionLines = Menu.wrapText(Util.getText(99), this.textFont, Util.getScreenWidth() - 40);
            GameState.modeIcon = new Sprite(196622);
        }

        // Mode 1 sets only the record, so descriptionLines and GameState.modeIcon keep whatever an
        // earlier call or other code left in them.
        if (GameState.selectedMode == 1) {
            this.recordText = Integer.toString(GameState.secondModeRecord);
            this.recordValue = GameState.secondModeRecord;
        }

        // Mode 3 reads fourthModeRecord and text 97, while mode 2 below reads thirdModeRecord and
        // text 98.
        if (GameState.selectedMode == 3) {
            this.recordText = Integer.toString(GameState.fourthModeRecord);
            this.recordValue = GameState.fourthModeRecord;
            this.descriptionLines = Menu.wrapText(Util.getText(97), this.textFont, Util.getScreenWidth() - 40);
            GameState.modeIcon = new Sprite(196619);
        }

        if (GameState.selectedMode == 2) {
            this.recordText = Integer.toString(GameState.thirdModeRecord);
            this.recordValue = GameState.thirdModeRecord;
            this.descriptionLines = Menu.wrapText(Util.getText(98), this.textFont, Util.getScreenWidth() - 40);
            GameState.modeIcon = new Sprite(196621);
        }

        // These strings and the panel sprite are loaded for every mode value; if selectedMode is
        // outside 0 to 3, none of the blocks above run and recordText and recordValue keep their
        // previous values.
        this.headingText = Util.getText(64);
        this.labelText = Util.getText(65);
        Util.getText(66);
        this.promptText = Util.getText(67);
        this.hintText = Util.getText(68);
        // A new panel sprite is created on every call and replaces the one stored before.
        this.panelSprite = new Sprite(196640);
    }

    /**
     * Returns true only when cheatMode, busy, finishRequested, failed, exiting and cancelled are
     * all false, mode is not 3, and no dialog is open. Any single one of these blocks idleness;
     * for example, mode 3 alone gives false even with every flag clear.
     */
    public final boolean isIdle() {
        if (!cheatMode && !busy && !finishRequested && !failed && !exiting && !cancelled && mode != 3 && dialog == null)
            return true;
        else
            return false;
    }

    /**
     * Checks the lower bound of 0 before the upper bound: clamp(-5, 10) gives 0, clamp(15, 10)
     * gives 10, and clamp(7, 10) gives 7. When max is negative, a negative value still returns 0,
     * which is above max.
     */
    private static int clamp(int value, int max) {
        if (value < 0) return 0;
        if (value > max) return max;
        return value;
    }
}
