/*
 * Runs one play session of a vertical scroller: loadPhase builds it in numbered steps, updateFrame
 * advances it on each tick, paint draws it, and onKey feeds input in between. World objects live
 * in three static lists shared by all instances: entities holds Actor objects, effects holds
 * Projectile objects and popups holds EntitySpawn objects. spawnWave, triggerEvent and the
 * add*Popup methods fill these lists, and the update passes prune them through removeEntity,
 * removeEffect and removePopup. World y shrinks as the player climbs from worldHeight, scrollY is
 * the world y of the screen top, and spawnY walks upward by budget gaps so each new wave lands
 * above the last. Many static mode flags and timers are shared with PlayerSpriteController,
 * Projectile and GameScreen, so a power mode switched on elsewhere changes camera speed, spawning
 * and collision here.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameScene {
    /**
     * Bit mask of held keys that onKey builds from key characters, using the bits 1, 2, 4, 8 and
     * 16; bit 0x10 makes updateFrame jump an opening dialog panel to full size at once.
     */
    private int inputKeys;
    /**
     * Key code waiting for updateFrame, where -1 means none. onKey stores it for action 3 or
     * forces it to 1 for the confirm key over panels, and clearInput resets it after updateFrame
     * reads it.
     */
    private int pendingKey = -1;
    /**
     * Copied from nextAction by updateFrame. Mode 0 closes any dialog, 1 shows the dialog for
     * Screen text 19, 2 shows the level-completed dialog, and 3 is the halted start state in which
     * paint shows only loading text and updateFrame returns -1.
     */
    public int sceneMode;
    /**
     * Pending scene change, where -1 means none. updateFrame applies it before any other work,
     * copies it into sceneMode, clears input and returns 0 for that tick.
     */
    private int nextAction;
    /**
     * Accumulates elapsed milliseconds so the simulation steps only once at least 16 ms have built
     * up; the step taken is then capped at 333 ms, so a long stall cannot move objects through
     * each other in one jump.
     */
    private int frameTime;
    /**
     * Set by paint once the energy marker rises to the ground line. From then on updateCamera only
     * drifts scrollY by scroll speed, distance and stage stop changing, coin shots hit nothing and
     * playTime stops counting.
     */
    public static boolean freezeCamera;
    /**
     * While the camera is frozen, makes paint pin the marker currentY to the value saved in savedY
     * instead of easing it.
     */
    public static boolean lockScroll;
    /**
     * Asks for the end-of-run result. updateFrame sets it when the credits panel is closed with
     * key 1, and on the next simulated tick turns it into pausedState plus resultShown.
     */
    public static boolean pauseRequested;
    /**
     * Credits panel flag; while set, paint draws GameScreen's credits panel over the game and key
     * 1 closes it into pauseRequested.
     */
    public static boolean pauseActive;
    /**
     * Set when the result screen is built; while set, paint draws the end panels on black and the
     * world is not updated or drawn.
     */
    public static boolean pausedState;
    /**
     * The result panel is showing; together with stageComplete it decides which panel key 1 moves
     * to next in updateFrame.
     */
    public static boolean resultShown;
    /**
     * Set by checkUnlocks when an item unlocks during the run; after the result screen it makes
     * key 1 open the help screen's unlock panel instead of restarting.
     */
    public static boolean stageComplete;
    /**
     * Summary panel that follows the unlock panel; key 1 on it restarts the level.
     */
    public static boolean summaryShown;
    /**
     * Power-mode flags, all cleared by clearLevel. isHazardActive tests one set of them and isSafe
     * another, and updateCamera, spawnWave, updateEntities and updateEffects each branch on them
     * for camera pull, spawn cutoffs and clearing obstacles.
     */
    public static boolean sprintMode;
    public static boolean sweepMode;
    public static boolean helperMode;
    /**
     * Counts as a hazard in isHazardActive, and while it is set removeEffect keeps a type-10 board
     * effect in the list.
     */
    public static boolean boardPending;
    public static boolean stormMode;
    public static boolean platformMode;
    public static boolean blastMode;
    public static boolean captureMode;
    public static boolean slashMode;
    public static boolean dashMode;
    public static boolean boardMode;
    public static boolean jumpMode;
    public static boolean shootMode;
    public static boolean launchMode;
    /**
     * Energy at the moment the board is touched in updateEffects.
     */
    public static int savedEnergy;
    /**
     * One-shot signal: updateEffects consumes it by moving a type-13 helper effect into state 1.
     */
    public static boolean helperReady;
    public static boolean cheatKeyPressed;
    /**
     * Number of actors turned into platforms during platform mode; after four, the next eligible
     * actor ends the mode instead.
     */
    public static int placeCount;
    /**
     * Active dialog, or null. While it is set, updateFrame runs only the panel path and onKey
     * routes keys to the dialog once it is fully open.
     */
    private Dialog dialog;
    /**
     * Grow timer for panels, from 0 to 600 ms. Dialogs, tips and the result panel scale their size
     * by panelTimer / 600 and draw their contents only when it equals 600 exactly.
     */
    private int panelTimer;
    /**
     * Set by resume and proceed so that the next updateFrame calls finishTransition once.
     */
    private boolean transitionPending;
    /**
     * Static, so the lists outlive an instance and are shared; loadPhase 11, restartLevel and
     * releaseSprites empty them.
     */
    private static Vector entities = new Vector<>();
    private static Vector effects = new Vector<>();
    private static Vector popups = new Vector<>();
    /**
     * Scratch hitbox filled by spawnTyped and spawnPlatform from the chosen sprite frame and
     * passed to the Actor constructor.
     */
    private int hitboxWidth;
    private int hitboxHeight;
    private int hitboxX;
    private int hitboxY;
    /**
     * World y of the screen top. Screen y of an actor is posY - scrollY, and the value shrinks as
     * the player climbs.
     */
    public int scrollY;
    /**
     * World height, set to 1000000 in clearLevel; scrolling starts at the bottom of this range and
     * moves toward 0.
     */
    private int worldHeight;
    private int rightEdge;
    /**
     * Height of one wall tile from frame 0 of the left tile sprite; paint draws one tile row every
     * tileStep units.
     */
    private static int tileStep;
    /**
     * Inset of the playfield from each wall, taken from frame 0 of the left tile sprite; spawners
     * place wall objects relative to it.
     */
    public static int wallWidth;
    public static int screenWidth;
    public static int screenHeight;
    public int points;
    /**
     * Difficulty stage from 0 to 4, derived from distance by updateCamera; it indexes waveTable
     * and laneTable.
     */
    private static int stage;
    private BitmapFont bodyFont;
    private BitmapFont titleFont;
    private BitmapFont numberFont;
    private String scoreLabel;
    private String bestLabel;
    private String newBestLabel;
    private String bestValueText;
    /**
     * Stored record for the current mode, copied in loadLevelText and compared with distance for
     * the new-record logic.
     */
    private int bestScore;
    private String resultTitle;
    private String[] introLines;
    private String[] startTipLines;
    /**
     * Static so that effects and other classes read the same player; it is created in loadPhase
     * 16.
     */
    static PlayerSpriteController player;
    private int tipY;
    private int tipWidth;
    private int tipHeight;
    private int lineHeight;
    private String[] scrollTipLines;
    private static String loadingText;
    private int digitWidth;
    private Animator comboBar;
    private int comboX;
    private int comboY;
    private int scoreX;
    private int scoreY;
    private static boolean lockUnlocked;
    private static boolean batteryUnlocked;
    private static boolean medalUnlocked;
    private static boolean trophyUnlocked;
    private static boolean starUnlocked;
    private static boolean gearUnlocked;
    /**
     * Pixel step between the energy bands in paint, equal to a tenth of the player's height above
     * baseY on screen; updateFrame recomputes it on every tick.
     */
    private static int energyBandStep;
    /**
     * Wall tile animators: 0 is the left wall and 1 the right wall, while 2 and 3 are mode-0
     * variants that paint uses on some rows.
     */
    private Animator[] overlaySprites = new Animator[4];
    public static int leftWallWidth;
    public static int rightWallWidth;
    private Animator[] extraTiles = new Animator[4];
    private Animator tickerSprite;
    /**
     * Number of overlaySprites that updateFrame advances: 4 in mode 0 and 2 in the other modes.
     */
    private int spriteCount = 2;
    /**
     * World y where the next spawn goes; takeBudget hands out the current value and then moves it
     * up.
     */
    private int spawnY;
    private Animator shadowSprite = null;
    private Animator shadowBackSprite = null;
    public static boolean eventsBlocked;
    /**
     * Written by every actor update (kind 1 or type 18); nothing reads it.
     */
    static boolean autoAdvance;
    /**
     * Position (screen y) and kind that updateEntities records for triggerEvent(6), which reads
     * them and resets the position to zero.
     */
    private static int relicX;
    private static int relicY;
    private static int relicKind;
    public static boolean helperStart;
    public static boolean popupDone;
    public static boolean helperDismiss;
    /**
     * Frame sequences loaded by loadPhase and freed by releaseSprites. Spawners wrap a sequence in
     * a new Animator for each object, so each object animates on its own.
     */
    private Sequence[] captureSprites = new Sequence[2];
    private Sequence[] fallerSprites = new Sequence[2];
    private Sequence relicSprite;
    private Sequence[] launcherSprites = new Sequence[2];
    private Sequence[] pauseSprites = new Sequence[4];
    private Sequence boardSprite;
    private Sequence[] hudSprites = new Sequence[3];
    private Sequence[] wallPieceSprites = new Sequence[3];
    private Sequence[] deadlyPieceSprites = new Sequence[3];
    private Sequence[] shopButtons = new Sequence[3];
    private Sequence[] upgradeSprites = new Sequence[3];
    private Sequence[] swingSprites = new Sequence[3];
    private Sequence[] reviveSprites = new Sequence[3];
    private Sequence[] powerSprites = new Sequence[3];
    private Sequence[] speedSprites = new Sequence[3];
    private Sequence[] shieldSprites = new Sequence[3];
    private Sequence[] achieveSprites = new Sequence[3];
    private Sequence[] quitSprites = new Sequence[3];
    private Sequence[] victorySprites = new Sequence[3];
    private Sequence[] scrollSprites = new Sequence[2];
    private Sequence[] bonusSprites = new Sequence[3];
    private Sequence[] dashSprites = new Sequence[2];
    private Sequence gemSprite;
    private Sequence medalSprite;
    private Sequence[] doorSprites = new Sequence[3];
    private Sequence[] coinSprites = new Sequence[2];
    private Sequence[] wallSprites = new Sequence[2];
    private Sequence[] crateSprites = new Sequence[4];
    private Sequence[] titleArt = new Sequence[3];
    private Sequence[] logoSprites = new Sequence[4];
    private Sequence[] ledgeSprites = new Sequence[2];
    private Sequence[] portalSprites = new Sequence[2];
    private Sequence[] cannonSprites = new Sequence[4];
    private Sequence[] flagSprites = new Sequence[2];
    private Sequence[] ballSprites = new Sequence[2];
    private Sequence[] iconSprites = new Sequence[8];
    private Sequence hintSprite;
    private Sequence warningSprite;
    private Sequence[] lockSprites = new Sequence[2];
    private Sequence[] wrenchSprites = new Sequence[2];
    private Sequence[] trophySprites = new Sequence[2];
    private Sequence[] batterySprites = new Sequence[2];
    private Sequence[] starSprites = new Sequence[2];
    private Sequence[] gearSprites = new Sequence[2];
    private Sequence[] spiralSprites = new Sequence[2];
    /**
     * Indexed by actor type for addEntityPopup, plus fixed slots: 55 and 56 for alerts and 59 for
     * effect popups.
     */
    private Sequence[] popupSprites = new Sequence[60];
    private Sequence guardSprite;
    /**
     * startScroll is the scroll position where the run began; distance is measured from it.
     */
    private static int startScroll;
    /**
     * Player-driven scroll position in 8.8 fixed point; updateCamera derives scrollAnchor from it.
     */
    public static int scrollBase;
    private static int scrollAnchor;
    /**
     * Screen y where the player normally stands, 60 pixels above the bottom edge.
     */
    public static int groundLine;
    public static boolean resetFlag;
    /**
     * One entry per unlockable power, set to 1 when cleared; updateSpawnSchedule only offers
     * bonuses whose entry is 1.
     */
    private int[] powerLevels = new int[6];
    /**
     * Timer and flag for the type-33 energy cut, which lasts 3000 ms.
     */
    private int slowdownTimer;
    private boolean slowdownActive;
    private int spawnCount;
    /**
     * Combo count from 0 to 5; it selects the comboBar frame and the comboSprites entry, and after
     * five in a row it resets and converts the HUD.
     */
    public static int comboCount;
    /**
     * When set, spawn code 14 makes a random enemy instead of a platform. updateEntities sets it
     * from the bonuses present, and updateFrame forces it on or off for relic windows, hazards and
     * capture mode.
     */
    private static boolean platformBlocked;
    public static int coinCount;
    /**
     * Rows of {from distance, to distance, gap}; spawnWave uses the gap of the first row whose
     * half-open range contains distance.
     */
    private static int[][] budgetTable;
    /**
     * waveTable[stage][wave][slot] holds spawn codes, and -1 ends a wave early.
     */
    private static int[][][] waveTable;
    private Animator convertIcon;
    static boolean hudConverted;
    /**
     * queuedEvent is the item type unlocked by checkUnlocks, and queuedPending makes the next
     * updateSpawnSchedule spawn it before anything else.
     */
    private boolean queuedPending;
    private int queuedEvent = -1;
    /**
     * Positions in the Palette pickup, bonus and schedule tables; each advances on a spawn and
     * wraps at the table length.
     */
    private int pickupIndex = -1;
    private int bonusIndex = -1;
    private int cycleIndex;
    private int unlockedCount = 0;
    private int lastBonusIndex = -1;
    /**
     * Wall side for the current spawn, read from laneTable: 0 is the left wall and any other value
     * the right.
     */
    private int spawnLane;
    private int spawnIndex;
    public int shakeTimer = 0;
    /**
     * Distance of the camera's focus below the screen top, in pixels. Power modes shrink it to
     * pull the view ahead, and the default branch eases it back to groundLine.
     */
    private static int cameraOffset;
    /**
     * Wobble state for screen shake: the counter picks the step and the two flags keep each nudge
     * to a single move.
     */
    private int wobbleCounter = 2;
    private boolean canNudgeDown = true;
    private boolean canNudgeUp = true;
    public boolean shaking;
    /**
     * Smallest cameraOffset that launch mode pulls to before ending.
     */
    public static int pullLimit;
    /**
     * Run distance: (startScroll - scrollAnchor) / 10 plus distanceBias.
     */
    private static int distance;
    /**
     * bestBeaten stops the new-record block from firing twice in a run, bestSaved limits the
     * record save to one per result, and bestTimer with bestBlink time the HUD blink.
     */
    private static boolean bestBeaten;
    private static boolean bestSaved;
    private boolean bestBlinking;
    private static int bestTimer = 0;
    private static int bestBlink = 0;
    /**
     * Per-mode tables chosen in loadPhase 0: stage distance thresholds, unlock rows {item,
     * distance}, and wall lanes per stage.
     */
    private int[] stageThresholds;
    private int[][] eventSchedule;
    private int[][] laneTable;
    /**
     * Public scroll speed that updateCamera picks from the active mode, such as 48 by default, 112
     * for slash and 144 for board.
     */
    public static int scrollSpeed = 0;
    public static boolean relicCollected;
    public static boolean relicHintVisible;
    public static boolean secondHintEnabled;
    public static boolean secondHintVisible;
    /**
     * Age in ms of each hint; paint hides the hint after 5000 ms.
     */
    public static int relicHintTimer;
    public static int secondHintTimer;
    /**
     * Added to distance; cheat key 1 in onKey raises it by 1000.
     */
    public static int distanceBias;
    /**
     * Makes the relic spawn at most once per run.
     */
    private boolean relicSpawned;
    public static int markerIndex = 0;
    public static int playTime = 0;
    /**
     * Elapsed ms of the latest updateFrame call, reused by updateCamera and paint for easing.
     */
    private static int lastFrameMs;
    /**
     * Per-event timers that grow by the step, reset to 0 while a power runs, and reset by
     * removeEffect when their effect leaves; doorTimer drives the mode-2 door every 20000 ms.
     */
    private int doorTimer = 0;
    private int bonusTimer = 0;
    private int chaseTimer = 0;
    private int idleTimer = 0;
    private int trapTimer = 0;
    private int cycleTimer;
    /**
     * Stepped back by 100 on every updateFrame, staying within 0 to 2999.
     */
    private int cyclePhase = 3000;
    private int viewWidth = Screen.getScreenWidth();
    private int viewHeight = Screen.getScreenHeight();
    private Graphics canvasGraphics;
    /**
     * Text blink: values above 700 show blinking text and 0 hides it; updateFrame sets it from
     * cycleTimer.
     */
    private int flashTimer = 701;
    /**
     * Energy marker rows on screen: targetY is where the band puts the marker, baseY is the
     * full-energy row near the bottom, and currentY is the marker's eased position.
     */
    private int targetY;
    private int baseY;
    public static int currentY;
    /**
     * Energy from 0 to 100; lower energy raises the marker, and paint clamps values below 0.
     */
    public static int energy;
    /**
     * While set, updateEntities and updateEffects skip their work entirely.
     */
    public static boolean entitiesFrozen;
    /**
     * Energy saved when a type-33 slowdown starts, written back after 3000 ms.
     */
    private static int energyBeforeSlowdown;
    public static boolean boardActive;
    /**
     * Marker position remembered so lockScroll can hold it while the camera is frozen.
     */
    private static int savedY;
    /**
     * Shared ms accumulator for marker easing, so the marker moves one pixel per 100 ms.
     */
    private static int blinkTimer = 0;
    /**
     * Counts paints during the first 500 ms of play, up to 60, and is shown as the intro number.
     */
    private static int introCounter;
    private Animator scoreSprite;
    /**
     * One animator per combo level, advanced and drawn over the combo bar at index comboCount.
     */
    public static Animator[] comboSprites = new Animator[9];
    /**
     * recordMessageVisible shows Screen text 69 for 5000 ms, timed by recordTimer, which is -1
     * when idle; newRecord makes the result panel show the new-best label.
     */
    private boolean recordMessageVisible;
    private int recordTimer;
    private boolean newRecord;
    private String scoreText;
    private String bestText;
    /**
     * Tip panels; while either is open the game stops stepping and key 1 closes it once fully
     * grown.
     */
    private boolean startTipOpen;
    private boolean scrollTipOpen;
    /**
     * Requests a soft-key reinstall; refreshSoftKeys clears it after it installs keys.
     */
    public boolean softKeysDirty;

    /**
     * Keeps the three fonts used for titles, body text and numbers. softKeysDirty stays false
     * until clearLevel sets it.
     */
    public GameScene(BitmapFont titleFont, BitmapFont bodyFont, BitmapFont numberFont) {
        new StringBuffer();
        new StringBuffer();
        new StringBuffer();
        new StringBuffer();
        new StringBuffer();
        softKeysDirty = false;
        this.bodyFont = bodyFont;
        this.titleFont = titleFont;
        this.numberFont = numberFont;
    }

    /**
     * Copies the stored record for menuChoice 0 to 3 into bestScore and its text. For modes 0 to 2
     * it also wraps that mode's intro text to the screen width less 40 and swaps
     * GameScreen.logoImage, while mode 3 keeps the previous intro lines and logo. The result-panel
     * labels are read on every call, so restartLevel calls it again to refresh bestScore after a
     * record.
     */
    private void loadLevelText() {
        if (GameScreen.menuChoice == 2) {
            bestValueText = Integer.toString(GameScreen.mode2Best);
            bestScore = GameScreen.mode2Best;
            introLines = Dialog.wrapText(Screen.getText(96), bodyFont, Screen.getScreenWidth() - 40);
            GameScreen.logoImage = new Animator(524337);
        }
        if (GameScreen.menuChoice == 3) {
            bestValueText = Integer.toString(GameScreen.mode3Best);
            bestScore = GameScreen.mode3Best;
        }
        if (GameScreen.menuChoice == 0) {
            bestValueText = Integer.toString(GameScreen.mode0Best);
            bestScore = GameScreen.mode0Best;
            introLines = Dialog.wrapText(Screen.getText(94), bodyFont, Screen.getScreenWidth() - 40);
            GameScreen.logoImage = new Animator(524335);
        }
        if (GameScreen.menuChoice == 1) {
            bestValueText = Integer.toString(GameScreen.mode1Best);
            bestScore = GameScreen.mode1Best;
            introLines = Dialog.wrapText(Screen.getText(95), bodyFont, Screen.getScreenWidth() - 40);
            GameScreen.logoImage = new Animator(524336);
        }
        // The result title, the score label, the best label and the new-best label used by
        // drawResultScreen and loadPhase 20.
        resultTitle = Screen.getText(64);
        scoreLabel = Screen.getText(65);
        Screen.getText(66);
        bestLabel = Screen.getText(67);
        newBestLabel = Screen.getText(68);
    }

    /**
     * Builds the level one numbered phase per call, so loading can be spread over several frames.
     * Later phases read fields set by earlier ones: waveTable from 0, worldHeight, spawnY and
     * baseY from 1 through clearLevel, wallWidth from 9 and bestLabel from 10, so phases must run
     * in rising order. Phase 17 matches no branch and does nothing.
     */
    public final void loadPhase(int phase) {
        panelTimer = 0;
        if (phase == 0) {
            resultShown = false;
            newRecord = false;
            stageComplete = false;
            summaryShown = false;
            pausedState = false;
            pauseRequested = false;
            pauseActive = false;
            Screen.setIcon(9, 13, FrameTable.getImage(524326), 2);
            loadingText = Screen.getText(61);
            playTime = 0;
            // Each mode gets its own wave, budget, stage, event and lane tables from Palette; any
            // other menuChoice leaves the previous tables in place.
            switch (GameScreen.menuChoice) {
                case 0:
                    waveTable = Palette.firstWaves;
                    budgetTable = Palette.firstBudgets;
                    stageThresholds = Palette.firstStages;
                    eventSchedule = Palette.firstEvents;
                    laneTable = Palette.firstLanes;
                    break;
                case 1:
                    waveTable = Palette.secondWaves;
                    budgetTable = Palette.secondBudgets;
                    stageThresholds = Palette.secondStages;
                    eventSchedule = Palette.secondEvents;
                    laneTable = Palette.secondLanes;
                    break;
                case 2:
                    waveTable = Palette.thirdWaves;
                    budgetTable = Palette.thirdBudgets;
                    stageThresholds = Palette.thirdStages;
                    eventSchedule = Palette.thirdEvents;
                    laneTable = Palette.thirdLanes;
                    break;
                case 3:
                    waveTable = Palette.fourthWaves;
                    budgetTable = Palette.fourthBudgets;
                    stageThresholds = Palette.fourthStages;
                    eventSchedule = Palette.fourthEvents;
                    laneTable = Palette.fourthLanes;
                    break;
                default:
                    break;
            }
            new Random();
            return;
        }
        if (phase == 1) {
            // clearLevel resets every run field (scroll, spawn line, timers, modes), so the sprite
            // loads below work on a clean run.
            clearLevel();
            // Each set loads only while its first slot is null, so a later pass reuses loaded
            // frames; releaseSprites nulls the slots so the next load reads them again.
            if (titleArt[0] == null) {
                titleArt[0] = FrameTable.loadSequence(393257, true);
                titleArt[1] = FrameTable.loadSequence(393258, true);
                titleArt[2] = FrameTable.loadSequence(458800, true);
            }
            if (wallPieceSprites[0] == null) {
                wallPieceSprites[0] = FrameTable.loadSequence(393269, true);
                wallPieceSprites[1] = FrameTable.loadSequence(393268, true);
                wallPieceSprites[2] = FrameTable.loadSequence(458792, true);
            }
            if (quitSprites[0] == null) {
                quitSprites[0] = FrameTable.loadSequence(524329, true);
                quitSprites[1] = FrameTable.loadSequence(524328, true);
                quitSprites[2] = FrameTable.loadSequence(458792, true);
            }
            if (deadlyPieceSprites[0] == null) {
                deadlyPieceSprites[0] = FrameTable.loadSequence(458758, true);
                deadlyPieceSprites[1] = FrameTable.loadSequence(458757, true);
                deadlyPieceSprites[2] = FrameTable.loadSequence(-1, true);
            }
            FrameTable.loadSequence(589837, true);
            return;
        }
        if (phase == 2) {
            // Mode 0 uses its own icon frames; the other modes share one set. Both fill all eight
            // slots, which spawn code 16 reads in pairs.
            if (GameScreen.menuChoice != 0) {
                if (iconSprites[0] == null) {
                    iconSprites[0] = FrameTable.loadSequence(393250, true);
                    iconSprites[1] = FrameTable.loadSequence(458789, true);
                    iconSprites[2] = FrameTable.loadSequence(393275, true);
                    iconSprites[3] = FrameTable.loadSequence(458789, true);
                    iconSprites[4] = FrameTable.loadSequence(393274, true);
                    iconSprites[5] = FrameTable.loadSequence(458788, true);
                    iconSprites[6] = FrameTable.loadSequence(393276, true);
                    iconSprites[7] = FrameTable.loadSequence(458788, true);
                }
            } else if (iconSprites[0] == null) {
                iconSprites[0] = FrameTable.loadSequence(458778, true);
                iconSprites[1] = FrameTable.loadSequence(458809, true);
                iconSprites[2] = FrameTable.loadSequence(458776, true);
                iconSprites[3] = FrameTable.loadSequence(458809, true);
                iconSprites[4] = FrameTable.loadSequence(458774, true);
                iconSprites[5] = FrameTable.loadSequence(458809, true);
                iconSprites[6] = FrameTable.loadSequence(458770, true);
                iconSprites[7] = FrameTable.loadSequence(458809, true);
            }
            // scrollSprites is loaded on every pass without the null check. It backs the platforms
            // made by spawnPlatform, and captureSprites uses the same frames for capture effects.
            scrollSprites[0] = FrameTable.loadSequence(458760, true);
            scrollSprites[1] = FrameTable.loadSequence(458759, true);
            if (captureSprites[0] == null) {
                captureSprites[0] = FrameTable.loadSequence(458760, true);
                captureSprites[1] = FrameTable.loadSequence(458759, true);
            }
            if (fallerSprites[0] == null) {
                fallerSprites[0] = FrameTable.loadSequence(524347, true);
                fallerSprites[1] = FrameTable.loadSequence(524298, true);
            }
            // Only modes 0 to 2 get a relic sprite, matching updateCamera, which spawns a relic
            // only in those modes.
            switch (GameScreen.menuChoice) {
                case 0:
                    if (relicSprite == null) {
                        relicSprite = FrameTable.loadSequence(524365, true);
                    }
                    break;
                case 1:
                    if (relicSprite == null) {
                        relicSprite = FrameTable.loadSequence(524368, true);
                    }
                    break;
                case 2:
                    if (relicSprite == null) {
                        relicSprite = FrameTable.loadSequence(524366, true);
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        if (phase == 3) {
            if (hintSprite == null) {
                hintSprite = FrameTable.loadSequence(-1, true);
            }
            if (warningSprite == null) {
                warningSprite = FrameTable.loadSequence(-1, true);
            }
            // Mode 1 uses its own four logo frames; every other mode shares one set.
            if (GameScreen.menuChoice == 1) {
                if (logoSprites[0] == null) {
                    logoSprites[0] = FrameTable.loadSequence(524333, true);
                    logoSprites[1] = FrameTable.loadSequence(524332, true);
                    logoSprites[2] = FrameTable.loadSequence(524330, true);
                    logoSprites[3] = FrameTable.loadSequence(524331, true);
                }
            } else if (logoSprites[0] == null) {
                logoSprites[0] = FrameTable.loadSequence(393249, true);
                logoSprites[1] = FrameTable.loadSequence(393254, true);
                logoSprites[2] = FrameTable.loadSequence(393253, true);
                logoSprites[3] = FrameTable.loadSequence(393252, true);
            }
            // Launcher frames for the left and right walls, used by event 14.
            if (launcherSprites[0] == null) {
                launcherSprites[0] = FrameTable.loadSequence(524376, true);
                launcherSprites[1] = FrameTable.loadSequence(524375, true);
            }
            // Wall and ball sprites are skipped in mode 2; releaseSprites frees them only when
            // menuChoice is not 2.
            if (GameScreen.menuChoice != 2) {
                if (wallSprites[0] == null) {
                    wallSprites[0] = FrameTable.loadSequence(524293, true);
                    wallSprites[1] = FrameTable.loadSequence(524294, true);
                }
                if (ballSprites[0] == null) {
                    ballSprites[0] = FrameTable.loadSequence(458755, true);
                    ballSprites[1] = FrameTable.loadSequence(393282, true);
                }
            }
            // Frames for spawn code 10, which mode 0 does not use.
            if (GameScreen.menuChoice != 0 && bonusSprites[0] == null) {
                bonusSprites[0] = FrameTable.loadSequence(458767, true);
                bonusSprites[1] = FrameTable.loadSequence(458780, true);
                bonusSprites[2] = FrameTable.loadSequence(458773, true);
            }
            return;
        }
        // Sprites for bonus items (lock, battery, medal, trophy, star, gear, wrench, gem, spiral),
        // for the helper HUD of event 13, for the board of event 10 and for the coin shot of event
        // 4.
        if (phase == 4) {
            if (starSprites[0] == null) {
                starSprites[0] = FrameTable.loadSequence(524361, true);
            }
            if (boardSprite == null) {
                boardSprite = FrameTable.loadSequence(524349, true);
            }
            if (hudSprites[0] == null) {
                hudSprites[0] = FrameTable.loadSequence(524371, true);
            }
            if (hudSprites[1] == null) {
                hudSprites[1] = FrameTable.loadSequence(524372, true);
            }
            if (hudSprites[2] == null) {
                hudSprites[2] = FrameTable.loadSequence(524370, true);
            }
            if (gearSprites[0] == null) {
                gearSprites[0] = FrameTable.loadSequence(524364, true);
            }
            if (batterySprites[0] == null) {
                batterySprites[0] = FrameTable.loadSequence(524325, true);
            }
            if (lockSprites[0] == null) {
                lockSprites[0] = FrameTable.loadSequence(458790, true);
            }
            if (trophySprites[0] == null) {
                trophySprites[0] = FrameTable.loadSequence(524362, true);
            }
            if (medalSprite == null) {
                medalSprite = FrameTable.loadSequence(524360, true);
            }
            if (wrenchSprites[0] == null) {
                wrenchSprites[0] = FrameTable.loadSequence(458791, true);
            }
            if (gemSprite == null) {
                gemSprite = FrameTable.loadSequence(458793, true);
            }
            if (coinSprites[0] == null) {
                coinSprites[0] = FrameTable.loadSequence(524297, true);
            }
            if (coinSprites[1] == null) {
                coinSprites[1] = FrameTable.loadSequence(524297, true);
            }
            if (spiralSprites[0] == null) {
                spiralSprites[0] = FrameTable.loadSequence(524299, true);
            }
            return;
        }
        // Mode-specific obstacle sets, plus the popupSprites slots for the actor types that mode
        // spawns, so removed actors of those types show a popup.
        if (phase == 5) {
            switch (GameScreen.menuChoice) {
                case 0:
                    if (dashSprites[0] == null) {
                        dashSprites[0] = FrameTable.loadSequence(458775, true);
                    }
                    if (dashSprites[1] == null) {
                        dashSprites[1] = FrameTable.loadSequence(458810, true);
                    }
                    if (cannonSprites[0] == null) {
                        cannonSprites[0] = FrameTable.loadSequence(458782, true);
                    }
                    if (cannonSprites[1] == null) {
                        cannonSprites[1] = FrameTable.loadSequence(458784, true);
                    }
                    if (cannonSprites[2] == null) {
                        cannonSprites[2] = FrameTable.loadSequence(458783, true);
                    }
                    if (cannonSprites[3] == null) {
                        cannonSprites[3] = FrameTable.loadSequence(458785, true);
                    }
                    if (crateSprites[0] == null) {
                        crateSprites[0] = FrameTable.loadSequence(524312, true);
                    }
                    if (crateSprites[1] == null) {
                        crateSprites[1] = FrameTable.loadSequence(524319, true);
                    }
                    if (crateSprites[2] == null) {
                        crateSprites[2] = FrameTable.loadSequence(524311, true);
                    }
                    if (crateSprites[3] == null) {
                        crateSprites[3] = FrameTable.loadSequence(524319, true);
                    }
                    if (flagSprites[0] == null) {
                        flagSprites[0] = FrameTable.loadSequence(-1, true);
                    }
                    if (flagSprites[1] == null) {
                        flagSprites[1] = FrameTable.loadSequence(-1, true);
                    }
                    if (achieveSprites[0] == null) {
                        achieveSprites[0] = FrameTable.loadSequence(458819, true);
                    }
                    if (achieveSprites[1] == null) {
                        achieveSprites[1] = FrameTable.loadSequence(458818, true);
                    }
                    if (achieveSprites[2] == null) {
                        achieveSprites[2] = FrameTable.loadSequence(458792, true);
                    }
                    if (swingSprites[0] == null) {
                        swingSprites[0] = FrameTable.loadSequence(458756, true);
                    }
                    if (swingSprites[1] == null) {
                        swingSprites[1] = FrameTable.loadSequence(458801, true);
                    }
                    if (swingSprites[2] == null) {
                        swingSprites[2] = FrameTable.loadSequence(458804, true);
                    }
                    // A slot number here is an actor type; for example slot 32 holds the popup
                    // shown when a type-32 actor is cleared by a power.
                    if (popupSprites[23] == null) {
                        popupSprites[23] = FrameTable.loadSequence(458792, true);
                    }
                    if (popupSprites[27] == null) {
                        popupSprites[27] = FrameTable.loadSequence(458810, true);
                    }
                    if (popupSprites[28] == null) {
                        popupSprites[28] = FrameTable.loadSequence(458811, true);
                    }
                    if (popupSprites[32] == null) {
                        popupSprites[32] = FrameTable.loadSequence(524302, true);
                    }
                    if (popupSprites[36] == null) {
                        popupSprites[36] = FrameTable.loadSequence(458792, true);
                    }
                    if (popupSprites[39] == null) {
                        popupSprites[39] = FrameTable.loadSequence(524319, true);
                    }
                    if (popupSprites[44] == null) {
                        popupSprites[44] = FrameTable.loadSequence(458792, true);
                    }
                    return;
                case 1:
                    if (portalSprites[0] == null) {
                        portalSprites[0] = FrameTable.loadSequence(458779, true);
                        portalSprites[1] = FrameTable.loadSequence(458768, true);
                    }
                    if (victorySprites[0] == null) {
                        victorySprites[0] = FrameTable.loadSequence(524314, true);
                        victorySprites[1] = FrameTable.loadSequence(524313, true);
                        victorySprites[2] = FrameTable.loadSequence(458792, true);
                    }
                    if (swingSprites[0] == null) {
                        swingSprites[0] = FrameTable.loadSequence(458781, true);
                        swingSprites[1] = FrameTable.loadSequence(458765, true);
                        swingSprites[2] = FrameTable.loadSequence(458803, true);
                    }
                    if (crateSprites[0] == null) {
                        crateSprites[0] = FrameTable.loadSequence(524312, true);
                        crateSprites[1] = FrameTable.loadSequence(524319, true);
                        crateSprites[2] = FrameTable.loadSequence(524311, true);
                        crateSprites[3] = FrameTable.loadSequence(524319, true);
                    }
                    if (reviveSprites[0] == null) {
                        reviveSprites[0] = FrameTable.loadSequence(458771, true);
                        reviveSprites[1] = FrameTable.loadSequence(458766, true);
                        reviveSprites[2] = FrameTable.loadSequence(458804, true);
                    }
                    if (flagSprites[0] == null) {
                        flagSprites[0] = FrameTable.loadSequence(-1, true);
                        flagSprites[1] = FrameTable.loadSequence(-1, true);
                    }
                    if (achieveSprites[0] == null) {
                        achieveSprites[0] = FrameTable.loadSequence(458819, true);
                        achieveSprites[1] = FrameTable.loadSequence(458818, true);
                        achieveSprites[2] = FrameTable.loadSequence(458792, true);
                    }
                    if (ballSprites[0] == null) {
                        ballSprites[0] = FrameTable.loadSequence(458755, true);
                        ballSprites[1] = FrameTable.loadSequence(393282, true);
                    }
                    if (popupSprites[17] == null) {
                        popupSprites[17] = FrameTable.loadSequence(-1, true);
                    }
                    if (popupSprites[21] == null) {
                        popupSprites[21] = FrameTable.loadSequence(458807, true);
                    }
                    if (popupSprites[22] == null) {
                        popupSprites[22] = FrameTable.loadSequence(524300, true);
                    }
                    if (popupSprites[23] == null) {
                        popupSprites[23] = FrameTable.loadSequence(458792, true);
                    }
                    if (popupSprites[32] == null) {
                        popupSprites[32] = FrameTable.loadSequence(524302, true);
                    }
                    if (popupSprites[39] == null) {
                        popupSprites[39] = FrameTable.loadSequence(524319, true);
                    }
                    if (popupSprites[47] == null) {
                        popupSprites[47] = FrameTable.loadSequence(458792, true);
                    }
                    break;
                case 2:
                    // Mode 2 swaps the basic wall piece for shopButtons (spawnTyped type 2) and
                    // adds upgrade, ledge and door frames; guardSprite is the popup for the
                    // type-33 slowdown.
                    if (shopButtons[0] == null) {
                        shopButtons[0] = FrameTable.loadSequence(524296, true);
                    }
                    if (shopButtons[1] == null) {
                        shopButtons[1] = FrameTable.loadSequence(524295, true);
                    }
                    if (shopButtons[2] == null) {
                        shopButtons[2] = FrameTable.loadSequence(458792, true);
                    }
                    if (upgradeSprites[0] == null) {
                        upgradeSprites[0] = FrameTable.loadSequence(393279, true);
                    }
                    if (upgradeSprites[1] == null) {
                        upgradeSprites[1] = FrameTable.loadSequence(393280, true);
                    }
                    if (upgradeSprites[2] == null) {
                        upgradeSprites[2] = FrameTable.loadSequence(458808, true);
                    }
                    if (ledgeSprites[0] == null) {
                        ledgeSprites[0] = FrameTable.loadSequence(393272, true);
                    }
                    if (ledgeSprites[1] == null) {
                        ledgeSprites[1] = FrameTable.loadSequence(393270, true);
                    }
                    if (doorSprites[0] == null) {
                        doorSprites[0] = FrameTable.loadSequence(393263, true);
                    }
                    if (doorSprites[1] == null) {
                        doorSprites[1] = FrameTable.loadSequence(393265, true);
                    }
                    if (doorSprites[2] == null) {
                        doorSprites[2] = FrameTable.loadSequence(458823, true);
                    }
                    if (popupSprites[2] == null) {
                        popupSprites[2] = FrameTable.loadSequence(458792, true);
                    }
                    if (popupSprites[4] == null) {
                        popupSprites[4] = FrameTable.loadSequence(458823, true);
                    }
                    if (popupSprites[5] == null) {
                        popupSprites[5] = FrameTable.loadSequence(-1, true);
                    }
                    if (popupSprites[11] == null) {
                        popupSprites[11] = FrameTable.loadSequence(524327, true);
                    }
                    if (popupSprites[12] == null) {
                        popupSprites[12] = FrameTable.loadSequence(458808, true);
                    }
                    if (popupSprites[33] == null) {
                        popupSprites[33] = FrameTable.loadSequence(-1, true);
                    }
                    if (guardSprite == null) {
                        guardSprite = FrameTable.loadSequence(-1, true);
                    }
                    return;
                case 3:
                    if (swingSprites[0] == null) {
                        swingSprites[0] = FrameTable.loadSequence(458756, true);
                    }
                    if (swingSprites[1] == null) {
                        swingSprites[1] = FrameTable.loadSequence(458801, true);
                    }
                    if (swingSprites[2] == null) {
                        swingSprites[2] = FrameTable.loadSequence(458804, true);
                    }
                    if (popupSprites[17] == null) {
                        popupSprites[17] = FrameTable.loadSequence(-1, true);
                    }
                    return;
                default:
                    break;
            }
            return;
        }
        // Popup slots shared by all modes.
        if (phase == 6) {
            if (popupSprites[0] == null) {
                popupSprites[0] = FrameTable.loadSequence(458792, true);
            }
            if (popupSprites[1] == null) {
                popupSprites[1] = FrameTable.loadSequence(524302, true);
            }
            if (popupSprites[8] == null) {
                popupSprites[8] = FrameTable.loadSequence(458800, true);
            }
            if (popupSprites[9] == null) {
                popupSprites[9] = FrameTable.loadSequence(458799, true);
            }
            if (popupSprites[20] == null) {
                popupSprites[20] = FrameTable.loadSequence(458792, true);
            }
            if (popupSprites[40] == null) {
                popupSprites[40] = FrameTable.loadSequence(-1, true);
            }
            if (popupSprites[41] == null) {
                popupSprites[41] = FrameTable.loadSequence(458759, true);
            }
            return;
        }
        if (phase == 7) {
            // Slot 10 is loaded outside mode 0 only, and releaseSprites frees it under the same
            // condition.
            if (GameScreen.menuChoice != 0 && popupSprites[10] == null) {
                popupSprites[10] = FrameTable.loadSequence(458773, true);
            }
            if (popupSprites[14] == null) {
                popupSprites[14] = FrameTable.loadSequence(458759, true);
            }
            if (popupSprites[15] == null) {
                popupSprites[15] = FrameTable.loadSequence(458759, true);
            }
            if (GameScreen.menuChoice != 0) {
                if (popupSprites[16] == null) {
                    popupSprites[16] = FrameTable.loadSequence(458789, true);
                }
            } else if (popupSprites[16] == null) {
                popupSprites[16] = FrameTable.loadSequence(458809, true);
            }
            if (GameScreen.menuChoice != 2) {
                if (popupSprites[18] == null) {
                    popupSprites[18] = FrameTable.loadSequence(458805, true);
                }
                if (popupSprites[19] == null) {
                    popupSprites[19] = FrameTable.loadSequence(458804, true);
                }
            }
            return;
        }
        if (phase == 8) {
            if (popupSprites[45] == null) {
                popupSprites[45] = FrameTable.loadSequence(-1, true);
            }
            if (popupSprites[46] == null) {
                popupSprites[46] = FrameTable.loadSequence(458792, true);
            }
            if (popupSprites[55] == null) {
                popupSprites[55] = FrameTable.loadSequence(524298, true);
            }
            if (popupSprites[56] == null) {
                popupSprites[56] = FrameTable.loadSequence(589825, true);
            }
            if (popupSprites[57] == null) {
                popupSprites[57] = FrameTable.loadSequence(524377, true);
            }
            return;
        }
        // Wall tiles. Mode 0 loads four tiles so paint can vary some rows and advances all four,
        // the other modes load two, and mode 3 also creates tickerSprite, which paint draws at the
        // energy marker.
        if (phase == 9) {
            switch (GameScreen.menuChoice) {
                case 0:
                    spriteCount = 2;
                    if (overlaySprites[0] == null || overlaySprites[1] == null) {
                        overlaySprites[0] = new Animator(458815);
                        overlaySprites[1] = new Animator(458814);
                    }
                    spriteCount = 4;
                    if (overlaySprites[2] == null || overlaySprites[3] == null) {
                        overlaySprites[2] = new Animator(524303);
                        overlaySprites[3] = new Animator(524304);
                    }
                    break;
                case 1:
                    spriteCount = 2;
                    if (overlaySprites[0] == null || overlaySprites[1] == null) {
                        overlaySprites[0] = new Animator(458796);
                        overlaySprites[1] = new Animator(458795);
                    }
                    break;
                case 2:
                    spriteCount = 2;
                    if (overlaySprites[0] == null || overlaySprites[1] == null) {
                        overlaySprites[0] = new Animator(393261);
                        overlaySprites[1] = new Animator(393262);
                    }
                    break;
                case 3:
                    spriteCount = 2;
                    if (overlaySprites[0] == null || overlaySprites[1] == null) {
                        overlaySprites[0] = new Animator(458786);
                        overlaySprites[1] = new Animator(458787);
                    }
                    tickerSprite = new Animator(458821);
                    break;
                default:
                    break;
            }
            // Frame 1 of each tile gives the side wall widths used to push obstacles into the
            // wall, and frame 0 gives tileStep and the playfield inset wallWidth. Both tiles must
            // exist here, so phase 9 needs a menuChoice from 0 to 3.
            leftWallWidth = overlaySprites[0].frame(1).width;
            rightWallWidth = overlaySprites[1].frame(1).width;
            tileStep = overlaySprites[0].frame(0).height;
            wallWidth = overlaySprites[0].frame(0).width;
            return;
        }
        if (phase == 10) {
            loadLevelText();
            return;
        }
        if (phase == 11) {
            // Empties all three lists; effects and popups from a previous run would otherwise keep
            // updating.
            entities.removeAllElements();
            effects.removeAllElements();
            popups.removeAllElements();
            return;
        }
        if (phase == 12) {
            switch (GameScreen.menuChoice) {
                case 0:
                    new Animator(-1);
                    break;
                case 1:
                    new Animator(-1);
                    return;
                case 2:
                    new Animator(-1);
                    return;
                case 3:
                    new Animator(-1);
                    return;
                default:
                    break;
            }
            return;
        }
        // Two waves fill the first screens above the start, because spawnY begins two screen
        // heights above the bottom.
        if (phase == 13) {
            for (int wave = 0; wave < 2; wave++) {
                spawnWave();
            }
        } else if (phase == 14) {
            // Leaves one spawnGap of empty space above the opening waves.
            takeBudget(Palette.spawnGap);
        } else if (phase == 15) {
            switch (GameScreen.menuChoice) {
                case 0:
                    if (shadowSprite == null) {
                        shadowSprite = new Animator(458812);
                    }
                    break;
                case 1:
                    if (shadowSprite == null) {
                        shadowSprite = new Animator(458798);
                    }
                    if (shadowBackSprite == null) {
                        shadowBackSprite = new Animator(458797);
                    }
                    break;
                case 2:
                    if (shadowSprite == null) {
                        shadowSprite = new Animator(393267);
                    }
                    break;
                default:
                    break;
            }
        } else if (phase == 16) {
            // The player must exist before energyBandStep is computed. Example: screenHeight 320
            // and viewHeight 320 give baseY 312, and (312 - (320 - 53)) / 10 = 4.
            player = new PlayerSpriteController();
            player.initialize(this, worldHeight);
            energyBandStep = (baseY - (screenHeight - screenHeight / 6)) / 10;
            energy = 100;
        } else if (phase == 18) {
            // Tip panel sized 3/5 of the screen width and a quarter of the height plus 10, grown
            // by half again plus 30 when either tip wraps to more than three lines. Example for
            // height 320: 90 grows to 90 + 45 + 30 = 165, and tipY = (320 - 165) >> 1 = 77.
            tipWidth = Screen.getScreenWidth() * 3 / 5;
            scrollTipLines = Dialog.wrapText(Screen.getText(117), bodyFont, tipWidth);
            startTipLines = Dialog.wrapText(Screen.getText(114), bodyFont, tipWidth);
            tipHeight = Screen.getScreenHeight() / 4 + 10;
            if (scrollTipLines.length > 3 || startTipLines.length > 3) {
                tipHeight += (tipHeight >> 1) + 30;
            }
            Screen.getScreenWidth();
            tipY = Screen.getScreenHeight() - tipHeight >> 1;
        } else if (phase == 19) {
            updateCamera();
        } else if (phase == 20) {
            // HUD setup: it loads the saved unlocks, centers the combo bar at the top, puts the
            // score digits at the bottom left 2 pixels from the edges, and builds the best-score
            // line from bestLabel and bestValueText (phase 10).
            GameScreen.helpScreen.timer = 0;
            resetUnlocks();
            comboBar = new Animator(524378);
            comboSprites[0] = new Animator(FrameTable.loadFrames(589835), false);
            comboSprites[1] = new Animator(FrameTable.loadFrames(589839), false);
            comboSprites[2] = new Animator(FrameTable.loadFrames(589838), false);
            comboSprites[3] = new Animator(FrameTable.loadFrames(589842), false);
            comboSprites[4] = new Animator(FrameTable.loadFrames(589834), false);
            comboSprites[5] = new Animator(FrameTable.loadFrames(589841), false);
            comboSprites[6] = new Animator(FrameTable.loadFrames(589836), false);
            comboSprites[7] = new Animator(FrameTable.loadFrames(589840), false);
            comboSprites[8] = new Animator(FrameTable.loadFrames(589833), false);
            // Centering reads as (screen width - bar width) >> 1, since subtraction binds tighter
            // than the shift.
            comboX = Screen.getScreenWidth() - comboBar.frame(0).width >> 1;
            comboY = 2;
            scoreSprite = new Animator(FrameTable.loadFrames(589824), false);
            digitWidth = scoreSprite.frame(0).width;
            scoreX = 2;
            scoreY = screenHeight - scoreSprite.getHeight() - 2;
            cheatKeyPressed = false;
            convertIcon = new Animator(589832);
            GameScreen.loadingText = new StringBuffer().append(bestLabel).append(" ").append(bestValueText).toString();
        }
    }

    /**
     * Copies the saved clears into this run's unlock flags; updateFrame writes them back.
     */
    private static void resetUnlocks() {
        lockUnlocked = GameScreen.lockEarned;
        batteryUnlocked = GameScreen.batteryEarned;
        medalUnlocked = GameScreen.medalEarned;
        trophyUnlocked = GameScreen.trophyEarned;
        starUnlocked = GameScreen.starEarned;
        gearUnlocked = GameScreen.gearEarned;
    }

    /**
     * Returns the current spawn line and moves it up by amount, so the caller places its object at
     * the returned y and the next object lands amount units higher. Example: spawnY 999360 and
     * amount 120 return 999360 and leave 999240.
     */
    private int takeBudget(int amount) {
        int previous = spawnY;
        spawnY -= amount;
        return previous;
    }

    /**
     * A relic (type 53) stays in the list until relicCollected is set, so culling and powers
     * cannot delete it before pickup. Removal is by identity, and when a forward index loop
     * removes an entry, the element that shifts into the freed index is not visited again until
     * the next pass.
     */
    public static void removeEntity(Actor actor) {
        if (actor.type == 53 && !relicCollected) {
            return;
        }
        entities.removeElement(actor);
    }

    /**
     * Codes 5 and 17 each become a random enemy and code 33 a hazard piece (spawnTyped type 1);
     * other codes spawn nothing.
     */
    private void spawnPickup(int laneY, int pickupType) {
        Animator[] animators = new Animator[2];
        if (GameScreen.menuChoice == 0) {
            animators[0] = new Animator(dashSprites[0]);
            animators[1] = new Animator(dashSprites[1]);
            animators[0].restart(0);
            animators[1].restart(0);
        }
        switch (pickupType) {
            case 5:
                spawnRandomEnemy(false, laneY);
                return;
            case 17:
                spawnRandomEnemy(false, laneY);
                return;
            case 33:
                spawnTyped(laneY, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Resets the event timer that matches the effect's type, so that event's countdown starts over
     * once the effect is gone. A type-10 board stays in the list while boardPending is set.
     */
    public final void removeEffect(Projectile projectile) {
        if (projectile.type == 7) {
            chaseTimer = 0;
        } else if (projectile.type == 9) {
            trapTimer = 0;
        } else if (projectile.type == 3) {
            bonusTimer = 0;
        }
        if (projectile.type == 10) {
            if (!boardPending) {
                effects.removeElement(projectile);
            }
        } else {
            effects.removeElement(projectile);
        }
    }

    private static void removePopup(EntitySpawn popup) {
        popups.removeElement(popup);
    }

    /**
     * Creates a Projectile for event codes 2, 4, 6, 10, 11, 13 and 14 and adds it to effects;
     * codes 3, 7, 8 and 9 and unknown codes add nothing. While eventsBlocked is set, only codes 4
     * and 13 pass the guard.
     */
    public final void triggerEvent(int event) {
        if (eventsBlocked && event != 4 && event != 13) {
            return;
        }
        Projectile projectile = null;
        switch (event) {
            case 2: {
                Animator[] animators;
                (animators = new Animator[3])[0] = new Animator(doorSprites[0]);
                animators[1] = new Animator(doorSprites[1]);
                animators[2] = new Animator(doorSprites[2]);
                Frame frame = animators[0].frame(0);
                int leftWidth = frame.width;
                int leftHeight = animators[0].frame(0).height;
                int rightWidth = animators[1].frame(0).width;
                int rightHeight = animators[1].frame(0).height;
                Projectile door;
                // The door enters from the side opposite the player: with the player on the left
                // it starts at the screen's right edge and aims at rightBound less the player's
                // width, otherwise it starts at x 0 and aims at leftBound.
                if (PlayerSpriteController.onLeft) {
                    door = new Projectile(screenWidth, screenHeight / 10, animators[0], animators[2], this, leftWidth, leftHeight,
                            PlayerSpriteController.rightBound - player.sprites[0].getWidth());
                } else {
                    door = new Projectile(0, screenHeight / 10, animators[1], animators[2], this, rightWidth, rightHeight,
                            PlayerSpriteController.leftBound);
                }
                effects.addElement(door);
                return;
            }
            case 3:
                return;
            case 4: {
                Animator[] animators;
                (animators = new Animator[2])[0] = new Animator(coinSprites[0]);
                int width = animators[0].frame(0).width;
                int height = animators[0].frame(0).height;
                // Player x is stored in 8.8 fixed point, so >> 8 gives pixels. The coin shot
                // starts at the wall on the player's side of the screen at groundLine, and the
                // last argument gives its side: 0 for left, 1 for right.
                if (PlayerSpriteController.posX >> 8 < screenWidth / 2) {
                    projectile = new Projectile(0, groundLine, animators[0], animators[0], this, width, height,
                            PlayerSpriteController.rightBound, 0);
                    break;
                }
                int startX = screenWidth - wallWidth;
                projectile = new Projectile(startX, groundLine, animators[0], animators[0], this, width, height,
                        PlayerSpriteController.rightBound, 1);
                break;
            }
            case 6: {
                Animator[] animators;
                (animators = new Animator[4])[0] = new Animator(captureSprites[0]);
                animators[1] = new Animator(captureSprites[1]);
                Frame frame = animators[0].frame(0);
                int width = frame.width;
                int height = animators[0].frame(0).height;
                // The capture effect is built only for a platform capture (relicKind 14); in both
                // branches it starts at the recorded screen position.
                if (relicKind == 14) {
                    if (PlayerSpriteController.onLeft) {
                        projectile = new Projectile(relicX, relicY, animators[0], animators[1], this, width, height, 6, true);
                    } else {
                        projectile = new Projectile(relicX, relicY, animators[0], animators[1], this, width, height, 6, true);
                    }
                }
                // The stored position is cleared after use, so each capture must record a new one.
                relicX = 0;
                relicY = 0;
                break;
            }
            case 7:
                return;
            case 8:
                return;
            case 9:
                return;
            case 10: {
                Animator animator;
                (animator = new Animator(boardSprite)).restart(2);
                int width = animator.getWidth();
                projectile = new Projectile((screenWidth - width) / 2, screenHeight, animator, this);
                break;
            }
            case 11: {
                Animator[] animators;
                (animators = new Animator[2])[0] = new Animator(fallerSprites[0]);
                animators[1] = new Animator(fallerSprites[1]);
                Frame frame = animators[0].frame(0);
                int width = frame.width;
                int height = animators[0].frame(0).height;
                // The faller starts centered just above the screen top, because its y is minus its
                // height.
                projectile = new Projectile(screenWidth - width >> 1, -height, animators[0], animators[1], this, width, height, 11, false);
                break;
            }
            case 13: {
                Animator[] animators;
                (animators = new Animator[3])[0] = new Animator(hudSprites[0]);
                animators[1] = new Animator(hudSprites[1]);
                animators[2] = new Animator(hudSprites[2]);
                projectile = new Projectile(animators[0], animators[1], animators[2], this);
                break;
            }
            case 14: {
                // Launch starts a camera pull with player scroll speed 1050 and fires from the
                // wall on the player's side at the player's screen y (world y minus scrollY).
                PlayerSpriteController.cameraPulling = true;
                PlayerSpriteController.scrollSpeed = 1050;
                Animator[] animators;
                (animators = new Animator[2])[0] = new Animator(launcherSprites[0]);
                animators[1] = new Animator(launcherSprites[1]);
                Frame frame = animators[0].frame(0);
                int width = frame.width;
                int height = animators[0].frame(0).height;
                Projectile shot;
                if (PlayerSpriteController.posX >> 8 < viewWidth / 2) {
                    shot = new Projectile(wallWidth, (PlayerSpriteController.posY >> 8) - scrollY, animators[0], animators[0], this,
                            width, height, 14, false);
                } else {
                    shot = new Projectile(screenWidth - wallWidth, (PlayerSpriteController.posY >> 8) - scrollY, animators[1],
                            animators[1], this, width, height, 14, false);
                }
                effects.addElement(shot);
                return;
            }
            default:
                return;
        }
        effects.addElement(projectile);
    }

    /**
     * Places a medal (type 48) centered between the walls at laneY. The randomRange result is
     * discarded but still advances the shared seed, so taking the call out would change every
     * later random roll.
     */
    private void spawnMedal(int laneY) {
        new Animator();
        Animator animator;
        Frame frame = (animator = new Animator(medalSprite)).frame(0);
        int width = frame.width;
        int height = animator.frame(0).height;
        randomRange(wallWidth, screenWidth - wallWidth - width / 2);
        Actor actor;
        (actor = new Actor(48, animator, width, height, this)).setPosX((screenWidth - width) / 2);
        entities.addElement(actor);
        actor.posY = laneY;
    }

    /**
     * Places a lock (type 29) centered at laneY; like spawnMedal, its randomRange call only
     * advances the seed.
     */
    private void spawnLock(int laneY) {
        new Animator();
        Animator animator;
        Frame frame = (animator = new Animator(lockSprites)).frame(0);
        int width = frame.width;
        int height = animator.frame(0).height;
        randomRange(3, 100);
        Actor actor;
        (actor = new Actor(29, animator, width, height, this)).setPosX((screenWidth - width) / 2);
        entities.addElement(actor);
        actor.posY = laneY;
    }

    /**
     * Places a battery (type 31) centered at laneY.
     */
    private void spawnBattery(int laneY) {
        new Animator();
        Animator animator;
        Frame frame = (animator = new Animator(batterySprites)).frame(0);
        int width = frame.width;
        int height = animator.frame(0).height;
        Actor actor = new Actor(31, animator, width, height, this);
        entities.addElement(actor);
        actor.setPosX((screenWidth - width) / 2);
        actor.posY = laneY;
    }

    /**
     * Places a gear (type 51) centered at laneY; its randomRange call only advances the seed.
     */
    private void spawnGear(int laneY) {
        new Animator();
        Animator animator;
        Frame frame = (animator = new Animator(gearSprites)).frame(0);
        int width = frame.width;
        int height = animator.frame(0).height;
        Actor actor = new Actor(51, animator, width, height, this);
        entities.addElement(actor);
        randomRange(3, 100);
        actor.setPosX((screenWidth - width) / 2);
        actor.posY = laneY;
    }

    /**
     * Places a star (type 50) centered at laneY.
     */
    private void spawnStar(int laneY) {
        new Animator();
        Animator animator;
        Frame frame = (animator = new Animator(starSprites)).frame(0);
        int width = frame.width;
        int height = animator.frame(0).height;
        Actor actor = new Actor(50, animator, width, height, this);
        entities.addElement(actor);
        actor.setPosX((screenWidth - width) / 2);
        actor.posY = laneY;
    }

    /**
     * popupSprites is indexed by actor type, and types must be below 60. A type whose slot is not
     * loaded (the kind-7 items, touched during a power) gets no popup. Popups hold screen y, so
     * they stay put as the world scrolls.
     */
    public final void addEntityPopup(Actor actor) {
        if (popupSprites[actor.type] == null) {
            return;
        }
        Animator animator;
        (animator = new Animator(popupSprites[actor.type])).restart(0);
        EntitySpawn popup = new EntitySpawn(animator, actor.posX, actor.posY - scrollY, this, 0);
        popups.addElement(popup);
    }

    /**
     * Effects already hold screen coordinates, so the popup uses them as they are; the sprite
     * comes from fixed slot 59.
     */
    public final void addEffectPopup(Projectile projectile) {
        Animator animator;
        (animator = new Animator(popupSprites[59])).restart(0);
        EntitySpawn popup = new EntitySpawn(animator, projectile.posX, projectile.posY, this, 0);
        popups.addElement(popup);
    }

    /**
     * A relic gets the slot-55 alert as a plain popup (type 0). Other actors get the slot-56 alert
     * as popup type 3, which sets popupDone on its first update. Both convert world y to screen y.
     */
    public final void addEntityAlert(Actor actor) {
        Animator animator;
        if (actor.type == 53) {
            animator = new Animator(popupSprites[55]);
        } else {
            animator = new Animator(popupSprites[56]);
        }
        animator.restart(0);
        EntitySpawn popup;
        if (actor.type == 53) {
            popup = new EntitySpawn(animator, actor.posX, actor.posY - scrollY, this, 0);
        } else {
            popup = new EntitySpawn(animator, actor.posX, actor.posY - scrollY, this, 3);
        }
        popups.addElement(popup);
    }

    /**
     * Adds a popup built from a number, at screen coordinates x and y.
     */
    public final void addPopup(int x, int y, int value) {
        EntitySpawn popup = new EntitySpawn(value, x, y, this);
        popups.addElement(popup);
    }

    /**
     * Places a wrench (type 30) centered at laneY.
     */
    private void spawnWrench(int laneY) {
        Animator animator;
        Frame frame = (animator = new Animator(wrenchSprites)).frame(0);
        int width = frame.width;
        int height = animator.frame(0).height;
        Actor actor = new Actor(30, animator, width, height, this);
        entities.addElement(actor);
        actor.setPosX((screenWidth - width) / 2);
        actor.posY = laneY;
    }

    /**
     * Places a trophy (type 49) centered at laneY.
     */
    private void spawnTrophy(int laneY) {
        Animator animator;
        Frame frame = (animator = new Animator(trophySprites)).frame(0);
        int width = frame.width;
        int height = animator.frame(0).height;
        Actor actor = new Actor(49, animator, width, height, this);
        entities.addElement(actor);
        actor.setPosX((screenWidth - width) / 2);
        actor.posY = laneY;
    }

    /**
     * randomRange(1, 4) yields 1, 2 or 3. Roll 1 gives the basic wall piece (type 2 in mode 2,
     * type 0 otherwise), and rolls 2 and 3 both give type 46, since spawnTyped maps 45 to 46.
     */
    private void spawnRandomEnemy(boolean unused, int laneY) {
        switch (randomRange(1, 4)) {
            case 1:
                if (GameScreen.menuChoice == 2) {
                    spawnTyped(laneY, 2);
                    return;
                }
                spawnTyped(laneY, 0);
                return;
            case 2:
                spawnTyped(laneY, 46);
                return;
            case 3:
                spawnTyped(laneY, 45);
                break;
            default:
                break;
        }
    }

    /**
     * Places a gem (type 6) centered at laneY.
     */
    private void spawnGem(int laneY) {
        Animator animator;
        Frame frame = (animator = new Animator(gemSprite)).frame(0);
        int width = frame.width;
        int height = animator.frame(0).height;
        Actor actor = new Actor(6, animator, width, height, this);
        entities.addElement(actor);
        actor.setPosX((screenWidth - width) / 2);
        actor.posY = laneY;
    }

    /**
     * Places the relic (type 53) centered at laneY; removeEntity keeps it until relicCollected is
     * set.
     */
    private void openRelic(int laneY) {
        System.out.println("relic opened");
        Animator animator;
        Frame frame = (animator = new Animator(relicSprite)).frame(0);
        int width = frame.width;
        int height = animator.frame(0).height;
        Actor actor = new Actor(53, animator, width, height, this);
        entities.addElement(actor);
        actor.setPosX((screenWidth - width) / 2);
        actor.posY = laneY;
    }

    /**
     * Builds the obstacle for entityType on the wall chosen by spawnLane, from three sprites: a
     * left frame, a right frame and a third animator that the Actor keeps as its alternate.
     * actorKind is the behavior group that Actor and the update loops branch on (0, 1, 13 or 16
     * here), and actorType is what popups and collision checks compare.
     */
    private void spawnTyped(int laneY, int entityType) {
        Animator[] animators = new Animator[3];
        int actorType = -1;
        int actorKind = 0;
        int flipOffset = 0;
        // By default obstacles sit half inside the wall: half the wall tile width is subtracted on
        // the left and added on the right. Type 19 uses the full inset wallWidth instead.
        int leftShift = leftWallWidth / 2;
        int rightShift = rightWallWidth / 2;
        if (entityType == 45) {
            entityType = 46;
        }
        switch (entityType) {
            case 0:
                animators[0] = new Animator(wallPieceSprites[0]);
                animators[1] = new Animator(wallPieceSprites[1]);
                animators[2] = new Animator(wallPieceSprites[2]);
                actorKind = 0;
                actorType = 0;
                // Right-lane obstacles pass flipOffset, the width of the right sprite, to Actor so
                // their box lines up with the mirrored frame.
                flipOffset = animators[1].getWidth();
                break;
            case 1:
                animators[0] = new Animator(deadlyPieceSprites[0]);
                animators[1] = new Animator(deadlyPieceSprites[1]);
                animators[2] = new Animator(deadlyPieceSprites[2]);
                actorKind = 1;
                actorType = 1;
                flipOffset = animators[1].getWidth();
                break;
            case 2:
                animators[0] = new Animator(shopButtons[0]);
                animators[1] = new Animator(shopButtons[1]);
                animators[2] = new Animator(shopButtons[2]);
                actorKind = 0;
                actorType = 2;
                flipOffset = animators[1].getWidth();
                break;
            case 12:
                animators[0] = new Animator(upgradeSprites[0]);
                animators[1] = new Animator(upgradeSprites[1]);
                animators[2] = new Animator(upgradeSprites[2]);
                actorKind = 13;
                actorType = 12;
                flipOffset = animators[1].getWidth();
                break;
            case 19:
                animators[0] = new Animator(swingSprites[0]);
                animators[1] = new Animator(swingSprites[1]);
                animators[2] = new Animator(swingSprites[2]);
                actorKind = 0;
                actorType = 19;
                flipOffset = animators[1].getWidth();
                leftShift = wallWidth;
                rightShift = wallWidth;
                break;
            case 21:
                animators[0] = new Animator(reviveSprites[0]);
                animators[1] = new Animator(reviveSprites[1]);
                animators[2] = new Animator(reviveSprites[2]);
                actorKind = 13;
                actorType = 21;
                flipOffset = animators[1].getWidth();
                break;
            case 24:
                animators[0] = new Animator(powerSprites[0]);
                animators[1] = new Animator(powerSprites[1]);
                animators[2] = new Animator(powerSprites[2]);
                actorKind = 16;
                actorType = 24;
                break;
            case 25:
                animators[0] = new Animator(speedSprites[0]);
                animators[1] = new Animator(speedSprites[1]);
                animators[2] = new Animator(speedSprites[2]);
                actorKind = 16;
                actorType = 25;
                break;
            case 26:
                animators[0] = new Animator(shieldSprites[0]);
                animators[1] = new Animator(shieldSprites[1]);
                animators[2] = new Animator(shieldSprites[2]);
                actorKind = 16;
                actorType = 26;
                break;
            case 32:
                animators[0] = new Animator(achieveSprites[0]);
                animators[1] = new Animator(achieveSprites[1]);
                animators[2] = new Animator(achieveSprites[2]);
                actorKind = 1;
                actorType = 32;
                break;
            case 46:
                animators[0] = new Animator(quitSprites[0]);
                animators[1] = new Animator(quitSprites[1]);
                animators[2] = new Animator(quitSprites[2]);
                actorKind = 0;
                actorType = 46;
                flipOffset = animators[1].getWidth();
                break;
            case 47:
                animators[0] = new Animator(victorySprites[0]);
                animators[1] = new Animator(victorySprites[1]);
                animators[2] = new Animator(victorySprites[2]);
                actorKind = 13;
                actorType = 47;
                flipOffset = animators[1].getWidth();
                break;
            default:
                break;
        }
        Actor actor;
        // Lane 0 uses the left sprite; other lanes use the right sprite with flipOffset. The
        // hitbox is kept in instance fields.
        if (spawnLane == 0) {
            hitboxX = animators[0].frame(0).offsetX;
            hitboxY = animators[0].frame(0).offsetY;
            hitboxWidth = animators[0].frame(0).width;
            hitboxHeight = animators[0].frame(0).height;
            actor = new Actor(actorKind, actorType, animators[0], animators[2], hitboxX, hitboxY, hitboxWidth, hitboxHeight, this, 0, 0);
            entities.addElement(actor);
            // Types 47 and 21 sit flush at x 0 or at screenWidth instead of inset. Example:
            // wallWidth 20 and leftWallWidth 30 put other left-lane obstacles at 20 - 15 = 5.
            if (entityType != 47 && entityType != 21) {
                actor.setPosX(wallWidth - leftShift);
            } else {
                actor.setPosX(0);
            }
        } else {
            hitboxX = animators[1].frame(0).offsetX;
            hitboxY = animators[1].frame(0).offsetY;
            hitboxWidth = animators[1].frame(0).width;
            hitboxHeight = animators[1].frame(0).height;
            actor = new Actor(actorKind, actorType, animators[1], animators[2], hitboxX, hitboxY, hitboxWidth, hitboxHeight, this,
                    flipOffset, 1);
            entities.addElement(actor);
            if (entityType != 47 && entityType != 21) {
                // Right-lane x is screenWidth minus wallWidth plus half the right wall width; with
                // 240, 20 and 30 this gives 235.
                actor.setPosX(screenWidth - wallWidth + rightShift);
            } else {
                actor.setPosX(screenWidth);
            }
        }
        actor.posY = laneY;
    }

    /**
     * Adds a platform (kind and type 14) at laneY. An x of -1 picks a random x between the walls
     * that keeps the whole sprite inside; any other x is used as given.
     */
    private void spawnPlatform(int laneY, int x) {
        Animator[] animators;
        (animators = new Animator[2])[0] = new Animator(scrollSprites[0]);
        animators[1] = new Animator(scrollSprites[1]);
        hitboxX = animators[0].frame(0).offsetX;
        hitboxY = animators[0].frame(0).offsetY;
        hitboxWidth = animators[0].frame(0).width;
        hitboxHeight = animators[0].frame(0).height;
        Actor actor = new Actor(14, 14, animators[0], animators[1], hitboxX, hitboxY, hitboxWidth, hitboxHeight, this, 0, 0);
        entities.addElement(actor);
        if (x == -1) {
            actor.setPosX(randomRange(wallWidth, screenWidth - wallWidth - animators[0].getWidth()));
        } else {
            actor.setPosX(x);
        }
        actor.posY = laneY;
    }

    // Linear congruential generator scaled into [min, max).
    public static int randomRange(int min, int max) {
        int range = max - min;
        int next;
        Trig.randomSeed = next = Trig.randomSeed * 1103515245 + 12345;
        // next >>> 15 keeps 17 bits, and multiplying by range then shifting >>> 17 scales them
        // into min to max-1. Range must stay below 32768 so the product fits 32 unsigned bits, and
        // a range of 0 returns min. Example: min 0 and max 29 yield 0 to 28.
        return min + ((next >>> 15) * range >>> 17);
    }

    /**
     * Resets every per-run field for a fresh start. scrollY starts at worldHeight (the bottom),
     * spawnY two screen heights above it, and groundLine 60 pixels above the screen bottom, so the
     * first waves appear above the player.
     */
    private void clearLevel() {
        panelTimer = 0;
        distance = 0;
        distanceBias = 0;
        spawnCount = 0;
        freezeCamera = false;
        lockScroll = false;
        screenHeight = Screen.getScreenHeight();
        screenWidth = Screen.getScreenWidth();
        worldHeight = 1000000;
        rightEdge = Screen.getScreenWidth();
        scrollY = worldHeight;
        groundLine = screenHeight - 60;
        spawnY = worldHeight - (screenHeight << 1);
        markerIndex = -1;
        // The marker starts at baseY, 8 pixels above the bottom, which is the full-energy band.
        targetY = viewHeight - 8;
        baseY = targetY;
        currentY = targetY;
        playTime = 0;
        energy = 100;
        stage = 0;
        sprintMode = false;
        platformMode = false;
        captureMode = false;
        sweepMode = false;
        slashMode = false;
        dashMode = false;
        boardMode = false;
        boardPending = false;
        jumpMode = false;
        blastMode = false;
        helperMode = false;
        stormMode = false;
        shootMode = false;
        launchMode = false;
        PlayerSpriteController.cameraPulling = false;
        PlayerSpriteController.cameraReturning = false;
        boardActive = false;
        comboCount = 0;
        shaking = false;
        shakeTimer = 0;
        doorTimer = 0;
        bonusTimer = 0;
        bestBlinking = false;
        bestBlink = 0;
        bestTimer = 0;
        bestBeaten = false;
        introCounter = 0;
        // scrollBase holds the start in 8.8 fixed point; startScroll and scrollAnchor start equal,
        // so distance begins at 0.
        scrollBase = (startScroll = worldHeight) << 8;
        scrollAnchor = worldHeight;
        scrollSpeed = 48;
        entitiesFrozen = false;
        relicCollected = false;
        relicHintVisible = false;
        secondHintVisible = false;
        secondHintEnabled = false;
        trapTimer = 0;
        idleTimer = 0;
        resultShown = false;
        newRecord = false;
        stageComplete = false;
        summaryShown = false;
        pausedState = false;
        pauseRequested = false;
        pauseActive = false;
        coinCount = 0;
        helperReady = false;
        helperDismiss = false;
        lastBonusIndex = -1;
        System.out.println(queuedEvent);
        // An item unlocked but not yet spawned is queued again, so the next run's first scheduled
        // spawn delivers it.
        if (queuedEvent != -1) {
            queuedPending = true;
        }
        resetUnlocks();
        platformBlocked = false;
        resetFlag = false;
        popupDone = false;
        relicSpawned = false;
        doorTimer = 0;
        bonusTimer = 0;
        idleTimer = 0;
        trapTimer = 0;
        chaseTimer = 0;
        // The lane walk starts at a random position from 0 to 28, so each run uses a different
        // lane sequence.
        spawnIndex = randomRange(0, 29);
        placeCount = 0;
        unlockedCount = 0;
        // powerLevels mirrors the cleared flags and unlockedCount counts the ones set. Index 4
        // follows starEarned and index 5 gearEarned, as in resetUnlocks.
        for (int i = 0; i < powerLevels.length; i++) {
            powerLevels[i] = 0;
        }
        if (GameScreen.lockEarned) {
            powerLevels[0] = 1;
            unlockedCount++;
        }
        if (GameScreen.batteryEarned) {
            powerLevels[1] = 1;
            unlockedCount++;
        }
        if (GameScreen.medalEarned) {
            powerLevels[2] = 1;
            unlockedCount++;
        }
        if (GameScreen.trophyEarned) {
            powerLevels[3] = 1;
            unlockedCount++;
        }
        if (GameScreen.starEarned) {
            powerLevels[4] = 1;
            unlockedCount++;
        }
        if (GameScreen.gearEarned) {
            powerLevels[5] = 1;
            unlockedCount++;
        }
        // Both order indices start at a random entry from 1 to length-2, so runs begin at
        // different points in the orders.
        bonusIndex = randomRange(1, Palette.bonusOrder.length - 1);
        pickupIndex = randomRange(1, Palette.pickupOrder.length - 1);
        // recordTimer -1 means the record message timer is not running.
        recordTimer = -1;
        hudConverted = false;
        recordMessageVisible = false;
        softKeysDirty = true;
    }

    /**
     * Advances every Projectile in effects by elapsed ms. The power flags first drop or end
     * effects, then the effect's state (0, 1, 2 or 3) and type choose which animation advances and
     * which motion, collision or removal rule applies. Effects hold screen coordinates, so each
     * comparison with the player subtracts scrollY from the player's world y.
     */
    private void updateEffects(int elapsed) {
        if (entitiesFrozen) {
            return;
        }
        for (int index = 0; index < effects.size(); index++) {
            Projectile effect;
            if ((effect = (Projectile) effects.elementAt(index)) != null) {
                // In platform mode each effect turns into a platform at its position, clamped
                // between the walls. Type-10 effects are dropped during platform, board and jump
                // modes.
                if (platformMode || boardMode || jumpMode) {
                    if (platformMode) {
                        if (effect.posX > screenWidth - wallWidth) {
                            effect.posX = screenWidth - wallWidth;
                        }
                        if (effect.posX < wallWidth) {
                            effect.posX = wallWidth;
                        }
                        // spawnPlatform takes world y, so the effect's screen y is converted back
                        // by adding scrollY.
                        spawnPlatform(effect.posY + scrollY, effect.posX);
                        removeEffect(effect);
                    }
                    if (effect.type == 10) {
                        removeEffect(effect);
                    }
                }
                // Type-5 effects are dropped during the first 4000 ms of play and while the board
                // is active.
                if (effect.type == 5 && (boardActive || playTime < 4000)) {
                    removeEffect(effect);
                }
                // Storm and blast send every effect straight to its leaving state (2).
                if (stormMode || blastMode) {
                    effect.state = 2;
                }
                if (effect.type == 13 && helperReady) {
                    helperReady = false;
                    effect.state = 1;
                }
                if (helperDismiss && effect.type == 13) {
                    helperDismiss = false;
                    effect.state = 2;
                }
                // idleTimer is the effect's age in ms; the state-0 logic below waits until it
                // passes 100 ms.
                effect.idleTimer += elapsed;
                // During these powers only the helper (13), board (10), faller (11) and launcher
                // (14) survive.
                if ((dashMode || blastMode || slashMode || boardMode || jumpMode || helperMode) && effect.type != 13
                        && effect.type != 10 && effect.type != 11 && effect.type != 14) {
                    effect.game.removeEffect(effect);
                }
                // Blocked events send types 1 and 2 to their leaving state.
                if ((effect.type == 1 || effect.type == 2) && eventsBlocked) {
                    effect.state = 2;
                }
                if (boardActive && effect.type == 3) {
                    effect.game.removeEffect(effect);
                }
                if (effect.state == 0) {
                    // Types 3, 7 and 13 advance their own frames inside the per-type blocks below;
                    // the others advance mainAnim here.
                    if (effect.type != 3 && effect.type != 7 && effect.type != 13) {
                        effect.mainAnim.advance(elapsed);
                    }
                    if (effect.idleTimer > 100) {
                        // Type 3 plays its animation once, then leaves; while it plays it drains
                        // the player on contact, but only when the player is in state 0.
                        if (effect.type == 3) {
                            effect.mainAnim.advance(elapsed);
                            if (effect.mainAnim.isFinished()) {
                                effect.mainAnim.restart(0);
                                effect.state = 2;
                            }
                            if (effect.checkHit() && PlayerSpriteController.getState() == 0) {
                                Projectile.startAutoPilot();
                                effect.slowAndDrain();
                            }
                        } else if (effect.type == 13) {
                            effect.parts[0].advance(elapsed);
                            effect.delay += elapsed;
                            if (helperStart) {
                                helperStart = false;
                                effect.state = 1;
                            }
                            effect.eventTimer += elapsed;
                            if (effect.eventTimer > 600 && !effect.finished) {
                                effect.finished = true;
                                effect.game.triggerEvent(14);
                            }
                        } else if (effect.type == 7) {
                            if (effect.movingLeft) {
                                effect.frames[2].advance(elapsed);
                                if (effect.idleTimer > 300) {
                                    effect.frameIndex = 1;
                                    effect.state = 1;
                                }
                            } else if (effect.movingRight) {
                                effect.frames[0].advance(elapsed);
                                if (effect.idleTimer > 300) {
                                    effect.frameIndex = 3;
                                    effect.state = 1;
                                }
                            }
                            if (!effect.hitTarget) {
                                // The player box is the player sprite centered on the player's
                                // pixel position, converted from 8.8 world units to screen
                                // coordinates.
                                effect.hitTarget = overlaps(effect.posX, effect.posY, effect.width, effect.height,
                                        (PlayerSpriteController.posX >> 8) - player.sprites[0].getWidth() / 2,
                                        (PlayerSpriteController.posY >> 8) - player.sprites[0].getHeight() / 2 - effect.game.scrollY,
                                        player.sprites[0].getWidth(), player.sprites[0].getHeight());
                                if (effect.hitTarget) {
                                    Projectile.startAutoPilot();
                                    effect.slowAndDrain();
                                    effect.frameIndex = 4;
                                    effect.state = 2;
                                }
                            }
                        }
                    }
                } else if (effect.state == 1) {
                    // In state 1, type 5 shows altAnim while advancing and mainAnim while
                    // retreating, and type 8 advances nothing.
                    if (effect.type == 5) {
                        if (!effect.retreating) {
                            effect.altAnim.advance(elapsed);
                        } else {
                            effect.mainAnim.advance(elapsed);
                        }
                    } else if (effect.type == 13) {
                        effect.parts[1].advance(elapsed);
                    } else if (effect.type == 7) {
                        effect.frames[effect.frameIndex].advance(elapsed);
                    } else if (effect.type != 8) {
                        if (effect.type == 10) {
                            effect.singleFrame.advance(elapsed);
                        } else {
                            effect.mainAnim.advance(elapsed);
                        }
                    }
                    // Type 1 waits until it is 2000 ms old before it moves.
                    if (effect.type == 1) {
                        if (effect.idleTimer > 2000) {
                            effect.advance(elapsed);
                        }
                    } else if (effect.type != 6 && effect.type != 11 && effect.type != 14) {
                        if (effect.type == 2) {
                            effect.advance(elapsed);
                        } else if (effect.type == 4) {
                            if (effect.posY > 0) {
                                effect.posY -= elapsed / 2;
                            } else {
                                effect.frameDelay += elapsed;
                                if (effect.frameDelay > 50) {
                                    effect.state = 2;
                                    continue;
                                }
                            }
                            GameScene game = effect.game;
                            Actor target;
                            // Every actor overlapping the shot is removed with a popup, since the
                            // loop goes on after a hit, so one shot can clear several actors in
                            // the same frame.
                            for (int i = 0; i < entities.size(); i++) {
                                if ((target = (Actor) entities.elementAt(i)) != null && target.type != 41 && target.type != 52
                                        && target.kind != 7) {
                                    if (effect.type != 7) {
                                        boolean hit;
                                        if (freezeCamera) {
                                            hit = false;
                                        } else {
                                            int targetX;
                                            // Kind-2 actors store x in 8.8 fixed point; the others
                                            // store pixels.
                                            if (target.kind == 2) {
                                                targetX = target.posX >> 8;
                                            } else {
                                                targetX = target.posX;
                                            }
                                            int left = targetX - target.anchorX;
                                            int top = target.posY;
                                            // Kinds 16, 11 and 15, and type 32 of kind 1, are
                                            // tested with their sprite's frame-0 box; all other
                                            // actors use their own width and height.
                                            if (target.kind == 1 && target.type == 32) {
                                                hit = Actor.intersects(effect.posX + effect.mainAnim.frame(0).offsetX,
                                                        effect.posY + effect.mainAnim.frame(0).offsetY, effect.mainAnim.frame(0).width,
                                                        effect.mainAnim.frame(0).height, left + target.sprite.frame(0).offsetX,
                                                        top + target.sprite.frame(0).offsetY - target.game.scrollY,
                                                        target.sprite.frame(0).width, target.sprite.frame(0).height);
                                            } else if (target.kind == 16) {
                                                hit = Actor.intersects(effect.posX + effect.mainAnim.frame(0).offsetX,
                                                        effect.posY + effect.mainAnim.frame(0).offsetY, effect.mainAnim.frame(0).width,
                                                        effect.mainAnim.frame(0).height, left + target.sprite.frame(0).offsetX,
                                                        top + target.sprite.frame(0).offsetY - target.game.scrollY,
                                                        target.sprite.frame(0).width, target.sprite.frame(0).height);
                                            } else if (target.kind == 11) {
                                                hit = Actor.intersects(effect.posX + effect.mainAnim.frame(0).offsetX,
                                                        effect.posY + effect.mainAnim.frame(0).offsetY, effect.mainAnim.frame(0).width,
                                                        effect.mainAnim.frame(0).height, left + target.sprite.frame(0).offsetX,
                                                        top + target.sprite.frame(0).offsetY - target.game.scrollY,
                                                        target.sprite.frame(0).width, target.sprite.frame(0).height);
                                            } else if (target.kind == 15) {
                                                hit = Actor.intersects(effect.posX + effect.mainAnim.frame(0).offsetX,
                                                        effect.posY + effect.mainAnim.frame(0).offsetY, effect.mainAnim.frame(0).width,
                                                        effect.mainAnim.frame(0).height, left + target.sprite.frame(0).offsetX,
                                                        top + target.sprite.frame(0).offsetY - target.game.scrollY,
                                                        target.sprite.frame(0).width, target.sprite.frame(0).height);
                                            } else {
                                                hit = Actor.intersects(effect.posX + effect.mainAnim.frame(0).offsetX,
                                                        effect.posY + effect.mainAnim.frame(0).offsetY, effect.mainAnim.frame(0).width,
                                                        effect.mainAnim.frame(0).height, left, top - target.game.scrollY,
                                                        target.width, target.height);
                                            }
                                        }
                                        if (hit) {
                                            // Platforms (kind 14) emit a particle before they are
                                            // removed.
                                            if (target.kind == 14) {
                                                target.emitParticle();
                                            }
                                            game.removeEffect(effect);
                                            game.addEntityPopup(target);
                                            removeEntity(target);
                                        }
                                    } else {
                                        game.removeEffect(effect);
                                    }
                                }
                            }
                        } else if (effect.type == 5) {
                            effect.advance(elapsed);
                        } else if (effect.type == 10) {
                            // The board is frozen while the player is in state 3.
                            if (PlayerSpriteController.getState() != 3) {
                                // Type 10 rises 1 px per 4 ms until it reaches 7/8 of groundLine.
                                // There the player switches sides once, guarded by hitFlag.
                                if (effect.posY > groundLine - groundLine / 8) {
                                    effect.posY -= elapsed / 4;
                                } else {
                                    effect.posY = groundLine - groundLine / 8;
                                    if (!effect.hitFlag) {
                                        effect.hitFlag = true;
                                        PlayerSpriteController.setState(1);
                                        PlayerSpriteController.facingRight = !(PlayerSpriteController.onLeft = !PlayerSpriteController.onLeft);
                                        player.clearKeys();
                                    }
                                }
                                if (!effect.hitTarget) {
                                    effect.hitTarget = overlaps((PlayerSpriteController.posX >> 8) - player.sprites[0].getWidth() / 2,
                                            (PlayerSpriteController.posY >> 8) - effect.game.scrollY - player.sprites[0].getHeight() / 2,
                                            player.sprites[0].getWidth(), player.sprites[0].getHeight(),
                                            effect.posX + effect.singleFrame.frame(0).offsetX,
                                            effect.posY + effect.singleFrame.frame(0).offsetY, effect.singleFrame.frame(0).width,
                                            effect.singleFrame.frame(0).height);
                                    // Touching the board starts board mode. It sets speed 210,
                                    // puts the board target at the effect's position and saves the
                                    // current energy.
                                    if (effect.hitTarget) {
                                        PlayerSpriteController.scrollSpeed = 210;
                                        boardMode = true;
                                        boardPending = false;
                                        // cameraPulling starts the board-mode pull in
                                        // updateCamera, and boardTimer from 0 lets spawnWave stop
                                        // spawning after 6000 ms.
                                        PlayerSpriteController.cameraPulling = true;
                                        PlayerSpriteController.boardTimer = 0;
                                        PlayerSpriteController.targetX = effect.posX;
                                        PlayerSpriteController.targetY = effect.posY;
                                        PlayerSpriteController.setState(10);
                                        boardActive = true;
                                        savedEnergy = energy;
                                        popupDone = false;
                                        effect.game.removeEffect(effect);
                                    }
                                }
                            }
                        } else if (effect.type == 9) {
                            // The guard pauses entirely while the player warning is up.
                            if (!PlayerSpriteController.warning) {
                                // After a hit that no longer holds the player, the guard switches
                                // to returning and drops off the bottom.
                                if (effect.hitTarget && PlayerSpriteController.getState() != 9) {
                                    effect.patrolTime = 0;
                                    effect.retreating = false;
                                    effect.returning = true;
                                    effect.movingLeft = false;
                                    effect.movingRight = false;
                                }
                                // After 8000 ms of patrol the guard retreats upward to start a
                                // fresh patrol.
                                if (effect.patrolTime > 8000) {
                                    effect.patrolTime = 0;
                                    effect.retreating = true;
                                    effect.returning = false;
                                    effect.movingLeft = false;
                                    effect.movingRight = false;
                                }
                                // Retreating rises 1 pixel per 4 ms to a fifth of the screen above
                                // groundLine, then patrols leftward.
                                if (effect.retreating) {
                                    if (effect.posY >= groundLine - screenHeight / 5) {
                                        effect.posY -= elapsed / 4;
                                    } else {
                                        effect.retreating = false;
                                        effect.returning = false;
                                        effect.movingLeft = true;
                                    }
                                } else if (effect.returning) {
                                    // Returning falls 1 pixel per 4 ms until below the screen
                                    // bottom, then the guard is removed.
                                    if (effect.posY <= screenHeight) {
                                        effect.posY += elapsed / 4;
                                    } else {
                                        effect.game.removeEffect(effect);
                                    }
                                } else if (effect.movingLeft) {
                                    effect.patrolTime += elapsed;
                                    // Patrol moves 1 pixel per 7 ms between the walls and reverses
                                    // at each.
                                    if (effect.posX > wallWidth) {
                                        effect.posX -= elapsed / 7;
                                    } else {
                                        effect.movingLeft = false;
                                        effect.movingRight = true;
                                    }
                                } else if (effect.movingRight) {
                                    effect.patrolTime += elapsed;
                                    if (effect.posX + effect.width < screenWidth - wallWidth) {
                                        effect.posX += elapsed / 7;
                                    } else {
                                        effect.movingLeft = true;
                                        effect.movingRight = false;
                                    }
                                }
                                if (!effect.hitTarget) {
                                    effect.hitTarget = effect.checkHit();
                                    if (effect.hitTarget && isHazardActive()) {
                                        effect.state = 2;
                                    }
                                    if (effect.hitTarget && PlayerSpriteController.getState() == 0) {
                                        Projectile.startAutoPilot();
                                        effect.slowAndDrain();
                                        PlayerSpriteController.setState(9);
                                        // The guard grabs the player into state 9. On the left
                                        // half the player is put just right of the guard, facing
                                        // right; on the right half the player takes the guard's x
                                        // and onLeft is set.
                                        if ((PlayerSpriteController.posX >> 8) < screenWidth / 2) {
                                            PlayerSpriteController.attackX = effect.posX;
                                            PlayerSpriteController.attackY = effect.posY;
                                            PlayerSpriteController.posX = effect.posX + effect.width;
                                            PlayerSpriteController.facingRight = true;
                                        } else {
                                            PlayerSpriteController.attackX = effect.posX;
                                            PlayerSpriteController.attackY = effect.posY;
                                            PlayerSpriteController.posX = effect.posX;
                                            PlayerSpriteController.onLeft = true;
                                        }
                                    } else if (effect.hitTarget && PlayerSpriteController.getState() == 1 || isHazardActive()) {
                                        effect.game.addEffectPopup(effect);
                                        effect.game.removeEffect(effect);
                                    }
                                }
                            }
                        } else if (effect.type == 7) {
                            if (effect.movingLeft) {
                                effect.frameIndex = 1;
                                effect.frames[1].advance(elapsed);
                            } else {
                                effect.frameIndex = 3;
                                effect.frames[3].advance(elapsed);
                            }
                            effect.advance(elapsed);
                        }
                    } else {
                        effect.advance(elapsed);
                    }
                } else if (effect.state == 2) {
                    // Leaving effects that were never hit fall half a pixel per ms; the helper
                    // stays where it is.
                    if (!effect.hitTarget && effect.type != 13) {
                        effect.posY += elapsed / 2;
                    }
                    if (effect.type == 4) {
                        effect.game.removeEffect(effect);
                    } else if (effect.type == 9) {
                        effect.game.addEffectPopup(effect);
                        effect.game.removeEffect(effect);
                    } else if (effect.type == 10) {
                        effect.game.removeEffect(effect);
                    } else if (effect.type == 13) {
                        effect.parts[2].advance(elapsed);
                        // When the helper's exit ends, the player returns to state 1 and cameraReturning
                        // starts the camera easing back.
                        if (effect.parts[2].isFinished()) {
                            PlayerSpriteController.setState(1);
                            helperMode = false;
                            PlayerSpriteController.cameraPulling = false;
                            PlayerSpriteController.cameraReturning = true;
                            effect.game.removeEffect(effect);
                        }
                    } else if (effect.type == 5) {
                        ((Animator) null).advance(elapsed);
                        if (((Animator) null).isFinished()) {
                            effect.game.removeEffect(effect);
                        }
                    } else if (effect.type != 6 && effect.type != 11) {
                        if (effect.type == 7) {
                            effect.frames[4].advance(elapsed);
                            if (effect.frames[4].isFinished()) {
                                effect.game.removeEffect(effect);
                            }
                        } else if (effect.altAnim != null) {
                            effect.altAnim.advance(elapsed);
                            if (effect.altAnim.isFinished()) {
                                effect.game.removeEffect(effect);
                            }
                        } else {
                            effect.game.removeEffect(effect);
                        }
                    } else {
                        effect.altAnim.advance(elapsed);
                        if (effect.altAnim.isFinished()) {
                            if (effect.type != 11 && effect.type != 14) {
                                if (comboCount < 5) {
                                    coinCount++;
                                    comboCount++;
                                } else {
                                    comboCount = 0;
                                    coinCount++;
                                    effect.game.showConvertHint();
                                }
                            }
                            effect.game.removeEffect(effect);
                        }
                    }
                } else if (effect.state == 3) {
                    // State 3 replays altAnim, then returns the effect to state 0 with returning
                    // set.
                    effect.mainAnim.restart(0);
                    effect.altAnim.advance(elapsed);
                    if (effect.altAnim.isFinished()) {
                        effect.altAnim.restart(0);
                        effect.state = 0;
                        effect.returning = true;
                        effect.retreating = false;
                    }
                }
            }
        }
    }

    /**
     * Types 0, 1 and 4 play their sprite once and are removed. Type 1 sets popupDone at the end,
     * and type 4 (the convert icon) runs updateSpawnSchedule so the bonus appears as the icon
     * finishes. Type 2 rises to mid-screen and expires after 500 ms, and type 3 sets popupDone on
     * its first update.
     */
    private static void updatePopups(int elapsed) {
        for (int i = 0; i < popups.size(); i++) {
            EntitySpawn popup = (EntitySpawn) popups.elementAt(i);
            if (popup.type != 0 && popup.type != 1 && popup.type != 4) {
                if (popup.type == 2) {
                    if (popup.posY > screenHeight >> 1) {
                        popup.posY -= elapsed / 6;
                    }
                    popup.extra += elapsed;
                    if (popup.extra > 500) {
                        removePopup(popup);
                    }
                } else if (popup.type == 3) {
                    popup.sprite.advance(elapsed);
                    if (!popup.flagged) {
                        popup.flagged = true;
                        popupDone = true;
                    }
                    if (popup.sprite.isFinished()) {
                        popup.sprite.restart(0);
                        removePopup(popup);
                    }
                }
            } else {
                popup.sprite.advance(elapsed);
                if (popup.sprite.isFinished()) {
                    if (popup.type == 1) {
                        popupDone = true;
                    }
                    if (popup.type == 4) {
                        popup.game.updateSpawnSchedule();
                    }
                    popup.sprite.restart(0);
                    removePopup(popup);
                }
            }
        }
    }

    /**
     * Advances and culls every Actor for one step, first refilling with a wave when fewer than
     * four actors remain. For each actor it applies off-screen thinning, power clearing,
     * activation, the type-33 slowdown and removal once the actor falls a screen below the view.
     */
    private void updateEntities(int elapsed) {
        if (entitiesFrozen) {
            return;
        }
        if (entities.size() < 4) {
            spawnWave();
        }
        boolean bonusOnScreen = false;
        for (int index = 0; index < entities.size(); index++) {
            Actor actor = (Actor) entities.elementAt(index);
            // In stages 0 to 3, an ordinary actor is dropped while it and some kind-3 actor above
            // it are both still outside the screen band, which thins actors under an icon cluster
            // before they appear.
            if (stage < 4 && actor.kind != 3 && actor.kind != 14 && actor.kind != 7 && actor.type != 40 && actor.type != 41) {
                boolean hidden = false;
                int x = actor.posX;
                int y = actor.posY;
                int offsetX = actor.offsetX;
                int offsetY = actor.offsetY;
                int width = actor.width;
                int height = actor.height;
                int screenY = y - scrollY;
                for (int j = 0; j < entities.size(); j++) {
                    Actor other;
                    if ((other = (Actor) entities.elementAt(j)) != null && other.kind == 3) {
                        int otherX = other.posX;
                        int otherPosY = other.posY;
                        int otherOffsetX = other.offsetX;
                        int otherOffsetY = other.offsetY;
                        int otherWidth = other.width;
                        int otherHeight = other.height;
                        int otherY;
                        if ((otherY = otherPosY - scrollY) < screenY
                                && !overlaps(0, -otherHeight, screenWidth, screenHeight, otherX + otherOffsetX, otherY + otherOffsetY,
                                        otherWidth, otherHeight)
                                && !overlaps(0, -height, screenWidth, screenHeight, x + offsetX, screenY + offsetY, width, height)) {
                            hidden = true;
                            break;
                        }
                    }
                }
                if (hidden) {
                    removeEntity(actor);
                }
            }
            // Type-43 actors are removed while any hazard mode is on.
            if (isHazardActive() && actor.type == 43) {
                removeEntity(actor);
            }
            // Any kind-14 actor in the list, on screen or not, blocks new platforms through
            // platformBlocked at the end of the pass.
            if (actor != null && actor.kind == 14) {
                bonusOnScreen = true;
            }
            // A type-52 actor clears other actors between three widths above it and two widths
            // below it. Example: width 20 and posY 1000 clear the range from 940 to 1040.
            if (actor.type == 52) {
                int top = actor.posY - actor.width * 3;
                int bottom = actor.posY + (actor.width << 1);
                for (int j = 0; j < entities.size(); j++) {
                    Actor other;
                    if ((other = (Actor) entities.elementAt(j)) != null && other != actor && other.kind != 3 && other.kind != 7
                            && other.posY > top && other.posY < bottom) {
                        removeEntity(other);
                    }
                }
            }
            if (actor != null) {
                int x;
                if (actor.kind == 2) {
                    x = actor.posX >> 8;
                } else {
                    x = actor.posX;
                }
                int offsetX = actor.offsetX;
                int offsetY = actor.offsetY;
                int width = actor.width;
                int height = actor.height;
                int screenY = actor.posY - scrollY;
                // During board or storm, platforms are removed once they leave the visible band.
                if ((boardMode || stormMode) && actor.kind == 14
                        && !overlaps(0, -height, screenWidth, screenHeight + height, x + offsetX, screenY + offsetY, width, height)) {
                    removeEntity(actor);
                }
                // Enabled kind-7 actors update even while off screen.
                if (actor.kind == 7 && actor.enabled) {
                    actor.update(elapsed);
                }
                // The visible band runs from one actor height above the screen to one below it, so
                // actors are handled slightly before they appear.
                if (overlaps(0, -height, screenWidth, screenHeight + height, x + offsetX, screenY + offsetY, width, height)) {
                    // Shoot mode fires one coin shot per actor, marked by shotFired, when the
                    // actor is within half a screen height of the player; if the distance call
                    // throws, the gap stays at screenHeight and nothing fires.
                    if (shootMode && !actor.shotFired && PlayerSpriteController.getState() == 0) {
                        int gap = screenHeight;
                        try {
                            gap = distance(PlayerSpriteController.posX >> 8, PlayerSpriteController.posY >> 8, actor.posX, actor.posY);
                        } catch (Exception ignored) {}
                        if (gap <= screenHeight / 2) {
                            actor.shotFired = true;
                            triggerEvent(4);
                        }
                    }
                    // Capture mode turns a platform below the top eighth of the screen into a
                    // capture effect at its screen position.
                    if (captureMode && actor.kind == 14 && actor.type == 14 && actor.posY - scrollY > screenHeight / 8) {
                        relicKind = 14;
                        relicX = actor.posX;
                        relicY = actor.posY - scrollY;
                        triggerEvent(6);
                        removeEntity(actor);
                    }
                    // Platform mode turns up to four ordinary actors below the top seventh into
                    // platforms; the next eligible actor ends the mode and restores player scroll
                    // speed 63.
                    if (platformMode && actor.posY - scrollY > screenHeight / 7 && actor.kind != 14 && actor.type != 52
                            && actor.type != 41 && actor.kind != 7) {
                        if (placeCount < 4) {
                            // A platform spawned past the right wall is pulled in so it stays
                            // inside the playfield.
                            if (actor.posX > screenWidth - wallWidth) {
                                actor.posX = screenWidth - wallWidth - width;
                            }
                            placeCount++;
                            spawnPlatform(actor.posY, actor.posX);
                            System.out.println(new StringBuffer().append("Element type ").append(actor.type).toString());
                            addEntityPopup(actor);
                            removeEntity(actor);
                        } else {
                            placeCount = 0;
                            PlayerSpriteController.platformTimer = 0;
                            PlayerSpriteController.scrollSpeed = 63;
                            platformMode = false;
                            PlayerSpriteController.autoPilot = false;
                        }
                    }
                    // The clearing area is the board band (full screen width, board height, at the
                    // board target) in board mode, or the third of the screen on the player's side
                    // at the player's height in slash mode. Platforms and most obstacles inside
                    // the area are cleared, while the listed item and pickup types survive.
                    if (boardMode || slashMode) {
                        int areaX;
                        int areaY;
                        int areaWidth;
                        int areaHeight;
                        if (boardMode) {
                            areaX = PlayerSpriteController.targetX;
                            areaY = PlayerSpriteController.targetY;
                            areaWidth = screenWidth;
                            areaHeight = boardSprite.getHeight();
                        } else {
                            if (PlayerSpriteController.onLeft) {
                                areaX = 0;
                                areaY = (PlayerSpriteController.posY >> 8) - scrollY;
                            } else {
                                areaX = screenWidth - screenWidth / 3;
                                areaY = (PlayerSpriteController.posY >> 8) - scrollY;
                            }
                            areaWidth = screenWidth / 3;
                            areaHeight = player.sprites[11].getHeight();
                        }
                        if (overlaps(areaX, areaY, areaWidth, areaHeight, actor.posX, actor.posY - scrollY, actor.width, actor.height)) {
                            if (actor.type == 14) {
                                actor.emitParticle();
                                addEntityPopup(actor);
                                removeEntity(actor);
                            } else if (actor.type != 6 && actor.type != 7 && actor.type != 48 && actor.type != 50 && actor.type != 51
                                    && actor.type != 30 && actor.type != 31 && actor.type != 29 && actor.type != 35
                                    && actor.type != 41 && actor.type != 52) {
                                addEntityPopup(actor);
                                removeEntity(actor);
                            }
                        }
                    }
                    // Storm and sweep clear the same types once they are below the top fifth of
                    // the screen.
                    if ((stormMode || sweepMode) && actor.posY - scrollY > screenHeight / 5) {
                        if (actor.type == 14) {
                            actor.emitParticle();
                            addEntityPopup(actor);
                            removeEntity(actor);
                        } else if (actor.type != 6 && actor.type != 7 && actor.type != 48 && actor.type != 50 && actor.type != 51
                                && actor.type != 30 && actor.type != 31 && actor.type != 29 && actor.type != 35 && actor.type != 41
                                && actor.type != 52) {
                            addEntityPopup(actor);
                            removeEntity(actor);
                        }
                    }
                    // An actor activates the first time it is visible; rightEdgeHit is set if it
                    // was already below the top sixth by then.
                    if (!actor.active && actor.kind != 7 && actor.kind != 14 && actor.type != 44) {
                        actor.active = true;
                        if (actor.posY - scrollY > screenHeight / 6) {
                            actor.rightEdgeHit = true;
                        }
                    }
                    // An update result of 200 asks for an immediate draw with the Graphics kept
                    // from the first paint.
                    if (actor.update(elapsed) == 200) {
                        actor.draw(canvasGraphics, 0, scrollY);
                    }
                }
                if (actor != null && actor.type == 33 && !actor.hit && !boardActive) {
                    // A type-33 entity passing the marker line (currentY) cuts energy to 20
                    // for 3000 ms, shows the guard popup and is removed.
                    if (actor.posY - scrollY > currentY) {
                        // The popup is placed at the actor's screen position.
                        int popupX = actor.posX;
                        int popupY = actor.posY - scrollY;
                        new Animator();
                        Animator animator = new Animator(guardSprite);
                        EntitySpawn popup = new EntitySpawn(animator, popupX, popupY, this, 0);
                        popups.addElement(popup);
                        slowdownActive = true;
                        slowdownTimer = 0;
                        // fallOff runs only outside hazard modes.
                        if (!isHazardActive()) {
                            actor.fallOff();
                        }
                        energyBeforeSlowdown = energy;
                        energy = 20;
                        removeEntity(actor);
                    }
                } else if (actor != null) {
                    // Kind-7 actors other than the relic are kept until two screens below the top,
                    // and everything else until it passes the screen bottom.
                    if (actor.kind == 7 && actor.type != 53) {
                        if (actor.posY - scrollY > screenHeight << 1) {
                            removeEntity(actor);
                        }
                    } else if (actor.posY - scrollY > screenHeight) {
                        removeEntity(actor);
                    }
                }
            }
        }
        platformBlocked = bonusOnScreen;
    }

    /**
     * Clears only entities, moves the spawn line one screen above the current view and spawns two
     * waves; effects and popups are kept.
     */
    public final void removeAllElements() {
        entities.removeAllElements();
        spawnY = scrollY - screenHeight;
        for (int i = 0; i < 2; i++) {
            spawnWave();
        }
    }

    /**
     * Hides the combo bar through hudConverted and plays the convert icon over it as popup type 4;
     * when that popup finishes, updatePopups calls updateSpawnSchedule, which spawns the next
     * item.
     */
    public final void showConvertHint() {
        System.out.println("convertHudScrollToPowerUp");
        hudConverted = true;
        EntitySpawn popup = new EntitySpawn(convertIcon, comboX, comboY, this, 4);
        popups.addElement(popup);
    }

    /**
     * Spawns one item at the screen top (laneY = scrollY): the queued unlock if any, otherwise a
     * bonus when the schedule entry is non-zero and a power is unlocked, otherwise the next pickup
     * in pickupOrder.
     */
    private void updateSpawnSchedule() {
        int laneY = this.scrollY;
        if (queuedPending) {
            queuedPending = false;
            switch (queuedEvent) {
                case 29:
                    spawnLock(laneY);
                    break;
                case 31:
                    spawnBattery(laneY);
                    break;
                case 48:
                    spawnMedal(laneY);
                    break;
                case 49:
                    spawnTrophy(laneY);
                    break;
                case 50:
                    spawnStar(laneY);
                    break;
                case 51:
                    spawnGear(laneY);
                    break;
                default:
                    break;
            }
            // The queued item is spawned once and the queue is cleared.
            queuedEvent = -1;
            return;
        }
        if (captureMode) {
            // Capture mode's timer is set past 7000 whenever a regular item spawns.
            PlayerSpriteController.captureTimer = 7001;
        }
        // cycleIndex, pickupIndex and bonusIndex wrap to 0 at their table lengths, so the schedules
        // repeat.
        cycleIndex++;
        if (cycleIndex >= Palette.bonusSchedule.length) {
            cycleIndex = 0;
        }
        if (Palette.bonusSchedule[cycleIndex] != 0) {
            bonusIndex++;
            if (bonusIndex >= Palette.bonusOrder.length) {
                bonusIndex = 0;
            }
            // unlockedCount is the number of powerLevels entries set to 1, and with at least one
            // of them the search below runs. The loop ends only when bonusOrder holds an index
            // whose powerLevels entry is 1. bonusOrder must therefore list every power index that
            // can be unlocked, and no entry i may hold the value i: the skip compares lastBonusIndex, an
            // index, with a value, and would otherwise pass over the only unlocked power forever.
            if (unlockedCount != 0) {
                boolean found = false;
                // Skip ahead to a bonus whose power-up is unlocked.
                do {
                    for (int power = 0; power < 6; power++) {
                        if (Palette.bonusOrder[bonusIndex] == power && powerLevels[power] == 1) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        bonusIndex++;
                        if (bonusIndex >= Palette.bonusOrder.length) {
                            bonusIndex = 0;
                        }
                        if (Palette.bonusOrder[bonusIndex] == lastBonusIndex) {
                            bonusIndex++;
                            if (bonusIndex >= Palette.bonusOrder.length) {
                                bonusIndex = 0;
                            }
                        }
                    }
                } while (!found);
                // lastBonusIndex feeds the skip test on the next search.
                lastBonusIndex = bonusIndex;
                // bonusOrder values are powerLevels indices: 0 lock, 1 battery, 2 medal, 3 trophy,
                // 4 star, 5 gear. clearLevel and checkUnlocks use the same pairing, with index 4
                // tied to starEarned and index 5 to gearEarned.
                switch (Palette.bonusOrder[bonusIndex]) {
                    case 0:
                        spawnLock(laneY);
                        return;
                    case 1:
                        spawnBattery(laneY);
                        return;
                    case 2:
                        spawnMedal(laneY);
                        return;
                    case 3:
                        spawnTrophy(laneY);
                        return;
                    case 4:
                        spawnStar(laneY);
                        return;
                    case 5:
                        spawnGear(laneY);
                        break;
                    default:
                        break;
                }
                return;
            }
        }
        // Pickup codes: 1 and 3 give a wrench, 2 and 5 a gem, and 4 a spiral (type 35); other
        // codes spawn nothing.
        pickupIndex++;
        if (pickupIndex >= Palette.pickupOrder.length) {
            pickupIndex = 0;
        }
        switch (Palette.pickupOrder[pickupIndex]) {
            case 1:
                spawnWrench(laneY);
                return;
            case 2:
                spawnGem(laneY);
                return;
            case 3:
                spawnWrench(laneY);
                return;
            case 4: {
                new Animator();
                Animator animator;
                Frame frame = (animator = new Animator(spiralSprites)).frame(0);
                int width = frame.width;
                int height = animator.frame(0).height;
                // Like spawnMedal, this roll only advances the random seed.
                randomRange(3, 100);
                Actor actor;
                (actor = new Actor(35, animator, width, height, this)).setPosX((screenWidth - width) / 2);
                entities.addElement(actor);
                actor.posY = laneY;
                return;
            }
            case 5:
                spawnGem(laneY);
                break;
            default:
                break;
        }
    }

    /**
     * Removes every kind-14 actor except keep.
     */
    public final void removeBonusesExcept(Actor keep) {
        for (int i = 0; i < entities.size(); i++) {
            Actor other;
            if ((other = (Actor) entities.elementAt(i)) != null && other != keep && other.kind == 14) {
                removeEntity(other);
            }
        }
    }

    /**
     * Each eventSchedule row is {item type, distance}. Once distance reaches a row, its item
     * unlocks once per run: a faller drops, the unlock panel text is set, and the item is queued
     * to spawn first. Medal (48) and trophy (49) also need lockEarned, batteryEarned, gearEarned and
     * starEarned. The check is skipped while isHazardActive is true. The unlock panel selects the
     * gallery entry of the cleared flag the item is stored in (gear 5, star 6).
     */
    private void checkUnlocks() {
        if (isHazardActive()) {
            return;
        }
        for (int i = 0; i < eventSchedule.length; i++) {
            // Every row whose distance has been passed is checked again on each tick; the unlocked
            // flags stop a row from firing twice. If several rows fire in one call, queuedEvent
            // keeps the last.
            if (distance >= eventSchedule[i][1]) {
                switch (eventSchedule[i][0]) {
                    case 29:
                        if (!lockUnlocked) {
                            triggerEvent(11);
                            lockUnlocked = true;
                            MenuScreen.lines = Dialog.wrapText(Screen.getText(70), bodyFont, MenuScreen.panelWidth);
                            // stageComplete makes the end of the run show the unlock panel after
                            // the result screen, as the key handling in updateFrame walks from one
                            // panel to the next.
                            stageComplete = true;
                            softKeysDirty = true;
                            queuedEvent = 29;
                            GameScreen.helpScreen.selected = 1;
                        }
                        break;
                    case 31:
                        if (!batteryUnlocked) {
                            triggerEvent(11);
                            MenuScreen.lines = Dialog.wrapText(Screen.getText(70), bodyFont, MenuScreen.panelWidth);
                            stageComplete = true;
                            softKeysDirty = true;
                            batteryUnlocked = true;
                            queuedEvent = 31;
                            GameScreen.helpScreen.selected = 2;
                        }
                        break;
                    case 48:
                        if (GameScreen.starEarned && GameScreen.lockEarned && GameScreen.batteryEarned && GameScreen.gearEarned && !medalUnlocked) {
                            triggerEvent(11);
                            stageComplete = true;
                            MenuScreen.lines = Dialog.wrapText(Screen.getText(70), bodyFont, MenuScreen.panelWidth);
                            softKeysDirty = true;
                            medalUnlocked = true;
                            queuedEvent = 48;
                            GameScreen.helpScreen.selected = 3;
                        }
                        break;
                    case 49:
                        if (GameScreen.starEarned && GameScreen.lockEarned && GameScreen.batteryEarned && GameScreen.gearEarned && !trophyUnlocked) {
                            triggerEvent(11);
                            stageComplete = true;
                            MenuScreen.lines = Dialog.wrapText(Screen.getText(70), bodyFont, MenuScreen.panelWidth);
                            softKeysDirty = true;
                            trophyUnlocked = true;
                            queuedEvent = 49;
                            GameScreen.helpScreen.selected = 4;
                        }
                        break;
                    case 50:
                        if (!starUnlocked) {
                            triggerEvent(11);
                            stageComplete = true;
                            MenuScreen.lines = Dialog.wrapText(Screen.getText(70), bodyFont, MenuScreen.panelWidth);
                            softKeysDirty = true;
                            starUnlocked = true;
                            queuedEvent = 50;
                            GameScreen.helpScreen.selected = 6;
                        }
                        break;
                    case 51:
                        if (!gearUnlocked) {
                            triggerEvent(11);
                            stageComplete = true;
                            MenuScreen.lines = Dialog.wrapText(Screen.getText(70), bodyFont, MenuScreen.panelWidth);
                            softKeysDirty = true;
                            gearUnlocked = true;
                            queuedEvent = 51;
                            GameScreen.helpScreen.selected = 5;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Spawns one wave above the current spawn line. While a power is near its end (its timer past
     * a cutoff, or more than one hit in jump mode), nothing spawns, so the screen ahead stays
     * clear. Each of up to three slots takes a gap from the budget row that contains distance (0
     * if none) and places one spawn code there.
     */
    private void spawnWave() {
        if (sweepMode && PlayerSpriteController.sweepTimer > 12000) {
            return;
        }
        if (slashMode && PlayerSpriteController.slashTimer > 3500) {
            return;
        }
        if (dashMode && PlayerSpriteController.dashTimer > 1500) {
            return;
        }
        if (boardMode && PlayerSpriteController.boardTimer > 6000) {
            return;
        }
        if (jumpMode && PlayerSpriteController.hitCount > 1) {
            return;
        }
        if (stormMode && PlayerSpriteController.stormTimer > 6000) {
            return;
        }
        if (blastMode && PlayerSpriteController.blastTimer > 500) {
            return;
        }
        if (helperMode && PlayerSpriteController.helperTimer > 3000) {
            return;
        }
        // randomRange(0, n) returns 0 to n-1, a valid wave index for this stage.
        int wave = randomRange(0, waveTable[stage].length);
        for (int slot = 0; slot < 3; slot++) {
            int gap = 0;
            for (int row = 0; row < budgetTable.length; row++) {
                if (distance >= budgetTable[row][0] && distance < budgetTable[row][1]) {
                    gap = budgetTable[row][2];
                    break;
                }
            }
            // The gap is taken before the -1 test, so even the slot that ends the wave uses up
            // budget.
            int laneY = takeBudget(gap);
            if (waveTable[stage][wave][slot] == -1) {
                return;
            }
            // spawnIndex cycles from 0 to 30, so every laneTable row needs at least 31 entries.
            spawnIndex++;
            if (spawnIndex > 30) {
                spawnIndex = 0;
            }
            spawnLane = laneTable[stage][spawnIndex];
            switch (waveTable[stage][wave][slot]) {
                case 0:
                    spawnTyped(laneY, 0);
                    break;
                case 1:
                    spawnTyped(laneY, 1);
                    break;
                case 2:
                    spawnTyped(laneY, 2);
                    break;
                case 5:
                    spawnPickup(laneY, 5);
                    break;
                case 8: {
                    // Extra gaps are reserved above this piece; takeBudget's result is discarded,
                    // so the space above the actor stays empty.
                    if (stage < 5) {
                        takeBudget(Palette.spawnGap << 1);
                    }
                    Animator[] animators;
                    (animators = new Animator[3])[0] = new Animator(titleArt[0]);
                    animators[1] = new Animator(titleArt[1]);
                    animators[2] = new Animator(titleArt[2]);
                    int leftWidth = animators[0].getWidth();
                    int leftHeight = animators[0].frame(0).height;
                    int rightWidth = animators[1].getWidth();
                    int rightHeight = animators[1].frame(0).height;
                    Actor actor;
                    // Left pieces sit a quarter of their width into the wall. Right pieces sit at
                    // screenWidth - 2 * (width / 3) - wallWidth; for example 240, 60 and 20 give
                    // 180.
                    if (spawnLane == 0) {
                        (actor = new Actor(9, 8, animators[0], animators[2], 0, 0, leftWidth, leftHeight, 0, this, 0))
                                .setPosX(wallWidth - leftWidth / 4);
                    } else {
                        (actor = new Actor(9, 8, animators[1], animators[2], animators[0].frame(0).offsetX, 0, rightWidth,
                                rightHeight, 1, this, 1)).setPosX(screenWidth - (rightWidth / 3 << 1) - wallWidth);
                    }
                    entities.addElement(actor);
                    actor.posY = laneY;
                    break;
                }
                case 9:
                    spawnTyped(laneY, 0);
                    break;
                case 10: {
                    if (stage < 5) {
                        takeBudget(Palette.spawnGap << 1);
                    }
                    Animator[] animators;
                    (animators = new Animator[3])[0] = new Animator(bonusSprites[0]);
                    animators[1] = new Animator(bonusSprites[1]);
                    animators[2] = new Animator(bonusSprites[2]);
                    int leftWidth = animators[0].frame(0).width;
                    int leftHeight = animators[0].frame(0).height;
                    int rightWidth = animators[1].frame(0).width;
                    int rightHeight = animators[1].frame(0).height;
                    int leftShift = leftWallWidth / 2;
                    int rightShift = rightWallWidth / 2;
                    Actor actor;
                    // Right-lane pieces pass their sprite width as the last constructor argument
                    // and sit half the right wall width inside the wall.
                    if (spawnLane == 0) {
                        actor = new Actor(9, 10, animators[0], animators[2], 0, 0, leftWidth, leftHeight, 0, this, 0);
                        entities.addElement(actor);
                        actor.setPosX(wallWidth - leftShift);
                    } else {
                        int width = animators[1].getWidth();
                        actor = new Actor(9, 10, animators[1], animators[2], animators[1].frame(0).offsetX, 0, rightWidth,
                                rightHeight, 1, this, width);
                        entities.addElement(actor);
                        actor.setPosX(screenWidth - wallWidth + rightShift);
                    }
                    actor.posY = laneY;
                    break;
                }
                case 11: {
                    Animator[] animators;
                    (animators = new Animator[2])[0] = new Animator(ledgeSprites[0]);
                    animators[1] = new Animator(ledgeSprites[1]);
                    int leftWidth = animators[0].frame(0).width;
                    int leftHeight = animators[0].frame(0).height;
                    int rightWidth = animators[1].frame(0).width;
                    int rightHeight = animators[1].frame(0).height;
                    Actor actor;
                    if (spawnLane == 0) {
                        actor = new Actor(11, 11, animators[0], animators[0], 0, 0, leftWidth, leftHeight, 0, this, 0);
                        entities.addElement(actor);
                        // Left ledges sit three quarters of the wall tile width out from the inset
                        // edge, and right ledges two thirds of the tile width inside the right
                        // wall.
                        actor.setPosX(wallWidth - leftWallWidth + leftWallWidth / 4);
                    } else {
                        actor = new Actor(11, 11, animators[1], animators[1], animators[1].frame(0).offsetX, 0, rightWidth,
                                rightHeight, 1, this, 0);
                        entities.addElement(actor);
                        actor.setPosX(screenWidth - wallWidth + (rightWallWidth << 1) / 3);
                    }
                    actor.posY = laneY;
                    break;
                }
                case 12:
                    spawnTyped(laneY, 12);
                    break;
                case 14:
                    // Platforms give way to a random enemy while another bonus blocks them.
                    if (!platformBlocked) {
                        spawnPlatform(laneY, -1);
                        break;
                    }
                    spawnRandomEnemy(false, laneY);
                    break;
                // Spawns four icons (kind 3, type 16) on one screen half chosen by the parity of a
                // roll from 1 to 98. Each icon gets a random x plus 0 to 9 pixels of jitter and is
                // raised 0 to 29 units, and its box is half the frame size. All four icons share
                // laneY as a base.
                case 16: {
                    Animator[] animators = new Animator[2];
                    boolean leftSide = false;
                    int roll = randomRange(1, 99);
                    if (roll % 2 == 0) {
                        leftSide = true;
                    }
                    for (int n = 0; n < 4; n++) {
                        int variant = randomRange(0, 3);
                        int jitter = randomRange(0, 10);
                        int lift = randomRange(0, 30);
                        switch (variant) {
                            case 0:
                                animators[0] = new Animator(iconSprites[0]);
                                animators[1] = new Animator(iconSprites[1]);
                                break;
                            case 1:
                                animators[0] = new Animator(iconSprites[2]);
                                animators[1] = new Animator(iconSprites[3]);
                                break;
                            case 2:
                                animators[0] = new Animator(iconSprites[4]);
                                animators[1] = new Animator(iconSprites[5]);
                                break;
                            case 3:
                                animators[0] = new Animator(iconSprites[6]);
                                animators[1] = new Animator(iconSprites[7]);
                                break;
                            default:
                                break;
                        }
                        int width = animators[0].frame(0).width / 2;
                        int height = animators[0].frame(0).height / 2;
                        Actor actor = new Actor(3, 16, animators[0], animators[1], 0, 0, width, height, this, 0, 0);
                        entities.addElement(actor);
                        if (stage < 5) {
                            if (leftSide) {
                                actor.setPosX(randomRange(width, screenWidth / 2) + jitter);
                            } else {
                                actor.setPosX(randomRange(screenWidth / 2, screenWidth - wallWidth - width) + jitter);
                            }
                        } else {
                            actor.setPosX(randomRange(width, screenWidth - wallWidth - width) + jitter);
                        }
                        actor.posY = laneY - lift;
                    }
                    break;
                }
                case 17:
                    spawnPickup(laneY, 17);
                    break;
                case 18: {
                    Animator[] animators;
                    (animators = new Animator[2])[0] = new Animator(ballSprites[0]);
                    animators[1] = new Animator(ballSprites[1]);
                    int leftWidth = animators[0].frame(0).width;
                    int leftHeight = animators[0].frame(0).height;
                    int rightWidth = animators[1].frame(0).width;
                    int rightHeight = animators[1].frame(0).height;
                    Actor actor;
                    if (spawnLane == 0) {
                        actor = new Actor(11, 18, animators[0], animators[0], 0, 0, leftWidth, leftHeight, 0, this, 0);
                        entities.addElement(actor);
                        actor.setPosX(wallWidth - leftWallWidth / 2);
                    } else {
                        actor = new Actor(11, 18, animators[1], animators[1], animators[1].frame(0).offsetX, 0, rightWidth,
                                rightHeight, 1, this, 0);
                        entities.addElement(actor);
                        actor.setPosX(screenWidth - wallWidth + rightWallWidth / 2);
                    }
                    actor.posY = laneY;
                    break;
                }
                case 19:
                    spawnTyped(laneY, 19);
                    break;
                case 20: {
                    Animator[] animators;
                    (animators = new Animator[2])[0] = new Animator(wallSprites[0]);
                    animators[1] = new Animator(wallSprites[1]);
                    int leftWidth = animators[0].frame(0).width;
                    int leftHeight = animators[0].frame(0).height;
                    int rightWidth = animators[1].frame(0).width;
                    int rightHeight = animators[1].frame(0).height;
                    Actor actor;
                    if (spawnLane == 0) {
                        actor = new Actor(11, 20, animators[0], animators[0], 0, 0, leftWidth, leftHeight, 0, this, 0);
                        entities.addElement(actor);
                        // Left wall pieces sit at x 0, and right ones a sixth of wallWidth in from
                        // the right edge.
                        actor.setPosX(0);
                    } else {
                        actor = new Actor(11, 20, animators[1], animators[1], animators[1].frame(0).offsetX, 0, rightWidth,
                                rightHeight, 1, this, 0);
                        entities.addElement(actor);
                        actor.setPosX(screenWidth - wallWidth / 6);
                    }
                    actor.posY = laneY;
                    break;
                }
                case 21:
                    spawnTyped(laneY, 21);
                    break;
                case 22: {
                    Animator[] animators;
                    (animators = new Animator[2])[0] = new Animator(portalSprites[0]);
                    animators[1] = new Animator(portalSprites[1]);
                    int leftWidth = animators[0].frame(0).width;
                    int leftHeight = animators[0].frame(0).height;
                    int rightWidth = animators[1].frame(0).width;
                    int rightHeight = animators[1].frame(0).height;
                    Actor actor;
                    if (spawnLane == 0) {
                        actor = new Actor(11, 22, animators[0], animators[0], 0, 0, leftWidth, leftHeight, 0, this, 0);
                        entities.addElement(actor);
                        actor.setPosX(wallWidth - leftWallWidth / 2);
                    } else {
                        actor = new Actor(11, 22, animators[1], animators[1], animators[1].frame(0).offsetX, 0, rightWidth,
                                rightHeight, 1, this, 0);
                        entities.addElement(actor);
                        actor.setPosX(screenWidth - wallWidth + rightWallWidth / 2);
                    }
                    actor.posY = laneY;
                    break;
                }
                case 23:
                    spawnRandomEnemy(false, laneY);
                    break;
                case 27:
                    spawnPickup(laneY, 27);
                    break;
                case 28: {
                    Animator[] animators;
                    (animators = new Animator[4])[0] = new Animator(cannonSprites[0]);
                    animators[1] = new Animator(cannonSprites[1]);
                    animators[2] = new Animator(cannonSprites[2]);
                    animators[3] = new Animator(cannonSprites[3]);
                    int leftWidth = animators[0].frame(0).width;
                    int leftHeight = animators[0].frame(0).height;
                    int rightWidth = animators[2].frame(0).width;
                    int rightHeight = animators[2].frame(0).height;
                    Actor actor;
                    if (spawnLane == 0) {
                        actor = new Actor(11, 28, animators[0], animators[1], 0, 0, leftWidth, leftHeight, 0, this, 0);
                        entities.addElement(actor);
                        actor.setPosX(wallWidth - leftWallWidth / 2);
                    } else {
                        actor = new Actor(11, 28, animators[2], animators[3], animators[2].frame(0).offsetX, 0, rightWidth,
                                rightHeight, 1, this, 0);
                        entities.addElement(actor);
                        actor.setPosX(screenWidth - wallWidth + rightWallWidth / 2);
                    }
                    actor.posY = laneY;
                    break;
                }
                case 32:
                    spawnTyped(laneY, 32);
                    break;
                case 33:
                    spawnTyped(laneY, 0);
                    break;
                case 36:
                    spawnTyped(laneY, 0);
                    break;
                case 39: {
                    Animator[] animators;
                    (animators = new Animator[4])[0] = new Animator(crateSprites[0]);
                    animators[1] = new Animator(crateSprites[1]);
                    animators[2] = new Animator(crateSprites[2]);
                    animators[3] = new Animator(crateSprites[3]);
                    // Crates take their hitbox offset from frame 0 of the chosen side's sprite.
                    int leftX = animators[0].frame(0).offsetX;
                    int leftY = animators[0].frame(0).offsetY;
                    int leftWidth = animators[0].frame(0).width;
                    int leftHeight = animators[0].frame(0).height;
                    int rightX = animators[2].frame(0).offsetX;
                    int rightY = animators[2].frame(0).offsetY;
                    int rightWidth = animators[2].frame(0).width;
                    int rightHeight = animators[2].frame(0).height;
                    Actor actor;
                    if (spawnLane == 0) {
                        actor = new Actor(11, 39, animators[0], animators[1], leftX, leftY, leftWidth, leftHeight, 0, this, 0);
                        entities.addElement(actor);
                        actor.setPosX(wallWidth - leftWallWidth / 2);
                    } else {
                        actor = new Actor(11, 39, animators[2], animators[3], rightX, rightY, rightWidth, rightHeight, 1, this, 0);
                        entities.addElement(actor);
                        actor.setPosX(screenWidth - wallWidth + rightWallWidth / 2);
                    }
                    actor.posY = laneY;
                    break;
                }
                case 40:
                    spawnTyped(laneY, 0);
                    break;
                case 47:
                    spawnTyped(laneY, 47);
                    break;
                default:
                    break;
            }
            // Counts every slot that reached the spawn switch, whether or not it placed an actor.
            spawnCount++;
        }
    }

    /**
     * Moves scrollY to follow the player. Unless frozen, also updates scroll speed, distance,
     * stage and the relic spawn. cameraOffset is the player's distance below the screen top. Each
     * power mode eases it toward its own target, then clears cameraPulling and sets
     * cameraReturning so the default branch eases it back to groundLine.
     */
    private void updateCamera() {
        if (!freezeCamera) {
            if (PlayerSpriteController.warning) {
                return;
            }
            // While the player is paused the camera holds, but a shake still wobbles it: scrollY
            // moves up 5 when the counter is a multiple of 4 and back down 5 on the next call,
            // which leaves it unchanged over each pair.
            if (PlayerSpriteController.paused) {
                if (shaking) {
                    if (wobbleCounter % 4 == 0) {
                        canNudgeDown = true;
                        if (canNudgeUp) {
                            canNudgeUp = false;
                            scrollY -= 5;
                        }
                    } else {
                        canNudgeUp = true;
                        if (canNudgeDown) {
                            canNudgeDown = false;
                            scrollY += 5;
                        }
                    }
                    wobbleCounter++;
                }
                return;
            }
            // scrollAnchor is the player scroll position less groundLine, kept between 0 and
            // worldHeight - screenHeight; distance is measured from it.
            scrollAnchor = clamp(scrollAnchor = (scrollBase >> 8) - groundLine, worldHeight - screenHeight);
            if (launchMode) {
                if (PlayerSpriteController.cameraPulling) {
                    // Launch shrinks cameraOffset by the frame time until it passes pullLimit,
                    // then ends launch, caps player scroll speed at 21 and puts the player back
                    // into state 0.
                    if (cameraOffset >= pullLimit) {
                        cameraOffset -= lastFrameMs;
                    } else {
                        PlayerSpriteController.cameraPulling = false;
                        PlayerSpriteController.cameraReturning = true;
                        launchMode = false;
                        if (PlayerSpriteController.scrollSpeed > 21) {
                            PlayerSpriteController.scrollSpeed = 21;
                        }
                        PlayerSpriteController.setState(0);
                    }
                }
                // The player appears cameraOffset pixels below the screen top; clamping keeps the
                // view inside the world.
                scrollY = (PlayerSpriteController.posY >> 8) - cameraOffset;
                scrollY = clamp(scrollY, worldHeight - screenHeight);
            } else if (jumpMode) {
                if (PlayerSpriteController.cameraPulling) {
                    if (cameraOffset >= screenHeight / 2) {
                        cameraOffset -= lastFrameMs / 2;
                    } else {
                        PlayerSpriteController.cameraPulling = false;
                        PlayerSpriteController.cameraReturning = true;
                    }
                }
                scrollY = (PlayerSpriteController.posY >> 8) - cameraOffset;
                scrollY = clamp(scrollY, worldHeight - screenHeight);
            } else if (helperMode) {
                if (PlayerSpriteController.cameraPulling) {
                    if (cameraOffset >= screenHeight / 4) {
                        cameraOffset -= lastFrameMs / 2;
                    } else {
                        PlayerSpriteController.cameraPulling = false;
                        PlayerSpriteController.cameraReturning = true;
                    }
                }
                scrollY = (PlayerSpriteController.posY >> 8) - cameraOffset;
                scrollY = clamp(scrollY, worldHeight - screenHeight);
            } else if (slashMode) {
                PlayerSpriteController.scrollSpeed = 210;
                if (PlayerSpriteController.cameraPulling) {
                    if (cameraOffset >= screenHeight / 4) {
                        cameraOffset -= lastFrameMs / 2;
                    } else {
                        PlayerSpriteController.cameraPulling = false;
                        PlayerSpriteController.cameraReturning = true;
                    }
                }
                scrollY = (PlayerSpriteController.posY >> 8) - cameraOffset;
                scrollY = clamp(scrollY, worldHeight - screenHeight);
            } else if (sweepMode) {
                if (PlayerSpriteController.cameraPulling && PlayerSpriteController.sweepTimer > 300) {
                    // After 9333 ms the sweep swings back toward groundLine. Once there, sweepTimer is
                    // set to 14000, past the 12000 cutoff in spawnWave, which stops spawning for
                    // the mode.
                    if (PlayerSpriteController.sweepTimer > 9333) {
                        PlayerSpriteController.scrollSpeed = 35;
                        if (cameraOffset <= groundLine) {
                            cameraOffset += lastFrameMs / 4;
                        } else {
                            PlayerSpriteController.sweepTimer = 14000;
                        }
                    } else if (cameraOffset >= screenHeight / 6) {
                        cameraOffset -= lastFrameMs / 4;
                    } else {
                        PlayerSpriteController.scrollSpeed = 210;
                    }
                }
                scrollY = (PlayerSpriteController.posY >> 8) - cameraOffset;
                scrollY = clamp(scrollY, worldHeight - screenHeight);
            } else if (boardMode) {
                // Board pulls to a third of the screen and stays there, because this branch never
                // sets cameraReturning.
                if (PlayerSpriteController.cameraPulling && cameraOffset >= screenHeight / 3) {
                    cameraOffset -= lastFrameMs / 2;
                }
                scrollY = (PlayerSpriteController.posY >> 8) - cameraOffset;
                scrollY = clamp(scrollY, worldHeight - screenHeight);
            } else if (dashMode) {
                PlayerSpriteController.scrollSpeed = 210;
                if (PlayerSpriteController.cameraPulling) {
                    if (cameraOffset >= screenHeight / 2) {
                        cameraOffset -= lastFrameMs;
                    } else {
                        PlayerSpriteController.cameraPulling = false;
                        PlayerSpriteController.cameraReturning = true;
                    }
                }
                scrollY = (PlayerSpriteController.posY >> 8) - cameraOffset;
                scrollY = clamp(scrollY, worldHeight - screenHeight);
            } else if (stormMode) {
                if (PlayerSpriteController.cameraPulling) {
                    // Storm holds the pulled view until stormTimer reaches 5333, then hands back
                    // through cameraReturning.
                    if (PlayerSpriteController.stormTimer < 5333) {
                        if (cameraOffset >= screenHeight / 4) {
                            cameraOffset -= lastFrameMs / 2;
                        }
                    } else {
                        PlayerSpriteController.cameraPulling = false;
                        PlayerSpriteController.cameraReturning = true;
                    }
                } else if (cameraOffset <= groundLine) {
                    cameraOffset += lastFrameMs / 4;
                } else {
                    PlayerSpriteController.cameraReturning = false;
                }
                scrollY = (PlayerSpriteController.posY >> 8) - cameraOffset;
                scrollY = clamp(scrollY, worldHeight - screenHeight);
            } else {
                if (PlayerSpriteController.cameraReturning) {
                    if (cameraOffset <= groundLine) {
                        cameraOffset += lastFrameMs / 2;
                    } else {
                        PlayerSpriteController.cameraReturning = false;
                    }
                    scrollY = (PlayerSpriteController.posY >> 8) - cameraOffset;
                } else {
                    scrollY = (PlayerSpriteController.posY >> 8) - groundLine;
                    cameraOffset = groundLine;
                }
                scrollY = clamp(scrollY, worldHeight - screenHeight);
            }
        } else {
            // Frozen scroll works in 8.8 fixed point but drops the fraction on every call, so each
            // call moves by scrollSpeed >> 8 pixels; for example 1050 adds 4.
            scrollY <<= 8;
            scrollY += PlayerSpriteController.scrollSpeed;
            scrollY >>= 8;
        }
        // Mode 3 also wobbles while running, using the same pattern as the paused shake.
        if (shaking && GameScreen.menuChoice == 3) {
            if (wobbleCounter % 4 == 0) {
                canNudgeDown = true;
                if (canNudgeUp) {
                    canNudgeUp = false;
                    scrollY -= 5;
                }
            } else {
                canNudgeUp = true;
                if (canNudgeDown) {
                    canNudgeDown = false;
                    scrollY += 5;
                }
            }
            wobbleCounter++;
        }
        // Picks the public scroll speed: slash 112, storm 96, board 144, jump 128, blast or helper
        // 160, and player speeds 42 and 21 map to 32 and 16. Every other case, including shoot,
        // sweep, platform, capture, dash and sprint, gives 48.
        if (!freezeCamera && !PlayerSpriteController.warning) {
            int speed;
            if (!shootMode) {
                if (slashMode) {
                    speed = 112;
                } else if (stormMode) {
                    speed = 96;
                } else if (!sweepMode && !platformMode && !captureMode && !dashMode) {
                    if (boardMode) {
                        speed = 144;
                    } else if (jumpMode) {
                        speed = 128;
                    } else if (blastMode || helperMode) {
                        speed = 160;
                    } else if (!sprintMode && PlayerSpriteController.scrollSpeed != 63) {
                        if (PlayerSpriteController.scrollSpeed == 42) {
                            speed = 32;
                        } else if (PlayerSpriteController.scrollSpeed == 21) {
                            speed = 16;
                        } else {
                            speed = 48;
                        }
                    } else {
                        speed = 48;
                    }
                } else {
                    speed = 48;
                }
            } else {
                speed = 48;
            }
            scrollSpeed = speed;
            // Example: startScroll 1000000, scrollAnchor 990000 and no bias give a distance of
            // 1000.
            distance = (startScroll - scrollAnchor) / 10 + distanceBias;
            // Stage follows distance only after 1000 ms of play. A distance above threshold k-1
            // and at most threshold k gives stage k, and beyond threshold 3 the stage stays 4.
            if (playTime > 1000) {
                if (distance <= stageThresholds[0]) {
                    stage = 0;
                } else if (distance > stageThresholds[0] && distance <= stageThresholds[1]) {
                    stage = 1;
                } else if (distance > stageThresholds[1] && distance <= stageThresholds[2]) {
                    stage = 2;
                } else if (distance > stageThresholds[2] && distance <= stageThresholds[3]) {
                    stage = 3;
                } else if (distance > stageThresholds[3] && distance <= stageThresholds[4]) {
                    stage = 4;
                } else if (distance > stageThresholds[4]) {
                    stage = 4;
                }
            }
            // The relic spawns once per run, one spawnGap above the spawn line, once distance
            // passes the mode's mark while the mode it unlocks is still locked and no hazard is
            // on.
            if (!isHazardActive()) {
                switch (GameScreen.menuChoice) {
                    case 0:
                        if (distance > 3242 && !GameScreen.modeTwoAvailable && !relicSpawned) {
                            relicSpawned = true;
                            openRelic(takeBudget(Palette.spawnGap));
                            return;
                        }
                        break;
                    case 1:
                        if (distance > 5524 && !GameScreen.modeThreeAvailable && !relicSpawned) {
                            relicSpawned = true;
                            openRelic(takeBudget(Palette.spawnGap));
                        }
                        break;
                    case 2:
                        if (distance > 6342 && !GameScreen.modeOneAvailable && !relicSpawned) {
                            relicSpawned = true;
                            openRelic(takeBudget(Palette.spawnGap));
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Starts a new run without reloading sprites. Lists are cleared before clearLevel, the player
     * layout and energyBandStep use worldHeight and baseY reset by clearLevel, and updateCamera
     * runs once at the end so scrollY follows the player before the first paint.
     */
    public final void restartLevel() {
        pauseRequested = false;
        pauseActive = false;
        playTime = 0;
        freezeCamera = false;
        entities.removeAllElements();
        effects.removeAllElements();
        clearLevel();
        player.resetLayout(worldHeight);
        energyBandStep = (baseY - (screenHeight - screenHeight / 6)) / 10;
        energy = 100;
        loadLevelText();
        for (int i = 0; i < 2; i++) {
            spawnWave();
        }
        // Unless a reset is pending, the next updateFrame shows the text-19 dialog through
        // nextAction 1.
        if (!GameScreen.resetPending) {
            nextAction = 1;
        }
        updateCamera();
        GameScreen.resetPending = false;
    }

    /**
     * Runs one tick and returns a code: 0 while playing or after a scene change, -1 while a panel,
     * tip or the halted start state holds the game, 1 for key 9, 3 when the dialog picks a leaving
     * option, and 4 right after a new record is stored.
     */
    public final int updateFrame(int elapsed) {
        // Panels and dialogs ask for a repaint on every call, since they animate while the world
        // is still.
        if (pausedState || pauseRequested || pauseActive || resultShown || startTipOpen || scrollTipOpen || sceneMode == 3 || dialog != null) {
            BaseCanvas.needsRepaint = true;
        }
        cyclePhase = (cyclePhase + 2900) % 3000;
        cycleTimer += elapsed;
        // Blink cycle: flashTimer is 0 (text hidden) for about the first 600 ms of each 1500 ms
        // cycle and 701 (shown) for the rest.
        if (cycleTimer > 600) {
            flashTimer = 701;
            if (cycleTimer > 1500) {
                cycleTimer = 0;
                flashTimer = 0;
            }
        }
        if (GameScreen.showMenuHint) {
            GameScreen.showMenuHint = false;
            GameScreen.setScreenSound(23);
        }
        lastFrameMs = elapsed;
        // How far the player stands above baseY on screen, in ten-pixel units. The energy
        // bands in paint step targetY by this amount.
        energyBandStep = (baseY - ((PlayerSpriteController.posY >> 8) - scrollY)) / 10;
        // Collecting the relic, seen once the credits panel opens, unlocks the next mode: 0
        // unlocks two, 1 unlocks three and 2 unlocks one. It also marks the progress for saving.
        if (pauseActive && relicCollected) {
            switch (GameScreen.menuChoice) {
                case 0:
                    GameScreen.modeTwoAvailable = true;
                    break;
                case 1:
                    GameScreen.modeThreeAvailable = true;
                    break;
                case 2:
                    GameScreen.modeOneAvailable = true;
                    break;
                default:
                    break;
            }
            GameScreen.modeSaveNeeded = true;
            // The record slot per mode must match the one loadLevelText reads: 0 mode0Best, 1
            // mode1Best, 2 mode2Best, 3 mode3Best. bestSaved limits this to one write per result.
            if (resultShown && bestScore < distance && !bestSaved) {
                bestSaved = true;
                switch (GameScreen.menuChoice) {
                    case 0:
                        GameScreen.mode0Best = distance;
                        break;
                    case 1:
                        GameScreen.mode1Best = distance;
                        break;
                    case 2:
                        GameScreen.mode2Best = distance;
                        break;
                    case 3:
                        GameScreen.mode3Best = distance;
                        break;
                    default:
                        break;
                }
                bestScore = distance;
                return 4;
            }
        }
        // Saves a beaten record once per result and returns 4 for that tick.
        if (resultShown && bestScore < distance && !bestSaved) {
            bestSaved = true;
            switch (GameScreen.menuChoice) {
                case 0:
                    GameScreen.mode0Best = distance;
                    break;
                case 1:
                    GameScreen.mode1Best = distance;
                    break;
                case 2:
                    GameScreen.mode2Best = distance;
                    break;
                case 3:
                    GameScreen.mode3Best = distance;
                    break;
                default:
                    break;
            }
            bestScore = distance;
            return 4;
        }
        // A queued scene change runs first and ends the tick, so nothing else updates in that
        // frame.
        if (nextAction != -1) {
            switch (nextAction) {
                case 0:
                    disposeDialog();
                    break;
                case 1:
                    showDialog(Screen.getText(19), 1);
                    break;
                case 2:
                    showDialog("LEVEL COMPLETED", 0);
                    break;
                default:
                    break;
            }
            sceneMode = nextAction;
            nextAction = -1;
            clearInput();
            player.clearKeys();
            finishTransition();
            return 0;
        }
        if (transitionPending) {
            finishTransition();
            transitionPending = false;
        }
        // The normal path runs unless a tip panel is open and fully grown, in which case the tip
        // handling at the end runs instead.
        if (!startTipOpen && !scrollTipOpen || this.panelTimer != 600) {
            if (this.pendingKey != -1) {
                int key = this.pendingKey;
                clearInput();
                // Key 1 walks the end panels. With both the result and an unlock showing it hides
                // the result, leaving the unlock panel; a result alone restarts; the unlock panel
                // leads to the summary; the summary restarts.
                if (resultShown && stageComplete) {
                    if (key == 1) {
                        this.panelTimer = 0;
                        resultShown = false;
                    }
                } else if (resultShown) {
                    if (key == 1) {
                        this.panelTimer = 0;
                        pausedState = false;
                        restartLevel();
                    }
                } else if (stageComplete && pausedState) {
                    if (key == 1) {
                        this.panelTimer = 0;
                        stageComplete = false;
                        summaryShown = true;
                        softKeysDirty = true;
                    }
                } else if (summaryShown && pausedState && key == 1) {
                    this.panelTimer = 0;
                    summaryShown = false;
                    pausedState = false;
                    restartLevel();
                }
                // Key 1 on the credits panel closes it and asks for the result screen, returning
                // -1.
                if (pauseActive && key == 1) {
                    this.panelTimer = 0;
                    pauseActive = false;
                    pauseRequested = true;
                    return -1;
                }
                if (key == 9) {
                    return 1;
                }
            }
            // Simulation runs in steps of at least 16 ms, capped at 333 ms.
            this.frameTime += elapsed;
            if (this.frameTime < 16) {
                return 0;
            }
            int step;
            if ((step = this.frameTime) > 333) {
                step = 333;
            }
            this.frameTime = 0;
            if (dialog == null) {
                if (sceneMode == 3) {
                    return -1;
                }
                if (startTipOpen || scrollTipOpen) {
                    return -1;
                }
                // Game over: pauseRequested turns into the result screen. Unlock flags are written
                // back to the flags resetUnlocks reads.
                if (pauseRequested) {
                    pauseRequested = false;
                    pausedState = true;
                    pauseActive = false;
                    // bestSaved is cleared here, so the next tick can store a record once.
                    bestSaved = false;
                    GameScreen.setScreenSound(23);
                    switch (GameScreen.menuChoice) {
                        case 0:
                            if (!GameScreen.mode0Played) {
                                GameScreen.mode0Played = true;
                            }
                            break;
                        case 1:
                            if (!GameScreen.mode1Played) {
                                GameScreen.mode1Played = true;
                            }
                            break;
                        case 2:
                            if (!GameScreen.mode2Played) {
                                GameScreen.mode2Played = true;
                            }
                            break;
                        case 3:
                            if (!GameScreen.mode3Played) {
                                GameScreen.mode3Played = true;
                            }
                            break;
                        default:
                            break;
                    }
                    GameScreen.lockEarned = lockUnlocked;
                    GameScreen.batteryEarned = batteryUnlocked;
                    GameScreen.medalEarned = medalUnlocked;
                    GameScreen.trophyEarned = trophyUnlocked;
                    GameScreen.starEarned = starUnlocked;
                    GameScreen.gearEarned = gearUnlocked;
                    // The result texts are frozen at this moment for drawResultScreen.
                    scoreText = new StringBuffer().append("").append(distance).toString();
                    new StringBuffer().append("").append(coinCount).toString();
                    bestText = new StringBuffer().append("").append(bestScore).toString();
                    resultShown = true;
                }
                // The unlock and summary panels run the help screen instead of the game.
                if ((stageComplete || summaryShown) && pausedState) {
                    GameScreen.helpScreen.update(step);
                    return -1;
                }
                doorTimer += step;
                bonusTimer += step;
                chaseTimer += step;
                idleTimer += step;
                trapTimer += step;
                // During any power the event timers restart at 0, so doors and similar events
                // resume counting after it.
                if (slashMode || dashMode || stormMode || sweepMode || boardMode || jumpMode || helperMode || boardPending) {
                    doorTimer = 0;
                    bonusTimer = 0;
                    idleTimer = 0;
                    trapTimer = 0;
                    chaseTimer = 0;
                }
                checkUnlocks();
                // In mode 0, bonusTimer is held at 0 while energy is 70 or more.
                if (GameScreen.menuChoice == 0) {
                    if (energy >= 70) {
                        bonusTimer = 0;
                    }
                }
                // Mode 2 sends a door every 20000 ms outside shoot mode.
                if (!shootMode && doorTimer > 20000 && GameScreen.menuChoice == 2) {
                    doorTimer = 0;
                    triggerEvent(2);
                }
                updateEntities(step);
                // Platforms are blocked from 300 before to 100 after the relic distance while the
                // relic's mode is locked. Example: in mode 0 the window is 2942 to 3342 around the
                // 3242 spawn point.
                switch (GameScreen.menuChoice) {
                    case 0:
                        if (distance > 2942 && distance < 3342 && !GameScreen.modeTwoAvailable) {
                            platformBlocked = true;
                        }
                        break;
                    case 1:
                        if (distance > 5224 && distance < 5624 && !GameScreen.modeThreeAvailable) {
                            platformBlocked = true;
                        }
                        break;
                    case 2:
                        if (distance > 6042 && distance < 6442 && !GameScreen.modeOneAvailable) {
                            platformBlocked = true;
                        }
                        break;
                    default:
                        break;
                }
                if (isHazardActive()) {
                    platformBlocked = true;
                }
                // Capture mode lifts the block, since capture works by converting platforms.
                if (captureMode) {
                    platformBlocked = false;
                }
                // The order matters: popups, then effects, then the player, and updateCamera last,
                // so the next paint uses the new scroll.
                updatePopups(step);
                updateEffects(step);
                player.update(step);
                if (!freezeCamera) {
                    if (!startTipOpen && sceneMode != 3) {
                        playTime += step;
                    }
                    // After 2000 ms, a view near the world top (scrollY at most one screen height)
                    // queues the level-completed dialog.
                    if (playTime > 2000) {
                        if (scrollY <= screenHeight) {
                            nextAction = 2;
                        }
                    }
                }
                // An active board cancels the slowdown timer, so energyBeforeSlowdown is not
                // written back.
                if (boardActive) {
                    slowdownActive = false;
                }
                // The type-33 slowdown lasts 3000 ms, then restores the energy saved when it began.
                // An active board stops the timer.
                if (slowdownActive) {
                    slowdownTimer += step;
                    if (slowdownTimer > 3000) {
                        energy = energyBeforeSlowdown;
                        slowdownActive = false;
                    }
                }
                if (shadowSprite != null) {
                    shadowSprite.advance(step);
                }
                if (GameScreen.menuChoice == 1 && shadowBackSprite != null) {
                    shadowBackSprite.advance(step);
                }
                for (int i = 0; i < spriteCount; i++) {
                    overlaySprites[i].advance(step);
                }
                if (GameScreen.menuChoice == 3) {
                    tickerSprite.advance(step);
                }
                // Shake lasts 1000 ms once play has passed 5000 ms; before that, any shake is
                // cancelled at once.
                if (shaking && playTime > 5000) {
                    shakeTimer += step;
                    if (shakeTimer > 1000) {
                        shakeTimer = 0;
                        shaking = false;
                    }
                } else {
                    shaking = false;
                    shakeTimer = 0;
                }
                updateCamera();
            } else {
                // Dialog path: the panel grows over 600 ms, input bit 0x10 jumps it to full size,
                // and finishTransition runs once, on the step that first reaches 600.
                int previous = this.panelTimer;
                this.panelTimer += step;
                if ((inputKeys & 0x10) != 0) {
                    this.panelTimer = 600;
                }
                if (this.panelTimer >= 600) {
                    this.panelTimer = 600;
                    if (previous < 600) {
                        finishTransition();
                    }
                    int[] result;
                    // With result[0] equal to 0, in mode 1 option 2 closes the dialog and any
                    // other option returns 3; in mode 2, option 1 returns 3.
                    if ((result = dialog.update(step)) != null && result[0] == 0) {
                        if (sceneMode == 1) {
                            if (result[1] != 2) {
                                softKeysDirty = true;
                                return 3;
                            }
                            GameScreen.setScreenSound(23);
                            softKeysDirty = true;
                            nextAction = 0;
                        }
                        if (sceneMode == 2 && result[1] == 1) {
                            return 3;
                        }
                    }
                }
            }
            // The first time in a run that distance passes the record, a spawn gap is reserved and
            // newRecord is set. If the mode has been played before, the HUD number blinks and the
            // record message shows, so a first-ever run shows neither.
            if (distance > bestScore && !bestBeaten) {
                bestBeaten = true;
                takeBudget(Palette.spawnGap);
                newRecord = true;
                switch (GameScreen.menuChoice) {
                    case 0:
                        if (GameScreen.mode0Played) {
                            bestBlinking = true;
                            recordTimer = 0;
                            recordMessageVisible = true;
                        }
                        break;
                    case 1:
                        if (GameScreen.mode1Played) {
                            bestBlinking = true;
                            recordTimer = 0;
                            recordMessageVisible = true;
                        }
                        break;
                    case 2:
                        if (GameScreen.mode2Played) {
                            bestBlinking = true;
                            recordTimer = 0;
                            recordMessageVisible = true;
                        }
                        break;
                    case 3:
                        if (GameScreen.mode3Played) {
                            bestBlinking = true;
                            recordTimer = 0;
                            recordMessageVisible = true;
                        }
                        break;
                    default:
                        break;
                }
                bestTimer = 0;
                bestBlink = 0;
            }
            return 0;
        }
        // With the tip panel grown, only key 1 closes it. Closing the scroll tip also sets
        // GameScreen.saveNeeded.
        refreshSoftKeys(1, 1);
        if (this.pendingKey != -1) {
            int key = this.pendingKey;
            clearInput();
            if (key == 1 && startTipOpen) {
                softKeysDirty = true;
                startTipOpen = false;
            }
            if (key == 1 && scrollTipOpen) {
                softKeysDirty = true;
                GameScreen.saveNeeded = true;
                scrollTipOpen = false;
            }
            this.panelTimer = 0;
        }
        return -1;
    }

    /**
     * Draws the frame. It also advances state: it keeps the first Graphics for updateEntities,
     * eases the energy marker, freezes the camera once the marker reaches the ground line, grows
     * the tip and result panels, runs the HUD timers and opens the scroll tip.
     */
    public final void paint(Graphics graphics) {
        if (this.canvasGraphics == null) {
            this.canvasGraphics = graphics;
        }
        // The buffered surface is cleared to black on every paint, separately from graphics.
        BufferedGraphics buffer = Screen.getBufferedGraphics();
        buffer.reset();
        buffer.setColor(0);
        buffer.fillRect(0, 0, viewWidth, viewHeight);
        if (pauseActive) {
            GameScreen.drawCreditsPanel(graphics, introLines);
            refreshSoftKeys(1, 1);
        }
        // End panels draw on black; a result panel installs soft keys only once it is fully grown.
        if (pausedState) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, viewWidth, viewHeight);
            if (resultShown && stageComplete) {
                drawResultScreen(graphics);
                if (panelTimer == 600) {
                    refreshSoftKeys(1, 1);
                }
            } else if (resultShown) {
                drawResultScreen(graphics);
                if (panelTimer == 600) {
                    refreshSoftKeys(1, 1);
                }
            } else if (stageComplete) {
                GameScreen.helpScreen.paint(graphics);
                refreshSoftKeys(1, 1);
            } else if (summaryShown) {
                GameScreen.helpScreen.paint(graphics);
                GameScreen.helpScreen.drawHint(graphics);
                refreshSoftKeys(1, 1);
            }
        }
        // The world is drawn only outside the end panels and the credits panel.
        if (!resultShown && !pausedState && !pauseActive) {
            // The halted start state shows only the loading text, blinking with flashTimer.
            if (sceneMode == 3) {
                Screen.resetClip();
                GameScreen.drawLoadingText(graphics, this.bodyFont);
                if (flashTimer > 700) {
                    titleFont.drawString(graphics, loadingText, Screen.getScreenWidth() >> 1, GameScreen.loadingTextY, 1);
                }
                return;
            }
            // The dialog panel grows from the center as four nested rectangles, and its contents
            // and soft keys appear at full size.
            if (this.dialog != null) {
                int width = this.dialog.width * panelTimer / 600;
                int height = this.dialog.height * panelTimer / 600;
                int left = viewWidth - width >> 1;
                int top = viewHeight - height >> 1;
                graphics.setColor(Palette.panelColors[0]);
                graphics.drawRect(left, top, width, height);
                graphics.setColor(Palette.panelColors[1]);
                graphics.fillRect(left + 1, top + 1, width - 2, height - 2);
                graphics.setColor(Palette.panelColors[2]);
                graphics.drawRect(left + 2, top + 2, width - 4, height - 4);
                graphics.setColor(Palette.panelColors[3]);
                graphics.fillRect(left + 3, top + 3, width - 6, height - 6);
                if (panelTimer == 600) {
                    this.dialog.options[0] = 2;
                    this.dialog.options[1] = 7;
                    this.dialog.installSoftKeys();
                    this.dialog.paint(graphics, left, top);
                    return;
                }
            } else {
                if (!startTipOpen && !scrollTipOpen && !pauseRequested && !resultShown) {
                    refreshSoftKeys(9, 0);
                }
                switch (GameScreen.menuChoice) {
                    case 0:
                        graphics.setColor(Palette.firstSkyColors[0]);
                        break;
                    case 1:
                        graphics.setColor(Palette.secondSkyColors[0]);
                        break;
                    case 2:
                        graphics.setColor(Palette.thirdSkyColors[0]);
                        break;
                    case 3:
                        graphics.setColor(Palette.fourthSkyColors[0]);
                        break;
                    default:
                        break;
                }
                graphics.fillRect(0, 0, viewWidth, viewHeight);
                // Mode 1 draws shadowBackSprite at the marker behind the walls, easing currentY
                // and freezing the camera the same way as the main marker block below.
                if (GameScreen.menuChoice == 1) {
                    if (!boardActive) {
                        if (!freezeCamera) {
                            graphics.setColor(16777215);
                            if (currentY < targetY) {
                                if ((blinkTimer += lastFrameMs) >= 100) {
                                    currentY++;
                                    blinkTimer = 0;
                                }
                            } else if (currentY > targetY && (blinkTimer += lastFrameMs) >= 100) {
                                currentY--;
                                blinkTimer = 0;
                            }
                            savedY = currentY;
                            if (currentY <= groundLine - player.sprites[0].getHeight()) {
                                freezeCamera = true;
                                PlayerSpriteController.cameraPulling = false;
                                PlayerSpriteController.cameraReturning = true;
                                launchMode = false;
                            }
                        } else if (lockScroll) {
                            currentY = savedY;
                        }
                        if (!boardActive && shadowBackSprite != null) {
                            shadowBackSprite.paint(graphics, 0, currentY);
                        }
                    }
                }
                for (int i = 0; i < effects.size(); i++) {
                    effects.elementAt(i);
                }
                // The first tile row is scrollY rounded down to a tile, plus one screen and one
                // tile, and rows step upward while they fall within one tile of the screen.
                // Example: tileStep 32, scrollY 999970 and height 320 give 999968 + 352 = 1000320.
                int tileTop = scrollY / tileStep * tileStep + screenHeight + tileStep;
                // Modes 1 to 3 draw plain tiles on both walls. Mode 0 uses the variant tile on
                // every 7th left row and every 11th right row, counted from the world bottom.
                if (GameScreen.menuChoice != 2 && GameScreen.menuChoice != 1 && GameScreen.menuChoice != 3) {
                    if (GameScreen.menuChoice == 0) {
                        for (int rowY = tileTop; rowY > scrollY - screenHeight; rowY -= tileStep) {
                            if (rowY - scrollY > -tileStep && rowY - scrollY < screenHeight + tileStep) {
                                int row;
                                if ((row = (worldHeight - rowY) / tileStep) % 7 == 0) {
                                    overlaySprites[2].paint(graphics, 0, rowY - scrollY);
                                } else {
                                    overlaySprites[0].paint(graphics, 0, rowY - scrollY);
                                }
                                if (row % 11 == 0) {
                                    overlaySprites[3].paint(graphics, rightEdge - wallWidth, rowY - scrollY);
                                } else {
                                    overlaySprites[1].paint(graphics, rightEdge - wallWidth, rowY - scrollY);
                                }
                            }
                        }
                    }
                } else {
                    for (int rowY = tileTop; rowY > scrollY - screenHeight; rowY -= tileStep) {
                        if (rowY - scrollY > -tileStep && rowY - scrollY < screenHeight + tileStep) {
                            overlaySprites[0].paint(graphics, 0, rowY - scrollY);
                            overlaySprites[1].paint(graphics, rightEdge - wallWidth, rowY - scrollY);
                        }
                    }
                }
                for (int i = 0; i < entities.size(); i++) {
                    Actor actor;
                    if ((actor = (Actor) entities.elementAt(i)) != null) {
                        int x;
                        if (actor.kind == 2) {
                            x = actor.posX >> 8;
                        } else {
                            x = actor.posX;
                        }
                        int offsetX = actor.offsetX;
                        int offsetY = actor.offsetY;
                        int screenY = actor.posY - scrollY;
                        int height = actor.height;
                        if (overlaps(0, -height, screenWidth, screenHeight + height, x + offsetX, screenY + offsetY, actor.width,
                                height)) {
                            // Drawing activates actors on first sight too, here using a fifth of
                            // the screen for rightEdgeHit where updateEntities uses a sixth.
                            if (!actor.active && actor.kind != 14 && actor.type != 44) {
                                actor.active = true;
                                if (actor.posY - scrollY > screenHeight / 5) {
                                    actor.rightEdgeHit = true;
                                }
                            }
                            actor.draw(graphics, 0, scrollY);
                            // The scroll tip opens once, the first time a bonus is drawn below the
                            // top fifth. It uses the scrollTipOpen flag.
                            if (actor.kind == 14 && !GameScreen.scrollTipShown && actor.posY - scrollY > screenHeight / 5) {
                                GameScreen.scrollTipShown = true;
                                panelTimer = 0;
                                scrollTipOpen = true;
                                softKeysDirty = true;
                            }
                        }
                    }
                }
                for (int i = 0; i < popups.size(); i++) {
                    EntitySpawn popup = (EntitySpawn) popups.elementAt(i);
                    // Popup types 0, 3 and 4 draw at their stored position, type 1 follows the
                    // player, and type 2 draws "+" and its value, raised by half the font height.
                    if (popup.type != 0 && popup.type != 3 && popup.type != 4) {
                        if (popup.type == 1) {
                            popup.sprite.paint(graphics, PlayerSpriteController.posX >> 8,
                                    (PlayerSpriteController.posY >> 8) - popup.game.scrollY);
                        } else if (popup.type == 2) {
                            GameScene game = popup.game;
                            String text = new StringBuffer().append("+").append(popup.index).toString();
                            game.numberFont.drawString(graphics, text, popup.posX, popup.posY + (0 - game.numberFont.getHeight()) / 2, 1);
                        }
                    } else {
                        popup.sprite.paint(graphics, popup.posX, popup.posY);
                    }
                }
                // Effects draw after the player, so they appear on top.
                player.render(graphics);
                drawEffects(graphics);
                // The marker is hidden while the board is active.
                if (!boardActive) {
                    boolean drainFast = false;
                    if (!freezeCamera) {
                        // energy is kept at 0 or above. Values above 100 match no band and
                        // leave targetY unchanged.
                        if (energy < 0) {
                            energy = 0;
                        }
                        int level;
                        // Bands of 10. Below 10 the marker drops to the ground line and drains one
                        // pixel per paint. From 10 to 89 each band steps down by energyBandStep,
                        // and 90..100 sit at baseY. Example: 55 gives baseY - 4 * energyBandStep.
                        if ((level = energy * 100 / 100) >= 0 && level < 10) {
                            targetY = groundLine - player.sprites[0].getHeight();
                            drainFast = true;
                        } else if (level >= 10 && level < 20) {
                            targetY = baseY - (energyBandStep << 3);
                        } else if (level >= 20 && level < 30) {
                            targetY = baseY - energyBandStep * 7;
                        } else if (level >= 30 && level < 40) {
                            targetY = baseY - energyBandStep * 6;
                        } else if (level >= 40 && level < 50) {
                            targetY = baseY - energyBandStep * 5;
                        } else if (level >= 50 && level < 60) {
                            targetY = baseY - (energyBandStep << 2);
                        } else if (level >= 60 && level < 70) {
                            targetY = baseY - energyBandStep * 3;
                        } else if (level >= 70 && level < 80) {
                            targetY = baseY - (energyBandStep << 1);
                        } else if (level >= 80 && level < 90) {
                            targetY = baseY - energyBandStep;
                        } else if (level >= 90 && level <= 100) {
                            targetY = baseY;
                        }
                        graphics.setColor(16777215);
                        // The marker sinks 1 pixel per 100 ms. It rises at the same rate, or by 1
                        // pixel on every paint when energy is below 10.
                        if (currentY < targetY) {
                            if ((blinkTimer += lastFrameMs) >= 100) {
                                currentY++;
                                blinkTimer = 0;
                            }
                        } else if (currentY > targetY) {
                            blinkTimer += lastFrameMs;
                            if (drainFast) {
                                currentY--;
                            } else if (blinkTimer >= 100) {
                                currentY--;
                                blinkTimer = 0;
                            }
                        }
                        savedY = currentY;
                        // Once the marker reaches the player's height above the ground line, the
                        // camera freezes and the run stops scrolling.
                        if (currentY <= groundLine - player.sprites[0].getHeight()) {
                            freezeCamera = true;
                            PlayerSpriteController.cameraPulling = false;
                            PlayerSpriteController.cameraReturning = true;
                            launchMode = false;
                        }
                    } else if (lockScroll) {
                        currentY = savedY;
                    }
                    // Mode 3 draws the ticker at both screen edges; the other modes draw the
                    // shadow sprite at the marker.
                    if (GameScreen.menuChoice == 3) {
                        if (!boardActive) {
                            tickerSprite.paint(graphics, 0, currentY);
                            tickerSprite.paint(graphics, screenWidth, currentY);
                        }
                    } else if (!boardActive && shadowSprite != null) {
                        shadowSprite.paint(graphics, 0, currentY);
                    }
                }
                // The HUD is hidden while the player is in state 3.
                if (PlayerSpriteController.getState() != 3) {
                    if (!startTipOpen) {
                        // For the first 500 ms the score shows introCounter, counting up once per
                        // paint to 60.
                        if (playTime < 500 && introCounter < 60) {
                            drawNumber(graphics, scoreSprite, introCounter, scoreX, scoreY, 0);
                            introCounter++;
                        } else {
                            if (!scrollTipOpen) {
                                // A new record blinks the score for 3000 ms, visible for the first
                                // 200 ms of each 400 ms cycle.
                                if (bestBlinking) {
                                    bestTimer += lastFrameMs;
                                    bestBlink += lastFrameMs;
                                    if (bestTimer >= 3000) {
                                        bestTimer = 0;
                                        bestBlinking = false;
                                    } else if (bestBlink >= 200) {
                                        if (bestBlink > 400) {
                                            bestBlink = 0;
                                        }
                                    } else {
                                        drawNumber(graphics, scoreSprite, distance, scoreX, scoreY, 0);
                                    }
                                } else {
                                    drawNumber(graphics, scoreSprite, distance, scoreX, scoreY, 0);
                                }
                            }
                            // The combo bar hides during powers and after conversion. Sprint,
                            // platform, capture and shoot hide it only while comboCount is 0.
                            if (!freezeCamera && !hudConverted && !boardMode && !helperMode && !blastMode && !dashMode && !jumpMode
                                    && !sweepMode && !stormMode && !slashMode
                                    && (!sprintMode && !platformMode && !captureMode && !shootMode || comboCount > 0)) {
                                comboBar.restart(comboCount);
                                comboBar.paint(graphics, comboX, comboY);
                                comboSprites[comboCount].advance(lastFrameMs);
                                comboSprites[comboCount].paint(graphics, comboX, comboY);
                            }
                            // Each hint shows for 5000 ms and blinks with flashTimer.
                            if (relicHintVisible && (relicHintTimer += lastFrameMs) > 5000) {
                                relicHintVisible = false;
                            }
                            if (relicCollected && relicHintVisible && flashTimer > 700) {
                                bodyFont.drawString(graphics, Screen.getText(56), screenWidth >> 1,
                                        comboY + comboBar.getHeight() + (bodyFont.getHeight() << 1), 1);
                            }
                            if (secondHintVisible && (secondHintTimer += lastFrameMs) > 5000) {
                                secondHintVisible = false;
                            }
                            if (secondHintEnabled && secondHintVisible && flashTimer > 700) {
                                bodyFont.drawString(graphics, Screen.getText(57), screenWidth >> 1,
                                        comboY + comboBar.getHeight() + (bodyFont.getHeight() << 1), 1);
                            }
                            // The record message shows for 5000 ms, then recordTimer returns to
                            // -1.
                            if (recordMessageVisible) {
                                if (recordTimer != -1) {
                                    recordTimer += lastFrameMs;
                                }
                                if (recordTimer > 5000) {
                                    recordTimer = -1;
                                    recordMessageVisible = false;
                                }
                                numberFont.drawString(graphics, Screen.getText(69), Screen.getScreenWidth() >> 1, numberFont.getHeight() << 2, 1);
                            }
                        }
                    }
                }
                // The tip panel grows here by lastFrameMs, and updateFrame accepts key 1 only once
                // it reaches 600.
                if (startTipOpen || scrollTipOpen) {
                    lineHeight = this.bodyFont.getHeight();
                    int width = (tipWidth + 41) * panelTimer / 600;
                    int height = (tipHeight + 41) * panelTimer / 600;
                    int left = Screen.getScreenWidth() - width >> 1;
                    int top = Screen.getScreenHeight() - height >> 1;
                    graphics.setColor(Palette.panelColors[0]);
                    graphics.drawRect(left, top, width, height);
                    graphics.setColor(Palette.panelColors[1]);
                    graphics.fillRect(left + 1, top + 1, width - 2, height - 2);
                    graphics.setColor(Palette.panelColors[2]);
                    graphics.drawRect(left + 2, top + 2, width - 4, height - 4);
                    graphics.setColor(Palette.panelColors[3]);
                    graphics.fillRect(left + 3, top + 3, width - 6, height - 6);
                    panelTimer += lastFrameMs;
                    if (panelTimer > 600) {
                        panelTimer = 600;
                    }
                    if (panelTimer == 600) {
                        if (startTipOpen) {
                            // The lines are centered in the tip area and moved up half a line when
                            // there are more than three.
                            int lineY = tipY + (tipHeight - this.bodyFont.getHeight()) / 2 + 8;
                            if (startTipLines.length > 3) {
                                lineY -= this.bodyFont.getHeight() / 2;
                            }
                            for (int i = 0; i < startTipLines.length; i++) {
                                this.bodyFont.drawString(graphics, startTipLines[i], Screen.getScreenWidth() >> 1, lineY, 1);
                                lineY += lineHeight - 2;
                            }
                        } else {
                            int lineY = tipY + (tipHeight - this.bodyFont.getHeight() - this.bodyFont.getHeight()) / 2;
                            if (scrollTipLines.length > 3) {
                                lineY -= this.bodyFont.getHeight() / 2;
                            }
                            for (int i = 0; i < scrollTipLines.length; i++) {
                                this.bodyFont.drawString(graphics, scrollTipLines[i], Screen.getScreenWidth() >> 1, lineY, 1);
                                lineY += lineHeight - 2;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws value in decimal, most significant digit first, using the digit as the frame index and
     * moving right by digitWidth. places holds six digits, so value must stay below 1000000.
     * Example: 305 stores 5, 0, 3 and draws 3, 0, 5.
     */
    private void drawNumber(Graphics graphics, Animator digits, int value, int x, int y, int unused) {
        int[] places = {0, 0, 0, 0, 0, 0};
        int count = 0;
        digits.restart(0);
        int step = this.digitWidth;
        do {
            places[count] = value % 10;
            count++;
        } while ((value /= 10) != 0);
        for (int i = count - 1; i >= 0; i--) {
            digits.restart(places[i]);
            digits.paint(graphics, x, y);
            x += step;
        }
    }

    /**
     * Draws each effect with the same state and type choices as updateEffects. Some leaving
     * effects are removed here during drawing: type 8, type 9 (with a popup) and type 10.
     */
    private static void drawEffects(Graphics graphics) {
        for (int i = 0; i < effects.size(); i++) {
            Projectile effect;
            if ((effect = (Projectile) effects.elementAt(i)) != null && effect.type != 8) {
                if (effect.state == 0) {
                    if (effect.type == 7) {
                        if (effect.movingLeft) {
                            effect.frames[2].paint(graphics, effect.posX, effect.posY);
                        } else if (effect.movingRight) {
                            effect.frames[0].paint(graphics, effect.posX, effect.posY);
                        }
                    } else if (effect.type == 13) {
                        effect.parts[0].paint(graphics, effect.posX, effect.posY);
                    } else {
                        effect.mainAnim.paint(graphics, effect.posX, effect.posY);
                    }
                } else if (effect.state == 1) {
                    if (effect.type == 5) {
                        if (effect.retreating) {
                            effect.mainAnim.paint(graphics, effect.posX, effect.posY);
                        } else {
                            effect.altAnim.paint(graphics, effect.posX, effect.posY);
                        }
                    } else if (effect.type == 13) {
                        effect.parts[1].paint(graphics, effect.posX, effect.posY);
                    } else if (effect.type == 9) {
                        if (PlayerSpriteController.getState() != 9) {
                            effect.mainAnim.paint(graphics, effect.posX, effect.posY);
                        }
                    } else if (effect.type == 10) {
                        effect.singleFrame.paint(graphics, effect.posX, effect.posY);
                    } else if (effect.type == 7) {
                        if (effect.movingLeft) {
                            effect.frames[1].paint(graphics, effect.posX, effect.posY);
                        } else {
                            effect.frames[3].paint(graphics, effect.posX, effect.posY);
                        }
                    } else if (effect.type != 8) {
                        effect.mainAnim.paint(graphics, effect.posX, effect.posY);
                    }
                } else if (effect.state == 3) {
                    effect.altAnim.paint(graphics, effect.posX, effect.posY);
                } else if (effect.state == 2) {
                    if (effect.type == 8) {
                        effect.game.removeEffect(effect);
                    } else if (effect.type == 13) {
                        effect.parts[2].paint(graphics, effect.posX, effect.posY);
                    } else if (effect.type == 5) {
                        ((Animator) null).paint(graphics, effect.posX, effect.posY);
                    } else if (effect.type == 7) {
                        effect.frames[4].drawFrame(effect.posX, effect.posY);
                    } else if (effect.type == 9) {
                        effect.game.addEffectPopup(effect);
                        effect.game.removeEffect(effect);
                    } else if (effect.type == 10) {
                        effect.game.removeEffect(effect);
                    } else if (effect.altAnim != null) {
                        effect.altAnim.paint(graphics, effect.posX, effect.posY);
                    }
                }
            }
        }
    }

    /**
     * Removes the given actor, with a popup, when it overlaps an on-screen kind-3 actor other than
     * type 16. The result is false on every path; the removal is the effect.
     */
    public final boolean checkSpawnerHit(Actor actor) {
        for (int i = 0; i < entities.size(); i++) {
            Actor other;
            if ((other = (Actor) entities.elementAt(i)) != null && other.kind == 3 && other.type != 16) {
                int x = other.posX;
                int y = other.posY;
                int offsetX = other.offsetX;
                int offsetY = other.offsetY;
                int width = other.width;
                int height = other.height;
                int screenY = y - scrollY;
                if (overlaps(0, -height, screenWidth, screenHeight, x + offsetX, screenY + offsetY, width, height)
                        && overlaps(other.posX, other.posY - scrollY, other.width, other.height, actor.posX + actor.offsetX,
                                actor.posY + actor.offsetY - scrollY, actor.width, actor.height)) {
                    addEntityPopup(actor);
                    removeEntity(actor);
                }
            }
        }
        return false;
    }

    /**
     * Returns true at the first on-screen actor of type 1, 12, 32 or 18 whose frame-0 sprite box
     * overlaps the given actor. Right-facing actors (direction not 0) have their box shifted right
     * by their sprite width.
     */
    public final boolean checkPowerHit(Actor actor) {
        boolean hit = false;
        for (int i = 0; i < entities.size(); i++) {
            Actor other;
            if ((other = (Actor) entities.elementAt(i)) != actor) {
                int x = other.posX;
                int y = other.posY;
                int offsetX = other.offsetX;
                int offsetY = other.offsetY;
                int width = other.width;
                int height = other.height;
                int screenY = y - scrollY;
                if (overlaps(0, -height, screenWidth, screenHeight, x + offsetX, screenY + offsetY, width, height)
                        && (other.type == 1 || other.type == 12 || other.type == 32 || other.type == 18)) {
                    if (other.direction == 0) {
                        int otherX = other.posX;
                        Frame frame = other.sprite.frame(0);
                        hit = overlaps(otherX + frame.offsetX, other.posY + other.sprite.frame(0).offsetY, other.sprite.frame(0).width,
                                other.sprite.frame(0).height, actor.posX, actor.posY, actor.width, actor.height);
                    } else {
                        hit = overlaps(other.posX + other.sprite.frame(0).offsetX + other.sprite.getWidth(),
                                other.posY + other.sprite.frame(0).offsetY, other.sprite.frame(0).width, other.sprite.frame(0).height,
                                actor.posX, actor.posY, actor.width, actor.height);
                    }
                    if (hit) {
                        return hit;
                    }
                }
            }
        }
        return hit;
    }

    /**
     * Strict comparisons mean boxes that only touch do not overlap; for example (0, 0, 10, 10) and
     * (10, 0, 5, 5) give false.
     */
    public static final boolean overlaps(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
        if (y1 + height1 > y2 && y1 < y2 + height2 && x1 + width1 > x2 && x1 < x2 + width2) {
            return true;
        }
        return false;
    }

    /**
     * Draws the result panel: full width and a third of the screen height plus 100, grown from the
     * center as panelTimer advances here. At full size it shows the title, the score row, and the
     * best row or the blinking new-best row with this run's distance.
     */
    private void drawResultScreen(Graphics graphics) {
        int width = screenWidth;
        int height = screenHeight / 3 + 100;
        int left = (screenWidth - width) / 2;
        int top = (screenHeight - height) / 2;
        int labelX = left + 20;
        // contentTop centers two body lines and two title lines in the panel, plus an 8-pixel
        // margin.
        int contentTop = top + 8 + (height - (this.bodyFont.getHeight() << 1) - (titleFont.getHeight() << 1)) / 2;
        int valueRight = left + width - 20;
        int scoreRowY;
        int bestRowY = (scoreRowY = contentTop + this.bodyFont.getHeight() + 2) + (titleFont.getHeight() << 1) + 2;
        int titleY = top + 41;
        panelTimer += lastFrameMs;
        if (panelTimer > 600) {
            panelTimer = 600;
        }
        int panelWidth = width * panelTimer / 600;
        int panelHeight = height * panelTimer / 600;
        int panelX = Screen.getScreenWidth() - panelWidth >> 1;
        int panelY = Screen.getScreenHeight() - panelHeight >> 1;
        graphics.setColor(Palette.panelColors[0]);
        graphics.drawRect(panelX, panelY, panelWidth, panelHeight);
        graphics.setColor(Palette.panelColors[1]);
        graphics.fillRect(panelX + 1, panelY + 1, panelWidth - 2, panelHeight - 2);
        graphics.setColor(Palette.panelColors[2]);
        graphics.drawRect(panelX + 2, panelY + 2, panelWidth - 4, panelHeight - 4);
        graphics.setColor(Palette.panelColors[3]);
        graphics.fillRect(panelX + 3, panelY + 3, panelWidth - 6, panelHeight - 6);
        if (panelTimer == 600) {
            if (newRecord) {
                if (flashTimer > 700) {
                    titleFont.drawString(graphics, newBestLabel, screenWidth / 2, bestRowY, 1);
                    titleFont.drawString(graphics, scoreText, screenWidth >> 1, bestRowY + titleFont.getHeight() + 2, 1);
                }
            } else {
                titleFont.drawString(graphics, bestLabel, screenWidth / 2, bestRowY, 1);
                titleFont.drawString(graphics, bestText, screenWidth >> 1, bestRowY + titleFont.getHeight() + 2, 1);
            }
            titleFont.drawString(graphics, resultTitle, screenWidth >> 1, titleY, 1);
            this.bodyFont.drawString(graphics, scoreLabel, labelX, scoreRowY, 0);
            this.bodyFont.drawString(graphics, scoreText, valueRight - this.bodyFont.stringWidth(scoreText), scoreRowY, 0);
            titleFont.getHeight();
        }
    }

    /**
     * Replaces any dialog with a one-item dialog that uses titleFont throughout. Width depends on
     * style: 0, 3 and 4 give 80% of the screen and 1 and 2 give 90%, for example 192 or 216 on a
     * 240-wide screen. Height is the measured text plus half a line, kept between one title line
     * and the screen less two soft-key heights.
     */
    private void showDialog(String text, int style) {
        disposeDialog();
        panelTimer = 0;
        this.dialog = new Dialog();
        Dialog target = this.dialog;
        BitmapFont headerFont = this.titleFont;
        BitmapFont textFont = this.titleFont;
        BitmapFont footerFont = this.titleFont;
        if (headerFont != null) {
            target.titleFont = headerFont;
            target.titleHeight = headerFont.getHeight();
        }
        if (textFont != null) {
            target.textFont = textFont;
            target.textHeight = textFont.getHeight();
        }
        if (footerFont != null) {
            target.selectedFont = footerFont;
            target.selectedHeight = footerFont.getHeight();
        }
        this.dialog.init(1, 1, 3);
        this.dialog.setMode(2);
        this.dialog.setAnimatedItem(0, 1, text, (Animator) null, 0);
        int[] widths = {(Screen.getScreenWidth() << 3) / 10, Screen.getScreenWidth() * 9 / 10, Screen.getScreenWidth() * 9 / 10, (Screen.getScreenWidth() << 3) / 10,
                (Screen.getScreenWidth() << 3) / 10};
        int measured = this.dialog.computeHeight(widths[style], Screen.getScreenHeight() - (Screen.getSoftKeyHeight() << 1));
        int minHeight = this.titleFont.getHeight();
        int maxHeight = Screen.getScreenHeight() - (Screen.getSoftKeyHeight() << 1);
        int panelHeight = measured + (minHeight >> 1);
        if (panelHeight > maxHeight) {
            panelHeight = maxHeight;
        }
        if (panelHeight < minHeight) {
            panelHeight = minHeight;
        }
        this.dialog.layout(widths[style], panelHeight, false);
        MainGameMidlet.instance.flushRepaint();
    }

    private void disposeDialog() {
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }
    }

    /**
     * Action 3 stores the key for updateFrame. Actions 0 and 1 set and clear the key's bit, and
     * action 0 also runs the cheat keys and the confirm key. Keys then go to the dialog once it is
     * fully open, or to the player when there is no dialog, and to the help screen while the
     * summary shows.
     */
    public final void onKey(int key, int action) {
        if (action != 0 && action != 1) {
            if (action == 3) {
                this.pendingKey = key;
            }
        } else {
            int keyChar = Screen.getKeyChar(key);
            int mask = 0;
            switch (keyChar) {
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
            if (action == 0) {
                inputKeys |= mask;
                // Cheat keys work only with cheatUnlocked: 1 adds 1000 to distance, 0 forces a
                // scheduled spawn, and 3 sets cheatKeyPressed.
                if (key == 49 && GameScreen.cheatUnlocked) {
                    distanceBias += 1000;
                }
                if (key == 48 && GameScreen.cheatUnlocked && sceneMode != 3 && !pausedState && !startTipOpen && !scrollTipOpen
                        && !isHazardActive()) {
                    updateSpawnSchedule();
                }
                if (key == 51 && GameScreen.cheatUnlocked) {
                    cheatKeyPressed = true;
                }
                // The confirm key leaves the halted start state through nextAction 0; over panels
                // and tips it becomes pending key 1.
                if ((key == 53 || mask == 16) && sceneMode == 3) {
                    GameScreen.setScreenSound(23);
                    softKeysDirty = true;
                    nextAction = 0;
                    return;
                }
                if ((key == 53 || mask == 16) && (resultShown || pausedState || startTipOpen || scrollTipOpen || pauseActive)) {
                    this.pendingKey = 1;
                    return;
                }
            } else {
                inputKeys &= ~mask;
            }
        }
        if (dialog != null) {
            if (panelTimer == 600) {
                dialog.keyEvent(key, action);
                return;
            }
        } else {
            player.setKeyState(key, action);
        }
        if (summaryShown && pausedState) {
            GameScreen.helpScreen.handleKey(key, action);
        }
    }

    /**
     * Clears input, re-grows panels from 0 and lets the next updateFrame reinstall soft keys
     * through finishTransition.
     */
    public final void resume() {
        clearInput();
        player.clearKeys();
        transitionPending = true;
        softKeysDirty = true;
        GameScreen.setScreenSound(23);
        panelTimer = 0;
        MainGameMidlet.instance.flushRepaint();
    }

    /**
     * The start tip shows once (GameScreen.startTipShown); scene mode 3 starts on the next update.
     */
    public final void proceed() {
        transitionPending = true;
        if (!GameScreen.startTipShown) {
            GameScreen.startTipShown = true;
            startTipOpen = true;
            softKeysDirty = true;
        }
        // Mode 3 keeps the game halted, with updateFrame returning -1, until onKey sees the
        // confirm key and queues nextAction 0.
        nextAction = 3;
    }

    private void clearInput() {
        pendingKey = -1;
        inputKeys = 0;
    }

    /**
     * Installs soft keys only when softKeysDirty is set, so each panel change installs its keys
     * once.
     */
    private void refreshSoftKeys(int left, int right) {
        if (softKeysDirty) {
            softKeysDirty = false;
            Screen.resetClip();
            Screen.replaceSoftKeys(left, right);
        }
    }

    /**
     * In mode 2 the dialog's first option becomes 1 and its soft keys are reinstalled, so a dialog
     * must exist whenever sceneMode is 2.
     */
    private void finishTransition() {
        Screen.resetClip();
        switch (sceneMode) {
            case 0:
                return;
            case 2:
                dialog.options[0] = 1;
                dialog.installSoftKeys();
                break;
            default:
                break;
        }
    }

    // Octagonal approximation of the vector length, avoiding a square root.
    public static final int approxDistance(int dx, int dy) {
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
        // The larger component is weighted 248/256 and the smaller 96/256. Example: dx 30 and dy
        // 40 give (40 * 248 + 30 * 96) >> 8 = 12800 >> 8 = 50.
        return (dx << 8) - (dx << 3) + (minor << 7) - (minor << 5) >> 8;
    }

    /**
     * Exact Euclidean distance; the squared sum must fit in an int, so each axis difference must
     * stay below about 32000.
     */
    public static int distance(int x1, int y1, int x2, int y2) {
        return MathUtil.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * True when any of twelve flags is set: slash, helper, sprint, dash, shoot, storm, platform,
     * sweep, board, jump, blast or boardPending.
     */
    public static boolean isHazardActive() {
        if (!slashMode && !helperMode && !sprintMode && !dashMode && !shootMode && !stormMode && !platformMode && !sweepMode
                && !boardMode && !jumpMode && !blastMode && !boardPending) {
            return false;
        }
        return true;
    }

    /**
     * True when none of nine flags is set: slash, dash, storm, blast, helper, launch, sweep, board
     * and jump.
     */
    public static boolean isSafe() {
        if (!slashMode && !dashMode && !stormMode && !blastMode && !helperMode && !launchMode && !sweepMode && !boardMode && !jumpMode) {
            return true;
        }
        return false;
    }

    /**
     * Frees level sprites. The mode-specific sets are chosen by menuChoice, so it must still name
     * the mode that loaded them. player and comboBar are released unconditionally, so phases 16 and
     * 20 must have run. clearLevel runs partway through.
     */
    public final void releaseSprites() {
        // Walks backward, so removing an entry does not shift entries not yet visited.
        for (int i = entities.size() - 1; i >= 0; i--) {
            Actor actor;
            if ((actor = (Actor) entities.elementAt(i)) != null) {
                if (actor.sprite != null) {
                    actor.sprite.release();
                    actor.sprite = null;
                }
                if (actor.altSprite != null) {
                    actor.altSprite.release();
                    actor.altSprite = null;
                }
                entities.removeElement(actor);
            }
        }
        for (int i = effects.size() - 1; i >= 0; i--) {
            Projectile effect;
            if ((effect = (Projectile) effects.elementAt(i)) != null) {
                if (effect.mainAnim != null) {
                    effect.mainAnim.release();
                    effect.mainAnim = null;
                }
                if (effect.altAnim != null) {
                    effect.altAnim.release();
                    effect.altAnim = null;
                }
                for (int j = 0; j < effect.frames.length; j++) {
                    if (effect.frames[j] != null) {
                        effect.frames[j].release();
                        effect.frames[j] = null;
                    }
                }
                for (int j = 0; j < effect.subFrames.length; j++) {
                    if (effect.subFrames[j] != null) {
                        effect.subFrames[j].release();
                        effect.subFrames[j] = null;
                    }
                }
                for (int j = 0; j < effect.parts.length; j++) {
                    if (effect.parts[j] != null) {
                        effect.parts[j].release();
                        effect.parts[j] = null;
                    }
                }
                if (effect.singleFrame != null) {
                    effect.singleFrame.release();
                    effect.singleFrame = null;
                }
                effects.removeElement(effect);
            }
        }
        // clearLevel resets the run fields between freeing the lists and freeing the sprite slots.
        clearLevel();
        if (boardSprite != null) {
            boardSprite.release();
            boardSprite = null;
        }
        if (starSprites[0] != null) {
            starSprites[0].release();
            starSprites[0] = null;
        }
        if (gearSprites[0] != null) {
            gearSprites[0].release();
            gearSprites[0] = null;
        }
        for (int i = 0; i < hudSprites.length; i++) {
            if (hudSprites[i] != null) {
                hudSprites[i].release();
                hudSprites[i] = null;
            }
        }
        if (trophySprites[0] != null) {
            trophySprites[0].release();
            trophySprites[0] = null;
        }
        if (lockSprites[0] != null) {
            lockSprites[0].release();
            lockSprites[0] = null;
        }
        if (batterySprites[0] != null) {
            batterySprites[0].release();
            batterySprites[0] = null;
        }
        if (medalSprite != null) {
            medalSprite.release();
            medalSprite = null;
        }
        if (wrenchSprites[0] != null) {
            wrenchSprites[0].release();
            wrenchSprites[0] = null;
        }
        if (gemSprite != null) {
            gemSprite.release();
            gemSprite = null;
        }
        if (coinSprites[0] != null) {
            coinSprites[0].release();
            coinSprites[0] = null;
        }
        if (coinSprites[1] != null) {
            coinSprites[1].release();
            coinSprites[1] = null;
        }
        if (spiralSprites[0] != null) {
            spiralSprites[0].release();
            spiralSprites[0] = null;
        }
        if (popupSprites[6] != null) {
            popupSprites[6].release();
            popupSprites[6] = null;
        }
        if (popupSprites[7] != null) {
            popupSprites[7].release();
            popupSprites[7] = null;
        }
        if (popupSprites[29] != null) {
            popupSprites[29].release();
            popupSprites[29] = null;
        }
        if (popupSprites[30] != null) {
            popupSprites[30].release();
            popupSprites[30] = null;
        }
        if (popupSprites[31] != null) {
            popupSprites[31].release();
            popupSprites[31] = null;
        }
        if (popupSprites[35] != null) {
            popupSprites[35].release();
            popupSprites[35] = null;
        }
        if (popupSprites[38] != null) {
            popupSprites[38].release();
            popupSprites[38] = null;
        }
        if (popupSprites[42] != null) {
            popupSprites[42].release();
            popupSprites[42] = null;
        }
        if (popupSprites[43] != null) {
            popupSprites[43].release();
            popupSprites[43] = null;
        }
        if (popupSprites[48] != null) {
            popupSprites[49].release();
            popupSprites[49] = null;
        }
        if (popupSprites[50] != null) {
            popupSprites[50].release();
            popupSprites[50] = null;
        }
        if (popupSprites[51] != null) {
            popupSprites[51].release();
            popupSprites[51] = null;
        }
        // The mode-specific sets follow the loads in loadPhase 5.
        switch (GameScreen.menuChoice) {
            case 0:
                for (int i = 0; i < dashSprites.length; i++) {
                    if (dashSprites[i] != null) {
                        dashSprites[i].release();
                        dashSprites[i] = null;
                    }
                }
                for (int i = 0; i < cannonSprites.length; i++) {
                    if (cannonSprites[i] != null) {
                        cannonSprites[i].release();
                        cannonSprites[i] = null;
                    }
                }
                for (int i = 0; i < crateSprites.length; i++) {
                    if (crateSprites[i] != null) {
                        crateSprites[i].release();
                        crateSprites[i] = null;
                    }
                }
                for (int i = 0; i < flagSprites.length; i++) {
                    if (flagSprites[i] != null) {
                        flagSprites[i].release();
                        flagSprites[i] = null;
                    }
                }
                for (int i = 0; i < achieveSprites.length; i++) {
                    if (achieveSprites[i] != null) {
                        achieveSprites[i].release();
                        achieveSprites[i] = null;
                    }
                }
                for (int i = 0; i < swingSprites.length; i++) {
                    if (swingSprites[i] != null) {
                        swingSprites[i].release();
                        swingSprites[i] = null;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < portalSprites.length; i++) {
                    if (portalSprites[i] != null) {
                        portalSprites[i].release();
                        portalSprites[i] = null;
                    }
                }
                for (int i = 0; i < victorySprites.length; i++) {
                    if (victorySprites[i] != null) {
                        victorySprites[i].release();
                        victorySprites[i] = null;
                    }
                }
                for (int i = 0; i < swingSprites.length; i++) {
                    if (swingSprites[i] != null) {
                        swingSprites[i].release();
                        swingSprites[i] = null;
                    }
                }
                for (int i = 0; i < crateSprites.length; i++) {
                    if (crateSprites[i] != null) {
                        crateSprites[i].release();
                        crateSprites[i] = null;
                    }
                }
                for (int i = 0; i < reviveSprites.length; i++) {
                    if (reviveSprites[i] != null) {
                        reviveSprites[i].release();
                        reviveSprites[i] = null;
                    }
                }
                for (int i = 0; i < pauseSprites.length; i++) {
                    if (pauseSprites[i] != null) {
                        pauseSprites[i].release();
                        pauseSprites[i] = null;
                    }
                }
                for (int i = 0; i < flagSprites.length; i++) {
                    if (flagSprites[i] != null) {
                        flagSprites[i].release();
                        flagSprites[i] = null;
                    }
                }
                for (int i = 0; i < achieveSprites.length; i++) {
                    if (achieveSprites[i] != null) {
                        achieveSprites[i].release();
                        achieveSprites[i] = null;
                    }
                }
                for (int i = 0; i < ballSprites.length; i++) {
                    if (ballSprites[i] != null) {
                        ballSprites[i].release();
                        ballSprites[i] = null;
                    }
                }
                break;
            case 2:
                // Mode 2 releases without null checks, so phase 5 must have loaded these frames.
                shopButtons[0].release();
                shopButtons[0] = null;
                shopButtons[1].release();
                shopButtons[1] = null;
                shopButtons[2].release();
                shopButtons[2] = null;
                upgradeSprites[0].release();
                upgradeSprites[0] = null;
                upgradeSprites[1].release();
                upgradeSprites[1] = null;
                upgradeSprites[2].release();
                upgradeSprites[2] = null;
                ledgeSprites[0].release();
                ledgeSprites[0] = null;
                ledgeSprites[1].release();
                ledgeSprites[1] = null;
                doorSprites[0].release();
                doorSprites[0] = null;
                doorSprites[1].release();
                doorSprites[1] = null;
                doorSprites[2].release();
                doorSprites[2] = null;
                break;
            case 3:
                for (int i = 0; i < swingSprites.length; i++) {
                    if (swingSprites[i] != null) {
                        swingSprites[i].release();
                        swingSprites[i] = null;
                    }
                }
                break;
            default:
                break;
        }
        switch (GameScreen.menuChoice) {
            case 0:
                if (popupSprites[23] != null) {
                    popupSprites[23].release();
                    popupSprites[23] = null;
                }
                if (popupSprites[27] != null) {
                    popupSprites[27].release();
                    popupSprites[27] = null;
                }
                if (popupSprites[28] != null) {
                    popupSprites[28].release();
                    popupSprites[28] = null;
                }
                if (popupSprites[32] != null) {
                    popupSprites[32].release();
                    popupSprites[32] = null;
                }
                if (popupSprites[36] != null) {
                    popupSprites[36].release();
                    popupSprites[36] = null;
                }
                if (popupSprites[39] != null) {
                    popupSprites[39].release();
                    popupSprites[39] = null;
                }
                if (popupSprites[44] != null) {
                    popupSprites[44].release();
                    popupSprites[44] = null;
                }
                break;
            case 1:
                if (popupSprites[17] != null) {
                    popupSprites[17].release();
                    popupSprites[17] = null;
                }
                if (popupSprites[21] != null) {
                    popupSprites[21].release();
                    popupSprites[21] = null;
                }
                if (popupSprites[22] != null) {
                    popupSprites[22].release();
                    popupSprites[22] = null;
                }
                if (popupSprites[23] != null) {
                    popupSprites[23].release();
                    popupSprites[23] = null;
                }
                if (popupSprites[32] != null) {
                    popupSprites[32].release();
                    popupSprites[32] = null;
                }
                if (popupSprites[39] != null) {
                    popupSprites[39].release();
                    popupSprites[39] = null;
                }
                if (popupSprites[47] != null) {
                    popupSprites[47].release();
                    popupSprites[47] = null;
                }
                if (popupSprites[59] != null) {
                    popupSprites[59].release();
                    popupSprites[59] = null;
                }
                break;
            case 2:
                if (popupSprites[2] != null) {
                    popupSprites[2].release();
                    popupSprites[2] = null;
                }
                if (popupSprites[4] != null) {
                    popupSprites[4].release();
                    popupSprites[4] = null;
                }
                if (popupSprites[5] != null) {
                    popupSprites[5].release();
                    popupSprites[5] = null;
                }
                if (popupSprites[11] != null) {
                    popupSprites[11].release();
                    popupSprites[11] = null;
                }
                if (popupSprites[12] != null) {
                    popupSprites[12].release();
                    popupSprites[12] = null;
                }
                if (popupSprites[33] != null) {
                    popupSprites[33].release();
                    popupSprites[33] = null;
                }
                if (guardSprite != null) {
                    guardSprite.release();
                    guardSprite = null;
                }
                break;
            case 3:
                if (popupSprites[17] != null) {
                    popupSprites[17].release();
                    popupSprites[17] = null;
                }
                break;
            default:
                break;
        }
        for (int i = 0; i < titleArt.length; i++) {
            if (titleArt[i] != null) {
                titleArt[i].release();
                titleArt[i] = null;
            }
        }
        for (int i = 0; i < wallPieceSprites.length; i++) {
            if (wallPieceSprites[i] != null) {
                wallPieceSprites[i].release();
                wallPieceSprites[i] = null;
            }
        }
        for (int i = 0; i < quitSprites.length; i++) {
            if (quitSprites[i] != null) {
                quitSprites[i].release();
                quitSprites[i] = null;
            }
        }
        for (int i = 0; i < deadlyPieceSprites.length; i++) {
            if (deadlyPieceSprites[i] != null) {
                deadlyPieceSprites[i].release();
                deadlyPieceSprites[i] = null;
            }
        }
        if (hintSprite != null) {
            hintSprite.release();
            hintSprite = null;
        }
        if (warningSprite != null) {
            warningSprite.release();
            warningSprite = null;
        }
        for (int i = 0; i < logoSprites.length; i++) {
            if (logoSprites[i] != null) {
                logoSprites[i].release();
                logoSprites[i] = null;
            }
        }
        for (int i = 0; i < iconSprites.length; i++) {
            if (iconSprites[i] != null) {
                iconSprites[i].release();
                iconSprites[i] = null;
            }
        }
        for (int i = 0; i < scrollSprites.length; i++) {
            if (scrollSprites[i] != null) {
                scrollSprites[i].release();
                scrollSprites[i] = null;
            }
        }
        for (int i = 0; i < captureSprites.length; i++) {
            if (captureSprites[i] != null) {
                captureSprites[i].release();
                captureSprites[i] = null;
            }
        }
        for (int i = 0; i < fallerSprites.length; i++) {
            if (fallerSprites[i] != null) {
                fallerSprites[i].release();
                fallerSprites[i] = null;
            }
        }
        if (relicSprite != null) {
            relicSprite.release();
            relicSprite = null;
        }
        for (int i = 0; i < launcherSprites.length; i++) {
            if (launcherSprites[i] != null) {
                launcherSprites[i].release();
                launcherSprites[i] = null;
            }
        }
        if (GameScreen.menuChoice != 2) {
            for (int i = 0; i < wallSprites.length; i++) {
                if (wallSprites[i] != null) {
                    wallSprites[i].release();
                    wallSprites[i] = null;
                }
            }
            for (int i = 0; i < ballSprites.length; i++) {
                if (ballSprites[i] != null) {
                    ballSprites[i].release();
                    ballSprites[i] = null;
                }
            }
        }
        if (GameScreen.menuChoice != 0) {
            for (int i = 0; i < bonusSprites.length; i++) {
                if (bonusSprites[i] != null) {
                    bonusSprites[i].release();
                    bonusSprites[i] = null;
                }
            }
        }
        if (popupSprites[0] != null) {
            popupSprites[0].release();
            popupSprites[0] = null;
        }
        if (popupSprites[1] != null) {
            popupSprites[1].release();
            popupSprites[1] = null;
        }
        if (popupSprites[8] != null) {
            popupSprites[8].release();
            popupSprites[8] = null;
        }
        if (popupSprites[9] != null) {
            popupSprites[9].release();
            popupSprites[9] = null;
        }
        if (GameScreen.menuChoice != 0 && popupSprites[10] != null) {
            popupSprites[10].release();
            popupSprites[10] = null;
        }
        if (popupSprites[14] != null) {
            popupSprites[14].release();
            popupSprites[14] = null;
        }
        if (popupSprites[15] != null) {
            popupSprites[15].release();
            popupSprites[15] = null;
        }
        if (popupSprites[16] != null) {
            popupSprites[16].release();
            popupSprites[16] = null;
        }
        if (GameScreen.menuChoice != 2) {
            if (popupSprites[18] != null) {
                popupSprites[18].release();
                popupSprites[18] = null;
            }
            if (popupSprites[19] != null) {
                popupSprites[19].release();
                popupSprites[19] = null;
            }
        }
        if (popupSprites[20] != null) {
            popupSprites[20].release();
            popupSprites[20] = null;
        }
        if (popupSprites[40] != null) {
            popupSprites[40].release();
            popupSprites[40] = null;
        }
        if (popupSprites[41] != null) {
            popupSprites[41].release();
            popupSprites[41] = null;
        }
        if (popupSprites[45] != null) {
            popupSprites[45].release();
            popupSprites[45] = null;
        }
        if (popupSprites[46] != null) {
            popupSprites[46].release();
            popupSprites[46] = null;
        }
        if (popupSprites[57] != null) {
            popupSprites[57].release();
            popupSprites[57] = null;
        }
        // Every popup slot is nulled at the end, including slots not released above.
        for (int i = 0; i < popupSprites.length; i++) {
            if (popupSprites != null) {
                popupSprites[i] = null;
            }
        }
        for (int i = 0; i < extraTiles.length; i++) {
            if (extraTiles[i] != null) {
                extraTiles[i].release();
                extraTiles[i] = null;
            }
        }
        if (tickerSprite != null) {
            tickerSprite.release();
            tickerSprite = null;
        }
        // Mode 0 frees four tile animators and the other modes two, matching phase 9.
        if (GameScreen.menuChoice == 0) {
            for (int i = 0; i < 4; i++) {
                if (overlaySprites[i] != null) {
                    overlaySprites[i].release();
                    overlaySprites[i] = null;
                }
            }
        } else {
            for (int i = 0; i < 2; i++) {
                if (overlaySprites[i] != null) {
                    overlaySprites[i].release();
                    overlaySprites[i] = null;
                }
            }
        }
        if (shadowSprite != null) {
            shadowSprite.release();
            shadowSprite = null;
        }
        if (shadowBackSprite != null) {
            shadowBackSprite.release();
            shadowBackSprite = null;
        }
        player.release();
        comboBar.release();
        comboBar = null;
        for (int i = 0; i < comboSprites.length; i++) {
            if (comboSprites[i] != null) {
                comboSprites[i].release();
                comboSprites[i] = null;
            }
        }
        if (scoreSprite != null) {
            scoreSprite.release();
            scoreSprite = null;
        }
    }

    /**
     * True when no panel, tip, pause state, halted start state or dialog is active; this is the
     * same set that makes updateFrame request a repaint.
     */
    public final boolean isIdle() {
        if (!pausedState && !pauseRequested && !pauseActive && !resultShown && !startTipOpen && !scrollTipOpen && sceneMode != 3 && dialog == null) {
            return true;
        }
        return false;
    }

    /**
     * Keeps value between 0 and max; a value below 0 returns 0.
     */
    private static int clamp(int value, int max) {
        if (value < 0) {
            return 0;
        }
        if (value > max) {
            return max;
        }
        return value;
    }
}
