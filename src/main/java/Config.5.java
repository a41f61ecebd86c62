/*
 * Advances, once per update, the game's moving actors and its queued effect sprites, all held in
 * static Vectors shared by every Config instance. updateEnemies first applies global flags, which
 * can remove actors or push them into state 2, and then runs each actor by its state number and
 * its type number. That step moves actors, advances their animations, tests them against the
 * player and against activeSprites, and writes results into Difficulty and the static flags here.
 * updateEffects plays or times each queued DrawItem and removes it when done, setting effectDone
 * for some kinds. Both methods take elapsed time as dt.
 */
import java.util.Vector;

public final class Config {

    private int keyMask;

    public int timer;

    public static boolean collisionsDisabled;
    public static boolean busy;
    public static boolean isJ2me;
    public static boolean isSymbian;
    public static boolean isMidpOnly;
    public static boolean isWindows;
    public static boolean cheatMode;
    public static boolean bossActive2;
    public static boolean doubleSpeed;
    public static boolean modeActivated;
    public static boolean laneLock;
    public static boolean frozen;
    public static boolean contReplay;
    public static boolean inputEnabled;
    public static boolean explosionPending;
    public static boolean continueFallPending;
    public static boolean optionFlag;
    public static int count;
    public static boolean isTouchMode;
    public static boolean statusFlag;

    public static int phase;

    private Menu dialog;
    /**
     * Shared lists: activeSprites holds Actor objects that type-4 actors are tested against,
     * actors holds Actor2 objects run by updateEnemies, and effects holds DrawItem objects run by
     * updateEffects.
     */
    private static Vector activeSprites = new Vector();
    private static Vector actors = new Vector();
    private static Vector effects = new Vector();

    /**
     * Actor y values are screen-relative, so scrollY is added to get a world y for addHelm, and
     * the collision code subtracts the owner's scrollY from world positions.
     */
    public int scrollY;
    /**
     * Used as a horizontal margin: lane lock clamps x into [bestScore, screenWidth - bestScore]
     * and type-9 patrols turn around at those bounds.
     */
    public static int bestScore;
    public static int screenWidth;
    public static int screenHeight;

    public int ammoCount;

    private TextFont currentScreen;
    private TextFont menuCanvas;
    private TextFont hudCanvas;
    private String levelName;
    private String footerText;
    private String[] menuItems;

    static Difficulty gameWorld;

    public static int bonusCollected;
    public static int bonusTotal;
    public static boolean isMultiplayer;
    public static boolean heroHit;
    public static boolean effectDone;
    public static boolean debugOn;

    /**
     * Slot 58 supplies the frames for the hit effect that a type-8 attack queues.
     */
    private Frame2[] objectTypes = new Frame2[60];

    /**
     * Vertical reference line: type 10 stops at baseOffset - baseOffset/8, type 9 rises to
     * baseOffset - screenHeight/5, and the type-8 hit effect is drawn at this y.
     */
    public static int baseOffset;
    public static int comboCount2;
    public static int lastScore;
    /**
     * Type-5 actors are removed on every update while this is below 4000.
     */
    public static int currentIndex = 0;
    /**
     * Copied into count when a type-10 actor touches the player.
     */
    public static int cooldown;
    public static boolean introDone;
    public static boolean bonusLocked;

    /**
     * dt is elapsed time and is added to each actor's age and timers. The whole update is skipped
     * once introDone is set.
     */
    private void updateEnemies(int dt) {
        if (introDone) return;
        for (int i = 0; i < actors.size(); i++) {
            Actor2 a = (Actor2) actors.elementAt(i);
            if (a != null) {
                // Any of these three flags removes the actor; under lane lock its x is first
                // clamped into the margins and passed to addHelm with its world y.
                if (laneLock || explosionPending || continueFallPending) {
                    if (laneLock) {
                        if (a.x > screenWidth - bestScore) a.x = screenWidth - bestScore;
                        if (a.x < bestScore) a.x = bestScore;
                        addHelm(a.y + scrollY, a.x);
                    }
                    removeActor(a);
                }

                if (a.type == 5 && (bonusLocked || currentIndex < 4000)) {
                    removeActor(a);
                }

                // Forces the actor into state 2, so this frame it runs its dying branch below.
                if (modeActivated || frozen) a.state = 2;
                // These two flags are cleared when a type-13 actor sees them, so each acts once,
                // moving the boss to state 1 or state 2.
                if (a.type == 13 && isTouchMode) { isTouchMode = false; a.state = 1; }
                if (debugOn && a.type == 13) { debugOn = false; a.state = 2; }

                // Age is added before the state logic, so the thresholds 100, 300 and 2000 below
                // already include this frame.
                a.age += dt;

                // Each of these flags removes every actor except types 10, 11, 13 and 14.
                if ((inputEnabled || frozen || contReplay || explosionPending || continueFallPending || bossActive2)
                    && a.type != 13 && a.type != 10 && a.type != 11 && a.type != 14) {
                    a.owner.removeActor(a);
                }

                if ((a.type == 1 || a.type == 2) && isMultiplayer) a.state = 2;
                if (bonusLocked && a.type == 3) a.owner.removeActor(a);

                // State 0: types 3, 7 and 13 skip the general animation here and animate only in
                // their own branch once age passes 100.
                if (a.state == 0) {
                    // idle behavior
                    if (a.type != 3 && a.type != 7 && a.type != 13) {
                        a.mainAnim.update(dt);
                    }
                    if (a.age > 100) {
                        if (a.type == 3) {
                            a.mainAnim.update(dt);
                            // A type-3 actor plays mainAnim once and then goes to state 2; it
                            // counts player contact only while Difficulty.getMode() is 0.
                            if (a.mainAnim.isFinished()) { a.mainAnim.setFrame(0); a.state = 2; }
                            if (a.hitsPlayer() && Difficulty.getMode() == 0) { Actor2.registerContact(); a.onContact(); }
                        } else if (a.type == 13) {
                            a.bossAnims[0].update(dt);
                            a.bossTimer += dt;
                            if (heroHit) { heroHit = false; a.state = 1; }
                            a.eventTimer += dt;
                            // eventFired guards the spawn, so a boss creates exactly one type-14
                            // actor, after eventTimer passes 600.
                            if (a.eventTimer > 600 && !a.eventFired) { a.eventFired = true; a.owner.spawnActor(14); }
                        } else if (a.type == 7) {
                            // A side entrant plays sideAnims[2] or sideAnims[0] by direction, and
                            // after age 300 switches to state 1 with walk animation 1 or 3.
                            if (a.movingLeft) {
                                a.sideAnims[2].update(dt);
                                if (a.age > 300) { a.animIndex = 1; a.state = 1; }
                            } else if (a.movingRight) {
                                a.sideAnims[0].update(dt);
                                if (a.age > 300) { a.animIndex = 3; a.state = 1; }
                            }
                            if (!a.touched) {
                                // Player coordinates carry 8 fractional bits, so >> 8 gives
                                // pixels, and the box is centred on them using sprite 0's size.
                                // Example: playerX 25600 is 100 px; with width 20 the box starts
                                // at x 90. Y is moved to screen space by subtracting scrollY.
                                a.touched = overlaps(a.x, a.y, a.width, a.height, (Difficulty.playerX >> 8) - gameWorld.sprites[0].width() / 2, (Difficulty.playerY >> 8) - gameWorld.sprites[0].height() / 2 - a.owner.scrollY, gameWorld.sprites[0].width(), gameWorld.sprites[0].height());
                                // touched is set only once; on contact, animation 4 is chosen and
                                // state 2 plays it to the end.
                                if (a.touched) { Actor2.registerContact(); a.onContact(); a.animIndex = 4; a.state = 2; }
                            }
                        }
                    }
                } else if (a.state == 1) {
                    // active behavior
                    if (a.type == 5) {
                        if (!a.rising) a.hitAnim.update(dt); else a.mainAnim.update(dt);
                    } else if (a.type == 13) {
                        a.bossAnims[1].update(dt);
                    } else if (a.type == 7) {
                        a.sideAnims[a.animIndex].update(dt);
                    } else if (a.type == 8) {
                        // Type 8 has two phases. While entering it moves dt/2 per update until it
                        // passes the screen edge given by its direction, then it switches to
                        // attacking.
                        if (a.entering) {
                            a.attackAnims[0].update(dt);
                            if (a.direction == 0) {
                                a.x += dt / 2;
                                if (a.x - a.attackAnims[0].width() / 3 >= screenWidth) { a.x -= a.attackAnims[0].width() / 2; a.attacking = true; a.entering = false; }
                            } else {
                                a.x -= dt / 2;
                                if (a.x + a.attackAnims[0].width() / 2 <= 0) { a.attacking = true; a.entering = false; }
                            }
                        } else if (a.attacking) {
                            a.attackAnims[1].update(dt);
                            // The player is hit-tested only while the attack animation shows
                            // frames 6 to 8, and at most once per attack, because touched stays
                            // true.
                            if ((a.attackAnims[1].currentFrame() == 6 || a.attackAnims[1].currentFrame() == 7 || a.attackAnims[1].currentFrame() == 8) && !a.touched) {
                                a.touched = a.hitsPlayer();
                                if (a.touched) {
                                    Config g = a.owner;
                                    // A hit queues a kind-0 effect built from objectTypes[58] at
                                    // the player's pixel x and baseOffset; updateEffects drops it
                                    // when its sprite finishes.
                                    Sprite s = new Sprite(g.objectTypes[58]);
                                    s.setFrame(0);
                                    // Queue drawable
                                    effects.addElement(new DrawItem(s, Difficulty.playerX >> 8, baseOffset, g, 0));
                                    a.onContact(); Actor2.registerContact();
                                }
                            }
                            // The attacker leaves when its attack animation ends, whether or not
                            // it hit.
                            if (a.attackAnims[1].isFinished()) { a.attacking = false; a.entering = false; a.owner.removeActor(a); }
                        }
                    } else if (a.type == 10) {
                        a.flyAnim.update(dt);
                    } else if (a.type == 9) {
                        a.carryAnim.update(dt);
                    } else a.mainAnim.update(dt);

                    // Type 1 stays in place until its age passes 2000.
                    if (a.type == 1) {
                        if (a.age > 2000) { a.move(dt); }
                    } else if (a.type == 6 || a.type == 11 || a.type == 14) {
                        a.move(dt);
                    } else if (a.type == 2) {
                        a.move(dt);
                    } else if (a.type == 4) {
                        // Type 4 rises dt/2 per update until y reaches 0, then waits: once
                        // idleTime passes 50 (four updates at dt 16), it goes to state 2 and
                        // continue skips the rest of this actor's update.
                        if (a.y > 0) a.y -= dt / 2; else { a.idleTime += dt; if (a.idleTime > 50) { a.state = 2; continue; } }
                        Config g = a.owner;
                        // skips actors of kind 7 or with sprite id 41 or 52
                        for (int k = 0; k < activeSprites.size(); k++) {
                            Actor other = (Actor) activeSprites.elementAt(k);
                            if (other != null && (other.spriteId == 41 || other.spriteId == 52 || other.kind == 7)) continue;
                            if (other != null) {
                                if (a.type != 7) {
                                    boolean collide;
                                    // With collisionsDisabled set, no type-4 actor can hit
                                    // anything.
                                    if (collisionsDisabled) {
                                        collide = false;
                                    } else {
                                        int otherX;
                                        // Kind-2 objects store posX with 8 fractional bits, other
                                        // kinds in pixels; offsetX is then subtracted.
                                        if (other.kind == 2) otherX = other.posX >> 8; else otherX = other.posX;
                                        otherX -= other.offsetX;
                                        // For these kinds the other box comes from frame 0 of its
                                        // sprite; otherwise from its width and height. This
                                        // actor's box always comes from frame 0 of mainAnim.
                                        if (other.kind == 1 && other.spriteId == 32 || other.kind == 16 || other.kind == 11 || other.kind == 15) {
                                            collide = Actor.collides(
                                                a.x + a.mainAnim.getFrame(0).x, a.y + a.mainAnim.getFrame(0).y, a.mainAnim.getFrame(0).width, a.mainAnim.getFrame(0).height,
                                                otherX + other.sprite.getFrame(0).x, other.posY + other.sprite.getFrame(0).y - other.owner.scrollY,
                                                other.sprite.getFrame(0).width, other.sprite.getFrame(0).height);
                                        } else {
                                            collide = Actor.collides(
                                                a.x + a.mainAnim.getFrame(0).x, a.y + a.mainAnim.getFrame(0).y, a.mainAnim.getFrame(0).width, a.mainAnim.getFrame(0).height,
                                                otherX, other.posY - other.owner.scrollY, other.width, other.height);
                                        }
                                    }
                                    // On collision a kind-14 target gets onHit, the projectile is
                                    // removed, and the target is passed to addActorItem and then
                                    // removeActor.
                                    if (collide) {
                                        if (other.kind == 14) other.onHit();
                                        g.removeActor(a);
                                        g.addActorItem(other);
                                        removeActor(other);
                                    }
                                } else g.removeActor(a);
                            }
                        }
                    } else if (a.type == 5) {
                        a.move(dt);
                    } else if (a.type == 10) {
                        // Type 10 is frozen while the mode is 3. It rises dt/4 per update and is
                        // snapped to baseOffset - baseOffset/8 (320 gives 280).
                        if (Difficulty.getMode() != 3) {
                            if (a.y > baseOffset - baseOffset / 8) a.y -= dt / 4; else {
                                a.y = baseOffset - baseOffset / 8;
                                // arrived makes this run once: it sets state 1, toggles flipY,
                                // sets flipX to the opposite of the new flipY, and refreshes the
                                // world.
                                if (!a.arrived) { a.arrived = true; Difficulty.setState(1); Difficulty.flipX = !(Difficulty.flipY = !Difficulty.flipY); gameWorld.refresh(); }
                            }
                            if (!a.touched) {
                                a.touched = a.hitsPlayer();
                                if (a.touched) {
                                    // Touching the player starts the explosion sequence. Setting
                                    // bonusLocked also makes later updates remove type-5 and
                                    // type-3 actors.
                                    Difficulty.phase = 210; explosionPending = true; doubleSpeed = false; Difficulty.waiting = true; Difficulty.stage = 0; Difficulty.spawnStartX = a.x; Difficulty.spawnStartY = a.y; Difficulty.setState(10);
                                    bonusLocked = true; count = cooldown; effectDone = false; a.owner.removeActor(a);
                                }
                            }
                        }
                    } else if (a.type == 9) {
                        // Type 9 runs a flag-driven cycle of rising, patrolling left and right at
                        // dt/7, and sinking. Nothing runs while Difficulty.paused is set.
                        if (!Difficulty.paused) {
                            // A touch starts sinking unless the mode is 9, the state set when this
                            // actor grabs the player.
                            if (a.touched && Difficulty.getMode() != 9) { a.patrolTime = 0; a.rising = false; a.sinking = true; a.movingLeft = false; a.movingRight = false; }
                            // After more than 8000 of patrol time the actor rises again.
                            if (a.patrolTime > 8000) { a.patrolTime = 0; a.rising = true; a.sinking = false; a.movingLeft = false; a.movingRight = false; }
                            if (a.rising) { if (a.y >= baseOffset - screenHeight / 5) a.y -= dt / 4; else { a.rising = false; a.sinking = false; a.movingLeft = true; } }
                            else if (a.sinking) { if (a.y <= screenHeight) a.y += dt / 4; else a.owner.removeActor(a); }
                            else if (a.movingLeft) { a.patrolTime += dt; if (a.x > bestScore) a.x -= dt / 7; else { a.movingLeft = false; a.movingRight = true; } }
                            else if (a.movingRight) { a.patrolTime += dt; if (a.x + a.width < screenWidth - bestScore) a.x += dt / 7; else { a.movingLeft = true; a.movingRight = false; } }
                            if (!a.touched) {
                                a.touched = a.hitsPlayer();
                                // On a fresh touch in mode 0 the player is grabbed: state 9 is
                                // set, and the player is placed at the actor's right edge if on
                                // the left half of the screen, otherwise at its left edge.
                                if (a.touched && anyModeActive()) a.state = 2;
                                if (a.touched && Difficulty.getMode() == 0) {
                                    Actor2.registerContact(); a.onContact();
                                    Difficulty.setState(9);
                                    if ((Difficulty.playerX >> 8) < screenWidth / 2) {
                                        Difficulty.grabX = a.x; Difficulty.grabY = a.y; Difficulty.playerX = a.x + a.width; Difficulty.flipX = true;
                                    } else { Difficulty.grabX = a.x; Difficulty.grabY = a.y; Difficulty.playerX = a.x; Difficulty.flipY = true; }
                                } else if (a.touched && Difficulty.getMode() == 1 || anyModeActive()) { a.owner.addActor2Item(a); a.owner.removeActor(a); }
                            }
                        }
                    } else if (a.type == 7) {
                        if (a.movingLeft) { a.animIndex = 1; a.sideAnims[1].update(dt); } else { a.animIndex = 3; a.sideAnims[3].update(dt); }
                        a.move(dt);
                    }
                } else if (a.state == 2) {
                    // dying / cleanup
                    if (!a.touched && a.type != 13) a.y += dt / 2;
                    if (a.type == 4) { a.owner.removeActor(a); }
                    else if (a.type == 9) { a.owner.addActor2Item(a); a.owner.removeActor(a); }
                    else if (a.type == 10) { a.owner.removeActor(a); }
                    else if (a.type == 13) { a.bossAnims[2].update(dt); if (a.bossAnims[2].isFinished()) { Difficulty.setState(1); bossActive2 = false; Difficulty.waiting = false; Difficulty.cleared = true; a.owner.removeActor(a); } }
                    else if (a.type == 5) { a.fadeAnim.update(dt); if (a.fadeAnim.isFinished()) a.owner.removeActor(a); }
                    else if (a.type == 6 || a.type == 11) { a.hitAnim.update(dt); if (a.hitAnim.isFinished()) { if (a.type != 11 && a.type != 14) { if (comboCount2 < 5) { lastScore++; comboCount2++; } else { comboCount2 = 0; lastScore++; a.owner.convertHudScrollToPowerupImmediately(); } } a.owner.removeActor(a); } }
                    else if (a.type == 7) { a.sideAnims[4].update(dt); if (a.sideAnims[4].isFinished()) a.owner.removeActor(a); }
                    else { if (a.hitAnim != null) { a.hitAnim.update(dt); if (a.hitAnim.isFinished()) a.owner.removeActor(a); } else a.owner.removeActor(a); }
                } else if (a.state == 3) {
                    // State 3 plays hitAnim with mainAnim held at frame 0, then returns to state 0
                    // with sinking set.
                    a.mainAnim.setFrame(0);
                    a.hitAnim.update(dt);
                    if (a.hitAnim.isFinished()) { a.hitAnim.setFrame(0); a.state = 0; a.sinking = true; a.rising = false; }
                }
            }
        }
    }

    /**
     * Runs backward so that removing the current effect leaves the indices of unvisited effects
     * unchanged.
     */
    private static void updateEffects(int dt) {
        for (int i = effects.size() - 1; i >= 0; i--) {
            DrawItem ef = (DrawItem) effects.elementAt(i);
            // Kinds 0, 1 and 4 play their sprite once. When it ends, kind 1 sets effectDone and
            // kind 4 asks its owner for the next item.
            if (ef.kind == 0 || ef.kind == 1 || ef.kind == 4) {
                ef.sprite.update(dt);
                if (ef.sprite.isFinished()) {
                    if (ef.kind == 1) effectDone = true;
                    if (ef.kind == 4) ef.owner.spawnNextItem();
                    ef.sprite.setFrame(0);
                    removeDrawItem(ef);
                }
            } else if (ef.kind == 2) {
                // Kind 2 rises dt/6 per update until it reaches half the screen height (320 gives
                // 160), and is removed once its elapsed time passes 500.
                if (ef.y > screenHeight >> 1) ef.y -= dt / 6;
                ef.elapsed += dt;
                if (ef.elapsed > 500) removeDrawItem(ef);
            } else if (ef.kind == 3) {
                ef.sprite.update(dt);
                // Kind 3 sets effectDone on its first update, not when its sprite finishes;
                // signaled keeps this to once.
                if (!ef.signaled) { ef.signaled = true; effectDone = true; }
                if (ef.sprite.isFinished()) { ef.sprite.setFrame(0); removeDrawItem(ef); }
            }
        }
    }
}
