/*
 * Keeps the game's shared run state as static flags and counters, along with per-instance frame
 * tables that are used to build moving actors. addLane picks a three-sprite set by type and
 * creates an Actor at the left or right playfield edge, and addHelm creates a two-sprite actor at
 * a given or random x. Both append to one static activeSprites vector. reset clears the run state,
 * sizes the board from the current screen and rebuilds the bonus slots from the Unlocks flags. The
 * static random must be assigned before reset, addHelm or randomBetween run, because each of them
 * draws from it.
 */
import java.util.Random;
import java.util.Vector;

public final class Config {
    public static boolean collisionsDisabled;
    public static boolean inputEnabled;
    public static boolean busy;
    public static boolean finishRequested;
    public static boolean cheatMode;
    public static boolean failed;
    public static boolean alarmShown;
    public static boolean capBullets;
    public static boolean capSmall;
    public static boolean boostActive;
    public static boolean autoFire;
    public static boolean bossActive2;
    public static boolean doubleSpeed;
    public static boolean capAliens;
    public static boolean bombMode;
    public static boolean frozen;
    public static boolean doubleScore;
    public static boolean alertActive;
    public static boolean capHazards;
    public static boolean capPickups;
    public static boolean canContinue;
    public static boolean capBonus;
    public static boolean blinking2;
    public static boolean isTouchMode;
    public static int gameSpeed;
    private int dialogTimer;
    /**
     * Static, so every Config instance shares one actor list; addLane and addHelm only append to
     * it, and reset does not clear it.
     */
    private static Vector activeSprites = new Vector<>();
    private int frameWidth;
    private int frameHeight;
    private int frameX;
    private int frameY;
    public int scrollY;
    private int boardWidth;
    private int boardHeight;
    public static int bestScore;
    public static int screenWidth;
    public static int screenHeight;
    private static int spawnTimer;
    private Panel panel;
    private String label;
    private static String statusText;
    public static int leftLaneWidth;
    public static int rightLaneWidth;
    private int animFrame;
    public static boolean explosionPending;
    public static boolean debugOn;
    /**
     * Each array is one spawn type's frame set for addLane: slot 0 feeds the left-edge actor, slot
     * 1 the right-edge actor, and slot 2 is always passed as the actor's second sprite. Every slot
     * for a type must be filled before that type is spawned.
     */
    private Frame2[] gateTiles = new Frame2[3];
    private Frame2[] jumpFrames = new Frame2[3];
    private Frame2[] enemies = new Frame2[3];
    private Frame2[] effects2 = new Frame2[3];
    private Frame2[] dieFrames = new Frame2[3];
    private Frame2[] attackFrames = new Frame2[3];
    private Frame2[] guardFrames = new Frame2[3];
    private Frame2[] lanesSpecialA = new Frame2[3];
    private Frame2[] itemFrames = new Frame2[3];
    private Frame2[] coinFrames = new Frame2[3];
    private Frame2[] keyFrames = new Frame2[3];
    private Frame2[] doorFrames = new Frame2[3];
    private Frame2[] lanesExtra = new Frame2[3];
    /**
     * Slot 0 becomes the helm actor's main sprite and supplies its frame bounds; slot 1 is its
     * second sprite.
     */
    private Frame2[] helmFrames = new Frame2[2];
    private static Random random;
    private static int initialX;
    public static int cursorX;
    private static int initialY;
    public static int baseOffset;
    public static boolean isAnimating;
    /**
     * One slot per Unlocks bonus flag in a fixed order; reset writes 1 for each unlocked bonus and
     * keeps activeBonusCount equal to the number of 1s.
     */
    private int[] activeBonuses = new int[6];
    private int streakCount;
    public static int pickupCount;
    private static boolean bonusReady;
    public static int lastScore;
    static boolean cheatEnabled;
    private boolean highScoreBeaten;
    /**
     * -1 marks "unset"; reset tests prevRow against it but never writes it, so prevRow keeps its
     * value from run to run.
     */
    private int prevRow = -1;
    private int prevCol = -1;
    private int prevIndex = -1;
    private int activeBonusCount = 0;
    private int selectedIndex = -1;
    private int currentDelay;
    private int patternPosition;
    public int frameCounter = 0;
    public boolean endOfLevelReached;
    private static int progress;
    private static boolean introShown;
    private boolean bonusShown;
    private static int achievementStepA = 0;
    private static int achievementStepB = 0;
    public static int fadeLevel = 0;
    public static boolean canFinish;
    public static boolean isBlinking;
    public static boolean isGlowing;
    public static boolean isPulsing;
    public static int score;
    private static int delayTimer;
    private boolean bonusPending;
    public static int stepCount = 0;
    public static int currentIndex = 0;
    private int chainA = 0;
    private int chainB = 0;
    private int chainC = 0;
    private int chainD = 0;
    private int chainE = 0;
    private int canvasHeight = Util.getScreenHeight();
    private int gapWidth;
    private int baseY;
    public static int currentY;
    public static int cooldown;
    public static boolean introDone;
    public static boolean bonusLocked;
    private static int introFrame;
    private boolean achievementPending;
    private int achievementTimer;
    private boolean achievementShown;

    /**
     * Spawns one actor of the given type into activeSprites and tags it with lane. The type must
     * be one of the switch cases; otherwise the sprites stay null and the first getFrame call
     * below throws a NullPointerException.
     */
    private void addLane(int lane, int type) {
        Sprite[] sprites = new Sprite[3];
        int kind = -1;
        int category = 0;
        int spriteWidth = 0;
        // By default the actor is inset by half a lane width from the playfield border; case 19
        // replaces both insets with bestScore.
        int leftOffset = leftLaneWidth / 2;
        int rightOffset = rightLaneWidth / 2;
        switch (type) {
            case 0:
                sprites[0] = new Sprite(gateTiles[0]);
                sprites[1] = new Sprite(gateTiles[1]);
                sprites[2] = new Sprite(gateTiles[2]);
                category = 0;
                kind = 0;
                // spriteWidth reaches the Actor only in the right-edge branch; types 24, 25, 26
                // and 32 leave it at 0.
                spriteWidth = sprites[1].getWidth();
                break;
            case 1:
                sprites[0] = new Sprite(jumpFrames[0]);
                sprites[1] = new Sprite(jumpFrames[1]);
                sprites[2] = new Sprite(jumpFrames[2]);
                category = 1;
                kind = 1;
                spriteWidth = sprites[1].getWidth();
                break;
            case 2:
                sprites[0] = new Sprite(enemies[0]);
                sprites[1] = new Sprite(enemies[1]);
                sprites[2] = new Sprite(enemies[2]);
                category = 0;
                kind = 2;
                spriteWidth = sprites[1].getWidth();
                break;
            case 12:
                sprites[0] = new Sprite(effects2[0]);
                sprites[1] = new Sprite(effects2[1]);
                sprites[2] = new Sprite(effects2[2]);
                category = 13;
                kind = 12;
                spriteWidth = sprites[1].getWidth();
                break;
            case 19:
                sprites[0] = new Sprite(dieFrames[0]);
                sprites[1] = new Sprite(dieFrames[1]);
                sprites[2] = new Sprite(dieFrames[2]);
                category = 0;
                kind = 19;
                spriteWidth = sprites[1].getWidth();
                // With both offsets equal to bestScore, the left x is bestScore - bestScore = 0
                // and the right x is screenWidth, so this type sits flush on the screen edges.
                leftOffset = bestScore;
                rightOffset = bestScore;
                break;
            case 21:
                sprites[0] = new Sprite(attackFrames[0]);
                sprites[1] = new Sprite(attackFrames[1]);
                sprites[2] = new Sprite(attackFrames[2]);
                category = 13;
                kind = 21;
                spriteWidth = sprites[1].getWidth();
                break;
            case 24:
                sprites[0] = new Sprite(guardFrames[0]);
                sprites[1] = new Sprite(guardFrames[1]);
                sprites[2] = new Sprite(guardFrames[2]);
                category = 16;
                kind = 24;
                break;
            case 25:
                sprites[0] = new Sprite(lanesSpecialA[0]);
                sprites[1] = new Sprite(lanesSpecialA[1]);
                sprites[2] = new Sprite(lanesSpecialA[2]);
                category = 16;
                kind = 25;
                break;
            case 26:
                sprites[0] = new Sprite(itemFrames[0]);
                sprites[1] = new Sprite(itemFrames[1]);
                sprites[2] = new Sprite(itemFrames[2]);
                category = 16;
                kind = 26;
                break;
            case 32:
                sprites[0] = new Sprite(coinFrames[0]);
                sprites[1] = new Sprite(coinFrames[1]);
                sprites[2] = new Sprite(coinFrames[2]);
                category = 1;
                kind = 32;
                break;
            case 45:
                sprites[0] = new Sprite(keyFrames[0]);
                sprites[1] = new Sprite(keyFrames[1]);
                sprites[2] = new Sprite(keyFrames[2]);
                category = 0;
                kind = 45;
                spriteWidth = sprites[1].getWidth();
                break;
            case 46:
                sprites[0] = new Sprite(doorFrames[0]);
                sprites[1] = new Sprite(doorFrames[1]);
                sprites[2] = new Sprite(doorFrames[2]);
                category = 0;
                kind = 46;
                spriteWidth = sprites[1].getWidth();
                break;
            case 47:
                sprites[0] = new Sprite(lanesExtra[0]);
                sprites[1] = new Sprite(lanesExtra[1]);
                sprites[2] = new Sprite(lanesExtra[2]);
                category = 13;
                kind = 47;
                spriteWidth = sprites[1].getWidth();
                break;
            default:
                break;
        }
        Actor actor;
        // Side 0 spawns from the left edge, any other side from the right edge.
        if (currentDelay == 0) {
            // The actor's bounds come from frame 0 of the chosen sprite and are stored in the
            // instance fields, so each spawn overwrites the previous values.
            frameX = sprites[0].getFrame(0).x;
            frameY = sprites[0].getFrame(0).y;
            frameWidth = sprites[0].getFrame(0).width;
            frameHeight = sprites[0].getFrame(0).height;
            actor = new Actor(category, kind, sprites[0], sprites[2], frameX, frameY, frameWidth, frameHeight, this, 0, 0);
            activeSprites.addElement(actor);
            // Types 47 and 21 ignore the margin and start exactly at x = 0. Any other type is
            // placed at bestScore minus half the left lane; for example, bestScore 30 and
            // leftLaneWidth 40 give x = 10.
            if (type != 47 && type != 21) {
                actor.setX(bestScore - leftOffset);
            } else {
                actor.setX(0);
            }
        } else {
            frameX = sprites[1].getFrame(0).x;
            frameY = sprites[1].getFrame(0).y;
            frameWidth = sprites[1].getFrame(0).width;
            frameHeight = sprites[1].getFrame(0).height;
            // Unlike the left branch, this branch passes spriteWidth and 1 as the last two
            // arguments instead of 0 and 0.
            actor = new Actor(category, kind, sprites[1], sprites[2], frameX, frameY, frameWidth, frameHeight, this, spriteWidth, 1);
            activeSprites.addElement(actor);
            if (type != 47 && type != 21) {
                // With screenWidth 240, bestScore 30 and rightLaneWidth 40, x = 240 - 30 + 20 =
                // 230.
                actor.setX(screenWidth - bestScore + rightOffset);
            } else {
                actor.setX(screenWidth);
            }
        }
        // The lane is set after the actor is already in the shared vector, so anything that reads
        // the vector between these steps sees the actor's default lane.
        actor.lane = lane;
    }

    /**
     * Adds a helm actor with category and kind both 14, using helmFrames, at x or at a random x
     * when x is -1.
     */
    private void addHelm(int lane, int x) {
        Sprite[] sprites;
        (sprites = new Sprite[2])[0] = new Sprite(helmFrames[0]);
        sprites[1] = new Sprite(helmFrames[1]);
        frameX = sprites[0].getFrame(0).x;
        frameY = sprites[0].getFrame(0).y;
        frameWidth = sprites[0].getFrame(0).width;
        frameHeight = sprites[0].getFrame(0).height;
        Actor actor = new Actor(14, 14, sprites[0], sprites[1], frameX, frameY, frameWidth, frameHeight, this, 0, 0);
        activeSprites.addElement(actor);
        // -1 picks a random position inside the playfield margins.
        if (x == -1) {
            // The upper bound is exclusive. With bestScore 20, screenWidth 240 and a 16-pixel
            // sprite, x falls in [20, 204), so the sprite's right edge stays at or inside
            // screenWidth - bestScore. The span must be positive, which means screenWidth -
            // 2*bestScore must be greater than the sprite width.
            actor.setX(randomBetween(bestScore, screenWidth - bestScore - sprites[0].getWidth()));
        } else {
            actor.setX(x);
        }
        actor.lane = lane;
    }

    /**
     * Returns a value from min inclusive to max exclusive; for example, randomBetween(0, 29)
     * yields 0 to 28. max must exceed min, otherwise Random.nextInt throws
     * IllegalArgumentException.
     */
    public static int randomBetween(int min, int max) {
        return min + random.nextInt(max - min);
    }

    /**
     * Returns the shared statics and this instance's counters to their start-of-run values and
     * redraws the random choices for the new run.
     */
    private void reset() {
        dialogTimer = 0;
        progress = 0;
        score = 0;
        streakCount = 0;
        collisionsDisabled = false;
        inputEnabled = false;
        // Screen size is read again on every reset, so a changed display size is picked up here
        // and by the values derived from it below.
        screenHeight = Util.getScreenHeight();
        screenWidth = Util.getScreenWidth();
        // The board is a fixed 1000000 units. scrollY, initialX, initialY and cursorX all start
        // from that value, and animFrame starts two screen heights before it; for example,
        // screenHeight 320 gives 999360.
        boardWidth = 1000000;
        boardHeight = Util.getScreenWidth();
        scrollY = boardWidth;
        baseOffset = screenHeight - 60;
        animFrame = boardWidth - (screenHeight << 1);
        stepCount = -1;
        // This uses canvasHeight, which is captured once when the object is created, not the
        // screenHeight just read. baseY and currentY therefore start 8 below the construction-time
        // height.
        gapWidth = canvasHeight - 8;
        baseY = gapWidth;
        currentY = gapWidth;
        currentIndex = 0;
        cooldown = 100;
        spawnTimer = 0;
        boostActive = false;
        bombMode = false;
        doubleScore = false;
        autoFire = false;
        alertActive = false;
        capHazards = false;
        capPickups = false;
        doubleSpeed = false;
        canContinue = false;
        frozen = false;
        bossActive2 = false;
        capAliens = false;
        capBonus = false;
        blinking2 = false;
        Options.efficientMode = false;
        Options.easyMode = false;
        bonusLocked = false;
        pickupCount = 0;
        endOfLevelReached = false;
        frameCounter = 0;
        chainA = 0;
        chainB = 0;
        bonusShown = false;
        achievementStepB = 0;
        achievementStepA = 0;
        introShown = false;
        introFrame = 0;
        // initialX is set inside the expression; cursorX is that value shifted left by 8
        // (multiplied by 256), which gives 256000000 and still fits in an int.
        cursorX = (initialX = boardWidth) << 8;
        initialY = boardWidth;
        fadeLevel = 48;
        introDone = false;
        canFinish = false;
        isBlinking = false;
        isPulsing = false;
        isGlowing = false;
        chainE = 0;
        chainD = 0;
        failed = false;
        achievementShown = false;
        alarmShown = false;
        capSmall = false;
        cheatMode = false;
        busy = false;
        finishRequested = false;
        lastScore = 0;
        isTouchMode = false;
        debugOn = false;
        selectedIndex = -1;
        System.out.println(prevRow);
        // A wave queued in the last run but not yet spawned is spawned first in this one.
        if (prevRow != -1) {
            // Only a set prevRow turns highScoreBeaten on; reset never turns it off, so otherwise
            // it keeps its previous value.
            highScoreBeaten = true;
        }
        delayTimer = 0;
        // This runs partway through reset. It sees every flag cleared above, but bonusReady,
        // isAnimating, explosionPending and bonusPending still hold their values from the last
        // run.
        copyStateFlags();
        bonusReady = false;
        isAnimating = false;
        explosionPending = false;
        bonusPending = false;
        chainA = 0;
        chainB = 0;
        chainD = 0;
        chainE = 0;
        chainC = 0;
        // Picks a starting pattern position from 0 to 28.
        patternPosition = randomBetween(0, 29);
        gameSpeed = 0;
        activeBonusCount = 0;
        // The slots are zeroed first so that bonuses locked since the last run drop out. For
        // example, if only the first and third bonuses are unlocked, the result is [1,0,1,0,0,0]
        // with a count of 2.
        for (int i = 0; i < activeBonuses.length; i++) {
            activeBonuses[i] = 0;
        }
        if (Unlocks.firstBonusUnlocked) {
            activeBonuses[0] = 1;
            activeBonusCount++;
        }
        if (Unlocks.secondBonusUnlocked) {
            activeBonuses[1] = 1;
            activeBonusCount++;
        }
        if (Unlocks.thirdBonusUnlocked) {
            activeBonuses[2] = 1;
            activeBonusCount++;
        }
        if (Unlocks.fourthBonusUnlocked) {
            activeBonuses[3] = 1;
            activeBonusCount++;
        }
        if (Unlocks.fifthBonusUnlocked) {
            activeBonuses[4] = 1;
            activeBonusCount++;
        }
        if (Unlocks.sixthBonusUnlocked) {
            activeBonuses[5] = 1;
            activeBonusCount++;
        }
        // These pick indices from 1 to length - 2 of the tips and hints arrays. Each array needs
        // at least three entries, or randomBetween gets an empty range and throws.
        prevIndex = randomBetween(1, GameScreen.tips.length - 1);
        prevCol = randomBetween(1, GameScreen.hints.length - 1);
        // -1 leaves the achievement timer idle until something sets it again.
        achievementTimer = -1;
        cheatEnabled = false;
        achievementPending = false;
        capBullets = false;
    }
}
