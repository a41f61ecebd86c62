/*
 * Drives the player sprite in a vertically scrolling scene through a numeric state machine (0 to
 * 12) whose mostly static fields are shared with GameScene and other callers. initialize builds
 * one Animator per entry of spriteIds and lays the sprite out on the left wall. It must run before
 * update or render, because update indexes sprites outside its null check. Each update(delta)
 * advances a timer for every active GameScene mode, ends expired modes, steps the animation and
 * position for the current state, then either moves the sprite between the two wall bounds or
 * sinks it while the camera is frozen. render draws the Animator chosen by state and side at
 * scroll-adjusted coordinates, and setKeyState feeds the key bitmask that update reads.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayerSpriteController {
    /**
     * Vertical speed in fixed-point units per ms, applied as posY -= delta * scrollSpeed, so
     * larger values climb faster. 63 is normal speed (about 0.25 px per ms), and 21 and 42 are one
     * and two thirds of it. Anything below 63 makes render use the slow body sprites 0 and 1.
     */
    public static int scrollSpeed;
    /**
     * Milliseconds spent in state 9; passing 3000 zeroes it and moves to state 1.
     */
    private static int attackTimer;
    /**
     * Selects both the update branch and the sprite that render draws. setState can change it from
     * outside without touching any timer.
     */
    public static int state;
    /**
     * While set, the safe branch of update ramps scrollSpeed 21, then 42, then 63 over about three
     * seconds and clears the flag at the end. It is started when warning expires.
     */
    public static boolean autoPilot = false;
    public static int autoElapsed = 0;
    /**
     * Each mode timer below only counts up while its matching GameScene flag is set, and it is
     * zeroed when that mode expires.
     */
    public static int sprintTimer = 0;
    public static int shootTimer = 0;
    public static int sweepTimer = 0;
    public static int helperTimer = 0;
    public static int slashTimer = 0;
    public static int dashTimer = 0;
    public static int boardTimer = 0;
    /**
     * Counts finished cycles of sprite 27 or 28 in state 11. Reaching 4 ends state 11.
     */
    public static int hitCount = 0;
    public static int platformTimer = 0;
    public static int captureTimer = 0;
    public static int blastTimer = 0;
    public static int stormTimer = 0;
    /**
     * Grows while paused. Passing 1000 ends the pause and restores speed 63.
     */
    public static int pauseTimer = 0;
    /**
     * While set, update forces scrollSpeed to 0 and returns before any state, scroll or movement
     * step.
     */
    public static boolean paused;
    /**
     * While set, scrollSpeed is forced to 0 but animations still run, and render uses sprites 22
     * and 23. After 2000 ms it hands over to autopilot.
     */
    public static boolean warning;
    public static int warnTimer = 0;
    /**
     * targetX and targetY are the screen-pixel position of sprite 26 in state 10. targetY rises by
     * 1 px per ms.
     */
    public static int targetX;
    public static int targetY;
    /**
     * Height of sprite 0 in pixels, refreshed by both initialize and resetLayout.
     */
    public static int spriteHeight;
    /**
     * Both camera flags are cleared by a layout reset and on entering state 3. sweepMode and
     * boardMode expiry raise cameraReturning.
     */
    public static boolean cameraPulling;
    public static boolean cameraReturning;
    public static int autoPhase = 0;
    /**
     * Bitmask maintained by setKeyState. update acts only on bit 0x10.
     */
    private int keyState;
    /**
     * -1 means no pending key. A type 3 key event stores its code, and the next update then clears
     * all key state.
     */
    private int pendingKey = -1;
    /**
     * One Animator per spriteIds slot, at the same index. The state-by-state choice of index is
     * made in render and update.
     */
    public Animator[] sprites;
    /**
     * Asks for a side switch. Unlike key bit 0x10, it can also reverse a move already under way in
     * state 1. update clears it whenever it acts on it.
     */
    public static boolean switchRequested;
    /**
     * Ids handed to the Animator constructor, one per slot. The array's length (29) sets the size
     * of sprites, and every slot, including those holding -1, gets an Animator.
     */
    private static int[] spriteIds = {
        458816, 458817, 393266, 393260, 393283, 458752, 393284, 458753, 524289,
        524363, 524291, 524290, 524288, 524292, 524322, -1, -1, -1, -1, -1,
        -1, 524323, 393264, 393255, -1, -1, 524348, 524354, 524355
    };
    /**
     * Pixel width cached by recalculateLayout and used for the centred state 2 sprite and the
     * state 6 turning point.
     */
    private static int screenWidth;
    // positions are fixed-point values with 8 fractional bits
    public static int posX;
    /**
     * leftBound and rightBound are plain pixel x positions of the sprite centre at each wall. posX
     * is set to bound << 8 to convert them into fixed point.
     */
    public static int leftBound;
    public static int rightBound;
    /**
     * World y in fixed point. Smaller values are higher up, and the sprite is drawn at (posY >> 8)
     * - scrollY.
     */
    public static int posY;
    /**
     * Screen-pixel position used only by state 9 drawing.
     */
    public static int attackX;
    public static int attackY;
    /**
     * Starting y in pixels, kept so a layout reset can put the sprite back at posY = baseY << 8.
     */
    private static int baseY;
    /**
     * Kept equal to !onLeft at each side switch. slash expiry reads it to choose which bound to
     * snap to.
     */
    public static boolean facingRight;
    /**
     * Side the sprite is on or heading to. In state 1, true means moving left toward leftBound.
     */
    public static boolean onLeft;
    private GameScene sceneHost;
    /**
     * Horizontal direction in state 6: true moves left, false moves right. The walls flip it.
     */
    public static boolean movingBack;
    /**
     * blastLanding and blastLaunching select which half of the state 7 animation is playing. Both
     * can be drawn in the same frame.
     */
    private static boolean blastLanding;
    public static boolean blastLaunching;
    /**
     * Blink gate for renderEffects. It is 0 (effect hidden) for roughly the first 100 ms of each
     * 600 ms cycle of idleTick and 701 (visible) for the rest.
     */
    private int visibleTick = 701;
    private int idleTick;
    /**
     * Incremented on each update spent in state 0 at normal speed without a warning.
     */
    private int idleCounter = 0;

    /**
     * The null test always succeeds on the freshly made array, so every slot gets a new Animator.
     * Ends with a full layout and flag reset.
     */
    public final void initialize(GameScene host, int startY) {
        sceneHost = host;
        baseY = startY;
        sprites = new Animator[spriteIds.length];
        for (int i = 0; i < spriteIds.length; i++) {
            if (sprites[i] == null) {
                sprites[i] = new Animator(spriteIds[i]);
            }
        }
        spriteHeight = sprites[0].getHeight();
        recalculateLayout();
    }

    /**
     * Reuses the existing Animators, so initialize must already have run. Only the y origin,
     * height and layout are recomputed.
     */
    public final void resetLayout(int startY) {
        baseY = startY;
        spriteHeight = sprites[0].getHeight();
        recalculateLayout();
    }

    /**
     * Recomputes the wall bounds from sprite 0's width and resets position, state and flags. Mode
     * timers and GameScene mode flags are not touched.
     */
    private void recalculateLayout() {
        screenWidth = Screen.getScreenWidth();
        Screen.updateLayout();
        // For menuChoice 0 each bound reaches a third of the side wall's width further out.
        // Example: screen 240, sprite width 40, wallWidth 20, left and right wall widths 30 give
        // bounds 30 and 210, against 40 and 200 otherwise.
        if (GameScreen.menuChoice == 0) {
            leftBound = sprites[0].getWidth() / 2 + GameScene.wallWidth - GameScene.leftWallWidth / 3;
            rightBound = screenWidth - sprites[0].getWidth() / 2 - GameScene.wallWidth + GameScene.rightWallWidth / 3;
        } else {
            leftBound = sprites[0].getWidth() / 2 + GameScene.wallWidth;
            rightBound = screenWidth - sprites[0].getWidth() / 2 - GameScene.wallWidth;
        }
        // Start pinned to the left wall, idle (state 0), at normal speed.
        posY = baseY << 8;
        posX = leftBound << 8;
        onLeft = true;
        facingRight = false;
        state = 0;
        scrollSpeed = 63;
        switchRequested = false;
        autoPilot = false;
        blastLaunching = false;
        blastLanding = false;
        paused = false;
        warning = false;
        cameraPulling = false;
        cameraReturning = false;
    }

    /**
     * Draws nothing until initialize has built the sprites. Each state draws one body sprite,
     * except state 7, which may draw two, and state 12, which draws none.
     */
    public final void render(Graphics graphics) {
        if (sprites == null) {
            return;
        }
        // Sprites are drawn at screen y = world y minus scrollY. States 9 and 10 instead use
        // attackX/attackY and targetX/targetY as plain screen pixels.
        switch (state) {
            case 0:
            case 8:
                // Effects go under the body in states 0 and 8, but over it in state 1.
                renderEffects(graphics);
                if (!warning) {
                    // Below normal speed (slowed, or 0 while paused) the sprite 0/1 pair is used,
                    // otherwise the 2/3 pair.
                    if (scrollSpeed < 63) {
                        if (onLeft) {
                            sprites[0].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
                            break;
                        }
                        sprites[1].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
                        break;
                    }
                    if (onLeft) {
                        sprites[2].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
                        break;
                    }
                    sprites[3].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
                    break;
                }
                if ((onLeft)) {
                    sprites[22].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
                    break;
                }
                sprites[23].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
                break;
            case 1:
                if ((onLeft)) {
                    sprites[4].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
                } else {
                    sprites[5].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
                }
                renderEffects(graphics);
                break;

            case 2:
                // Drawn horizontally centred regardless of posX.
                sprites[9].paint(graphics, screenWidth / 2, (posY >> 8) - sceneHost.scrollY);
                break;

            case 3:
                // The side is chosen by which half of the screen posX lies in, not by onLeft.
                if ((posX >> 8) < GameScene.screenWidth / 2) {
                    sprites[6].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
                    break;
                }
                sprites[7].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
                break;

            case 4:
                if ((onLeft)) {
                    // Pinned just inside the wall, offset by the sprite's own width rather than by
                    // posX.
                    sprites[10].paint(graphics, GameScene.wallWidth + sprites[10].getWidth(), (posY >> 8) - sceneHost.scrollY);
                    break;
                }
                sprites[11].paint(graphics, GameScene.screenWidth - GameScene.wallWidth - sprites[11].getWidth(), (posY >> 8) - sceneHost.scrollY);
                break;

            case 5:
                if ((onLeft)) {
                    sprites[12].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
                    break;
                }
                sprites[13].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
                break;

            case 6:
                sprites[14].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
                break;

            case 7:
                if (blastLaunching) {
                    if ((onLeft)) {
                        sprites[16].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
                    } else {
                        sprites[18].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
                    }
                }
                if (blastLanding) {
                    if ((onLeft)) {
                        sprites[15].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
                        break;
                    }
                    sprites[17].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
                    break;
                }
                break;

            case 9:
                sprites[25].paint(graphics, attackX, attackY);
                break;

            case 10:
                sprites[26].paint(graphics, targetX, targetY);
                break;

            case 11:
                if ((onLeft)) {
                    sprites[27].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
                } else {
                    sprites[28].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
                }
                break;
            case 12:
                break;
        }

    }

    /**
     * Sequence: blink clock, mode timers, mode expiry, blast climb, pending-key clear, per-state
     * step, global scroll, then either wall-to-wall movement (safe branch) or the frozen-camera
     * sink. Paused returns before the last three.
     */
    public final void update(int delta) {
        // Example: from idleTick 0, updates of 50 ms keep visibleTick at 0 until idleTick reaches
        // 150, then at 701 until 650, where both reset to 0.
        idleTick += delta;
        if (idleTick > 100) {
            visibleTick = 701;
            if (idleTick > 600) {
                idleTick = 0;
                visibleTick = 0;
            }
        }
        if ((GameScene.sprintMode)) {
            sprintTimer += delta;
        }
        if ((GameScene.shootMode)) {
            shootTimer += delta;
        }
        if ((GameScene.slashMode)) {
            slashTimer += delta;
        }
        if ((GameScene.dashMode)) {
            dashTimer += delta;
        }
        if ((GameScene.boardMode)) {
            boardTimer += delta;
        }
        if ((GameScene.stormMode)) {
            stormTimer += delta;
        }
        if ((GameScene.blastMode)) {
            blastTimer += delta;
        }
        if ((GameScene.platformMode)) {
            platformTimer += delta;
        }
        if ((GameScene.captureMode)) {
            captureTimer += delta;
        }
        if ((paused)) {
            pauseTimer += delta;
        }
        if ((warning)) {
            warnTimer += delta;
        }
        if ((GameScene.sweepMode)) {
            sweepTimer += delta;
        }
        if ((GameScene.helperMode)) {
            helperTimer += delta;
        }
        // Level end with a hazard active switches once to state 3. The `state != 3` guard keeps it
        // from resetting playTime and the flags every frame.
        if ((GameScene.isHazardActive()) && (GameScene.freezeCamera) && (state != 3)) {
            state = 3;
            GameScene.playTime = 0;
            paused = false;
            warning = false;
            GameScene.launchMode = false;
            cameraPulling = false;
            cameraReturning = false;
        }
        // If the camera freezes or energy runs out during the second half of a pause, pauseTimer
        // is pushed to 1005 (0x3ed). The check below then ends the pause in this same update.
        if ((GameScene.freezeCamera || GameScene.energy <= 0) && (paused) && state != 3 && pauseTimer > 500 && pauseTimer < 1000) {
            pauseTimer = 0x3ed;
        }
        // The warning ends after 2000 ms and restarts autopilot from phase 0, so speed climbs back
        // from a standstill.
        if ((warning) && warnTimer > 2000) {
            warnTimer = 0;
            warning = false;
            autoPilot = true;
            autoElapsed = 0;
            autoPhase = 0;
        }
        if ((paused) && pauseTimer > 1000) {
            pauseTimer = 0;
            scrollSpeed = 63;
            paused = false;
        }
        // Each mode timer grows only while its flag is set. On expiry the timer is zeroed, the
        // flag is cleared, normal speed is restored and autopilot stops. Durations: sprintMode
        // 15000, shootMode 10000, platformMode 2000, captureMode 7000 ms.
        if (sprintTimer > 15000 && GameScene.sprintMode) {
            sprintTimer = 0;
            scrollSpeed = 63;
            GameScene.sprintMode = false;
            autoPilot = false;
        }
        if (shootTimer > 10000 && GameScene.shootMode) {
            shootTimer = 0;
            scrollSpeed = 63;
            GameScene.shootMode = false;
            autoPilot = false;
        }
        // After 5000 ms of helperMode the sprite is re-centred and helperDismiss is raised.
        // GameScene.helperMode itself is left set here.
        if (helperTimer > 5000 && GameScene.helperMode) {
            helperTimer = 0;
            scrollSpeed = 63;
            autoPilot = false;
            posX = (GameScene.screenWidth >> 1) << 8;
            GameScene.helperDismiss = true;
            // removeAllElements is called after every mode expiry below that changes position or
            // state.
            sceneHost.removeAllElements();
        }
        if (platformTimer > 2000 && GameScene.platformMode) {
            platformTimer = 0;
            scrollSpeed = 63;
            GameScene.platformMode = false;
            autoPilot = false;
        }
        if (captureTimer > 7000 && GameScene.captureMode) {
            captureTimer = 0;
            scrollSpeed = 63;
            GameScene.captureMode = false;
            autoPilot = false;
        }
        // sweepMode lasts 14000 ms and returns to state 1 with cameraReturning set.
        if (sweepTimer > 14000 && GameScene.sweepMode) {
            sweepTimer = 0;
            scrollSpeed = 63;
            state = 1;
            GameScene.sweepMode = false;
            autoPilot = false;
            cameraPulling = false;
            cameraReturning = true;
            sceneHost.removeAllElements();
        }
        // stormMode lasts 8000 ms, returns to state 1 and resets the state 6 direction.
        if (stormTimer > 8000 && GameScene.stormMode) {
            stormTimer = 0;
            scrollSpeed = 63;
            state = 1;
            movingBack = false;
            GameScene.stormMode = false;
            autoPilot = false;
            cameraReturning = false;
            sceneHost.removeAllElements();
        }
        // slashMode lasts 5500 ms and snaps the sprite to the bound on the side it faces.
        if (slashTimer > 5500 && GameScene.slashMode) {
            slashTimer = 0;
            scrollSpeed = 63;
            state = 0;
            if ((facingRight)) {
                posX = rightBound << 8;
            } else {
                posX = leftBound << 8;
            }
            GameScene.slashMode = false;
            autoPilot = false;
            sceneHost.removeAllElements();
        }
        // dashMode lasts 3500 ms and returns to idle state 0 without moving the sprite.
        if (dashTimer > 3500 && GameScene.dashMode) {
            dashTimer = 0;
            scrollSpeed = 63;
            state = 0;
            GameScene.dashMode = false;
            autoPilot = false;
            sceneHost.removeAllElements();
        }
        // boardMode lasts 8000 ms and, like sweep, returns to state 1 with cameraReturning set.
        if (boardTimer > 8000 && GameScene.boardMode) {
            boardTimer = 0;
            scrollSpeed = 63;
            state = 1;
            GameScene.boardMode = false;
            cameraPulling = false;
            cameraReturning = true;
            autoPilot = false;
            sceneHost.removeAllElements();
        }
        // During the first 1000 ms of blastMode the sprite climbs at the current speed. That speed
        // is 1050 (about 4 px per ms) when it was set by the end of the blastLaunching animation in state
        // 7.
        if (GameScene.blastMode && !blastLanding && blastTimer > 0 && blastTimer < 1000) {
            posY -= delta * scrollSpeed;
        }
        // Holds speed at 0 for the whole launch animation, so the climb above moves nothing until
        // state 7 sets 1050.
        if (blastLaunching) {
            scrollSpeed = 0;
        }
        // After 1000 ms the sprite jumps to the opposite bound and blastLanding starts the landing
        // animation. state 7 later clears blastMode and returns to state 0.
        if (blastTimer > 1000 && GameScene.blastMode && !blastLaunching && !blastLanding) {
            blastTimer = 0;
            blastLanding = true;
            scrollSpeed = 63;
            if ((onLeft)) {
                onLeft = false;
                facingRight = true;
                posX = rightBound << 8;
            } else {
                onLeft = true;
                facingRight = false;
                posX = leftBound << 8;
            }
            autoPilot = false;
            sceneHost.removeAllElements();
        }
        // A type 3 key event is consumed here by dropping all key state.
        if (pendingKey != -1) {
            clearKeys();
        }
        if (sprites != null) {
            // An early return: while paused, the state animations, scrolling and movement all
            // stand still.
            if ((paused)) {
                scrollSpeed = 0;
                return;
            }
            if ((warning)) {
                scrollSpeed = 0;
            }
            switch (state) {
                case 0:
                    if (!warning) {
                        if ((GameScene.sprintMode)) {
                            sprites[8].advance(delta);
                        }
                        if ((GameScene.platformMode)) {
                            sprites[19].advance(delta);
                        }
                        if ((GameScene.captureMode)) {
                            sprites[20].advance(delta);
                        }
                        if ((GameScene.shootMode)) {
                            sprites[21].advance(delta);
                        }
                        if (scrollSpeed < 63) {
                            if ((onLeft)) {
                                sprites[0].advance(delta);
                                break;
                            }
                            sprites[1].advance(delta);
                            break;
                        }
                        if ((onLeft)) {
                            sprites[2].advance(delta);
                        } else {
                            sprites[3].advance(delta);
                        }
                        idleCounter++;
                        break;
                    }
                    if ((onLeft)) {
                        sprites[22].advance(delta);
                        break;
                    }
                    sprites[23].advance(delta);
                    break;

                case 1:
                    if ((GameScene.sprintMode)) {
                        sprites[8].advance(delta);
                    }
                    if ((GameScene.platformMode)) {
                        sprites[19].advance(delta);
                    }
                    if ((GameScene.captureMode)) {
                        sprites[20].advance(delta);
                    }
                    if ((GameScene.shootMode)) {
                        sprites[21].advance(delta);
                    }
                    if ((onLeft)) {
                        sprites[4].advance(delta);
                        break;
                    }
                    sprites[5].advance(delta);
                    break;

                case 2:
                    // States 2, 4, 8, 9, 10, 11 and 12 climb at scrollSpeed here. The safe branch
                    // below subtracts delta * scrollSpeed again whenever it runs.
                    posY -= delta * scrollSpeed;
                    sprites[9].advance(delta);
                    break;

                case 3:
                    // State 3 sinks at a third of normal speed whatever scrollSpeed is. points
                    // drops by one each time markerIndex passes 2000 (nothing advances it).
                    posY += delta * 21;
                    if (GameScene.markerIndex > 2000) {
                        sceneHost.points--;
                        GameScene.markerIndex = 0;
                    }
                    if ((onLeft)) {
                        sprites[6].advance(delta);
                        break;
                    }
                    sprites[7].advance(delta);
                    break;

                case 4:
                    posY -= delta * scrollSpeed;
                    if ((onLeft)) {
                        sprites[10].advance(delta);
                        break;
                    }
                    sprites[11].advance(delta);
                    break;

                case 5:
                    // State 5 re-pins posX to the current wall on every update while climbing.
                    posY -= delta * scrollSpeed;
                    if ((onLeft)) {
                        posX = leftBound << 8;
                    } else {
                        posX = rightBound << 8;
                    }
                    if ((onLeft)) {
                        sprites[12].advance(delta);
                        break;
                    }
                    sprites[13].advance(delta);
                    break;

                case 6:
                    posY -= delta * scrollSpeed;
                    if ((movingBack)) {
                        // 21 units per ms is about 0.08 px per ms. Example: screen 240, wallWidth
                        // 20 and a frame halfWidth of 15 make the sprite turn at x 205 and at x
                        // 35.
                        posX -= delta * 21;
                        if ((posX >> 8) <= GameScene.wallWidth + sprites[14].frame(0).halfWidth) {
                            movingBack = false;
                        }
                    } else {
                        posX += delta * 21;
                        if ((posX >> 8) >= screenWidth - GameScene.wallWidth - sprites[14].frame(0).halfWidth) {
                            movingBack = true;
                        }
                    }
                    sprites[14].advance(delta);
                    break;

                case 7:
                    // When the blastLaunching animation ends, speed jumps to 1050 and blastTimer
                    // restarts, so the climb above runs for another 1000 ms.
                    if (blastLaunching) {
                        if ((onLeft)) {
                            sprites[16].advance(delta);
                            if (sprites[16].isFinished()) {
                                sprites[16].restart(0);
                                scrollSpeed = 1050;
                                blastTimer = 0;
                                GameScene.boardActive = true;
                                // Snapshots the energy at the moment of launch, alongside raising
                                // boardActive.
                                GameScene.savedEnergy = GameScene.energy;
                                blastLaunching = false;
                            }
                        } else {
                            sprites[18].advance(delta);
                            if (sprites[18].isFinished()) {
                                sprites[18].restart(0);
                                scrollSpeed = 1050;
                                blastTimer = 0;
                                GameScene.boardActive = true;
                                GameScene.savedEnergy = GameScene.energy;
                                blastLaunching = false;
                            }
                        }
                    }
                    if (blastLanding) {
                        if ((onLeft)) {
                            sprites[15].advance(delta);
                            // Finishing the landing animation is what ends blastMode, not
                            // blastTimer.
                            if (sprites[15].isFinished()) {
                                sprites[15].restart(0);
                                blastLanding = false;
                                scrollSpeed = 63;
                                state = 0;
                                GameScene.blastMode = false;
                                sceneHost.removeAllElements();
                            }
                        } else {
                            sprites[17].advance(delta);
                            if (sprites[17].isFinished()) {
                                sprites[17].restart(0);
                                blastLanding = false;
                                scrollSpeed = 63;
                                state = 0;
                                GameScene.blastMode = false;
                                sceneHost.removeAllElements();
                            }
                        }
                    }
                    break;

                case 8:
                    posY -= delta * scrollSpeed;
                    break;

                case 9:
                    posY -= delta * scrollSpeed;
                    attackTimer += delta;
                    sprites[25].advance(delta);
                    if (attackTimer > 3000) {
                        attackTimer = 0;
                        state = 1;
                    }
                    break;
                case 10:
                    posY -= delta * scrollSpeed;
                    // Example: with screenHeight 320 the limit is 106, so targetY keeps dropping 1
                    // px per ms until it falls below 106.
                    if (targetY >= GameScene.screenHeight / 3) {
                        targetY -= delta;
                    }
                    sprites[26].advance(delta);
                    break;

                case 11:
                    posY -= delta * scrollSpeed;
                    if ((onLeft)) {
                        sprites[27].advance(delta);
                        if (sprites[27].isFinished()) {
                            hitCount++;
                            sprites[27].restart(0);
                            // On the fourth finished cycle the sprite is pinned to its current
                            // wall, jumpMode ends and state returns to 0.
                            if (hitCount >= 4) {
                                scrollSpeed = 63;
                                state = 0;
                                posX = leftBound << 8;
                                GameScene.jumpMode = false;
                                autoPilot = false;
                                sceneHost.removeAllElements();
                            }
                        }
                    } else {
                        sprites[28].advance(delta);
                        if (sprites[28].isFinished()) {
                            hitCount++;
                            sprites[28].restart(0);
                            if (hitCount >= 4) {
                                scrollSpeed = 63;
                                state = 0;
                                posX = rightBound << 8;
                                GameScene.jumpMode = false;
                                autoPilot = false;
                                sceneHost.removeAllElements();
                            }
                        }
                    }
                    break;

                case 12:
                    posY -= delta * scrollSpeed;
                    break;
            }
        }
        // Scrolls the level by GameScene's own scrollSpeed, a separate value from this class's
        // scrollSpeed. It stops during launch, freeze, pause, warning and state 9.
        if (!GameScene.launchMode && !GameScene.freezeCamera && !paused && !warning && state != 9) {
            GameScene.scrollBase -= delta * GameScene.scrollSpeed;
        }
        // The safe branch handles side switches, autopilot and wall-to-wall movement. It shares
        // the pause, warning, launch and state 9 exclusions with the scroll step.
        if (!GameScene.freezeCamera && GameScene.isSafe() && !GameScene.launchMode && !paused && !warning && state != 9) {
            if (state == 0) {
                // Rewinds the move animations while idle, so the next state 1 starts from frame 0.
                sprites[4].restart(0);
                sprites[5].restart(0);
            }
            posY -= delta * scrollSpeed;
            // Key bit 0x10 or switchRequested starts a move to the other side from rest. Only
            // switchRequested can reverse a move already in progress (state 1). Either way the state
            // becomes 1.
            if ((keyState & 0x10) != 0 || switchRequested) {
                if (state == 0) {
                    onLeft = !onLeft;
                    facingRight = !onLeft;
                    clearKeys();
                }
                if (switchRequested) {
                    if (state == 1) {
                        onLeft = !onLeft;
                        facingRight = !onLeft;
                        clearKeys();
                    }
                }
                switchRequested = false;
                sprites[4].restart(0);
                sprites[5].restart(0);
                state = 1;
            }
            if ((autoPilot)) {
                autoElapsed += delta;
                // Example with 50 ms updates: elapsed 950 gives 21, and 1050 gives 42 (phase 1).
                // Values of exactly 1000 or 2000 match no branch and leave speed unchanged for
                // that update.
                if (autoElapsed < 1000) {
                    scrollSpeed = 21;
                } else if (autoElapsed > 1000 && autoElapsed < 2000 && autoPhase == 0) {
                    scrollSpeed = 42;
                    autoPhase = 1;
                } else if (autoElapsed > 2000 && autoElapsed < 3000 && autoPhase == 1) {
                    scrollSpeed = 63;
                    autoPhase = 2;
                    autoPilot = false;
                }
            }
            switch (state) {
                case 0:
                    break;

                case 1:
                    if ((onLeft)) {
                        // Moves by Palette.moveSpeed fixed-point units per ms. On reaching or
                        // passing the bound, posX is clamped to it and the sprite becomes idle.
                        posX -= delta * Palette.moveSpeed;
                        if (posX >> 8 <= leftBound) {
                            posX = leftBound << 8;
                            state = 0;
                        }
                        break;
                    }
                    posX += delta * Palette.moveSpeed;
                    // Example: with rightBound 200 the move continues while posX >> 8 is 199 or
                    // less. At 200 or more it is clamped to 200 << 8.
                    if (posX >> 8 < rightBound) {
                        break;
                    }
                    posX = rightBound << 8;
                    state = 0;
                    break;

                case 5:
                    // When this branch runs, state 5 lasts only this one update: the sprite is
                    // pinned to its wall and goes idle.
                    if ((onLeft)) {
                        posX = leftBound << 8;
                        state = 0;
                        break;
                    }
                    posX = rightBound << 8;
                    state = 0;
                    break;
            }
        } else if ((GameScene.freezeCamera)) {
            // Drifts toward the screen centre at 21 units per ms until it is within half a sprite
            // width of it. A sprite on the left side moves right.
            if (posX >> 8 > GameScene.screenWidth / 2 + sprites[0].getWidth() / 2 || posX >> 8 < GameScene.screenWidth / 2 - sprites[0].getWidth() / 2) {
                if ((onLeft)) {
                    posX += delta * 21;
                } else {
                    posX -= delta * 21;
                }
            }
            scrollSpeed = 21;
            // Sinks at 21 units per ms, so the sprite slides off the bottom of the screen.
            posY += delta * scrollSpeed;
            // Once the sprite is fully below the screen, the collected-relic path starts a
            // transition with pauseActive. Otherwise the device vibrates and pauseRequested is
            // raised until resultShown is set.
            if ((posY >> 8) - sceneHost.scrollY >= GameScene.screenHeight) {
                if (GameScene.relicCollected && !(GameScene.pauseRequested)) {
                    GameScreen.transitionProgress = 600;
                    GameScene.pauseActive = true;
                    sceneHost.softKeysDirty = true;
                } else if (!(GameScene.resultShown)) {
                    Screen.vibrate();
                    sceneHost.softKeysDirty = true;
                    GameScene.pauseRequested = true;
                }
            }
        }
    }

    /**
     * Types 0 and 1 set and clear a bit for a mapped command, type 3 records a pending key, and
     * every other type is ignored.
     */
    public final void setKeyState(int code, int type) {
        if (type != 0 && type != 1) {
            if (type == 3) {
                pendingKey = code;
            }
            return;
        }
        int command = Screen.getKeyChar(code);
        int bit = 0;
        // Only commands 54, 52, 53, 50 and 56 map to bits. Any other command gives bit 0, so
        // pressing or releasing it leaves keyState unchanged.
        switch (command) {
            case 54:
                bit = 2;
                break;
            case 52:
                bit = 1;
                break;
            case 53:
                // 0x10 is the only bit update acts on, as the side-switch trigger.
                bit = 0x10;
                break;
            case 50:
                bit = 4;
                break;
            case 56:
                bit = 8;
                break;
        }
        // A press (type 0) ORs the bit in and a release (type 1) masks it out. Example: pressing
        // command 53 sets 0x10, and releasing it clears only 0x10.
        if (type == 0) {
            keyState |= bit;
            return;
        }
        keyState &= ~bit;
    }

    /**
     * Only changes state. Timers, flags and animation frames are left as they are.
     */
    public static void setState(int s) {
        state = s;
    }

    public static int getState() {
        return state;
    }

    /**
     * Releases each Animator and empties its slot. initialize must run again before the next
     * render or update.
     */
    public final void release() {
        for (int i = 0; i < spriteIds.length; i++) {
            if (sprites[i] != null) {
                sprites[i].release();
                sprites[i] = null;
            }
        }
    }

    /**
     * Dropping pendingKey here keeps update from clearing keys again on the next call.
     */
    public final void clearKeys() {
        pendingKey = -1;
        keyState = 0;
    }

    /**
     * Overlays the active mode effects at the player position in the order sprint, platform,
     * capture, shoot, boardPending, so later ones are drawn on top.
     */
    private void renderEffects(Graphics graphics) {
        if ((GameScene.sprintMode)) {
            // Each effect is drawn steadily until near expiry, then blinks. sprintMode and
            // shootMode blink for their last 3000 ms, platformMode and captureMode for their last
            // 1500 ms.
            if (sprintTimer <= 12000 || visibleTick > 700) {
                sprites[8].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
            }
        }
        if ((GameScene.platformMode)) {
            // Example: platformTimer 800 with visibleTick 0 hides the effect for that frame.
            if (platformTimer <= 500 || visibleTick > 700) {
                sprites[19].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
            }
        }
        if ((GameScene.captureMode)) {
            if (captureTimer <= 5500 || visibleTick > 700) {
                sprites[20].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
            }
        }
        if ((GameScene.shootMode)) {
            if (shootTimer <= 7000 || visibleTick > 700) {
                sprites[21].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
            }
        }
        // boardPending reuses the sprintMode sprite, drawn without blinking.
        if ((GameScene.boardPending)) {
            sprites[8].paint(graphics, posX >> 8, (posY >> 8) - sceneHost.scrollY);
        }
    }
}
