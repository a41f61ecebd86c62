/*
 * Models one scrolling object of the level, from power items and obstacles to side platforms and
 * full-width bands, and applies what happens when it meets the player. Each call to update takes a
 * frame delta. It checks power and spawner hits, fires queued items and tests the player's box
 * against this actor's box. On a hit it dispatches by kind and then type to small methods that
 * write static fields of GameScene and PlayerSpriteController, such as modes, scroll speed,
 * energy, player state and side. Flags kept on the actor carry results between frames and decide
 * whether draw paints the main or the second Animator. Kind 2 keeps posX in 8-bit fixed point, so
 * it must be set through setPosX.
 */
import javax.microedition.lcdui.Graphics;

final class Actor {

    /**
     * Main animation, advanced with which 1 except for type 35, and the source of the frame-0
     * collision box for several kinds.
     */
    Animator sprite;
    /**
     * Second animation, played once the actor is hit, triggered (type 39) or out of reach (type
     * 28); only the two longer constructors set it, restarting it at frame 0.
     */
    Animator altSprite;
    /**
     * Set while a kind 11 type 28 actor is out of reach; draw then paints altSprite instead of
     * sprite.
     */
    private boolean fallen;
    /**
     * Besides choosing behaviour, it indexes Palette.energyCost in decreaseEnergy, so it must lie
     * inside that array.
     */
    int type;
    /**
     * Pixel x for most kinds, but 8-bit fixed point for kind 2 (pixel x times 256), as stored by
     * setPosX.
     */
    public int posX;
    /**
     * World y; its screen y is posY minus game.scrollY in update, or minus yOff in draw.
     */
    public int posY;
    /**
     * width and height form the plain collision box; the frame-0 box of sprite replaces them for
     * several kinds.
     */
    public int width;
    public int height;
    /**
     * In the third constructor 0 gives moveDir 1 and any other value -1. Kind 11 types 20 and 39
     * read 0 as the left side and 1 as the right. For kind 9 type 8, a nonzero value moves the box
     * one width to the left.
     */
    public int direction;
    /**
     * offsetX and offsetY shift the box only in the type 39 trigger test.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Category that selects movement, collision box, hit reaction and drawing; the short
     * constructor fixes it at 7, the kind that fires powers.
     */
    public int kind;
    /**
     * Screen width read once at construction; it picks the player's side and bounds the type 40
     * bounce range.
     */
    private int stageWidth;
    GameScene game;
    public boolean active;
    /**
     * Subtracted from the actor's pixel x before the player collision test.
     */
    public int anchorX;
    /**
     * Keeps a kind 11 actor animating, and in reach, until its sprite has played to the end.
     */
    private boolean busy;
    /**
     * Once a type 20 or 39 actor of kind 11 has finished its animation, it stops advancing it.
     */
    private boolean landed;
    /**
     * Latched when a type 39 actor first touches the player; from then on it only plays altSprite
     * until removal.
     */
    private boolean triggered;
    /**
     * When set, update returns -1 and draw paints nothing.
     */
    public boolean dead;
    /**
     * Set by the player test or by a power or spawner hit and never cleared once true, so the
     * player test is not repeated; it also selects altSprite in draw for several kinds.
     */
    boolean hit = false;
    /**
     * Lets a kind 10 actor play its hit animation once and then hold altSprite at frame 0.
     */
    private boolean finished;
    /**
     * Once a power or spawner has hit this actor, those checks and the player test stop. While a
     * hazard is active, slowAndDrain, startAutoPilot and endLevel then do nothing.
     */
    private boolean collided;
    /**
     * Set when a kind 7 item passes below the ground line and is queued with addEntityAlert. The
     * item fires on a later frame where popupDone is set, and draw hides it meanwhile.
     */
    boolean activated;

    public boolean enabled;
    /**
     * Set by GameScene once this actor has fired its shoot-mode shot (event 4).
     */
    boolean shotFired;
    /**
     * Set by GameScene when the actor first comes into view low on the screen; nothing reads it.
     */
    boolean rightEdgeHit;

    /**
     * Horizontal sign, 1 or -1, for the movement of kinds 2 and 4; type 40 flips it at the walls.
     */
    private int moveDir;
    /**
     * Adds up the frame delta for kind 15 actors.
     */
    private int ticks;

    /**
     * Short form for kind 7 items: offsets and anchorX are 0, direction stays 0 and altSprite is
     * left unset.
     */
    public Actor(int type, Animator sprite, int width, int height, GameScene game) {
        this.moveDir = 1;
        this.ticks = 0;
        // Read once, so a later change of the screen width does not reach this actor.
        this.stageWidth = Screen.getScreenWidth();
        this.kind = 7;
        this.type = type;
        this.sprite = sprite;
        this.width = width;
        this.height = height;
        this.moveDir = 1;
        this.game = game;
        this.offsetX = 0;
        this.offsetY = 0;
        this.anchorX = 0;
        this.enabled = false;
    }

    /**
     * The direction is stored, but moveDir stays 1 whatever it is.
     */
    public Actor(int kind, int type, Animator sprite, Animator altSprite, int offsetX, int offsetY, int width, int height, GameScene game, int anchorX, int direction) {
        this.moveDir = 1;
        this.ticks = 0;
        this.stageWidth = Screen.getScreenWidth();
        this.kind = kind;
        this.type = type;
        this.sprite = sprite;
        this.altSprite = altSprite;
        // altSprite must not be null here; restarting it at frame 0 makes the later hit animation
        // begin from its start.
        this.altSprite.restart(0);
        this.width = width;
        this.height = height;
        this.moveDir = 1;
        this.game = game;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.anchorX = anchorX;
        this.direction = direction;
        // Kind 16 actors and type 32 actors start their main sprite at a frame from
        // GameScene.randomRange(0, 3), so several copies need not move in step.
        if (kind == 16 || this.type == 32) {
            this.sprite.restart(GameScene.randomRange(0, 3));
        }

        this.enabled = false;
    }

    /**
     * Same fields as the other long constructor, but with direction before game; here direction
     * also sets moveDir.
     */
    public Actor(int kind, int type, Animator sprite, Animator altSprite, int offsetX, int offsetY, int width, int height, int direction, GameScene game, int anchorX) {
        this.moveDir = 1;
        this.ticks = 0;
        this.stageWidth = Screen.getScreenWidth();
        this.kind = kind;
        this.type = type;
        this.direction = direction;
        this.sprite = sprite;
        this.altSprite = altSprite;
        this.altSprite.restart(0);
        this.width = width;
        this.height = height;
        // Example: direction 0 makes kinds 2 and 4 move toward larger x, and direction 1 toward
        // smaller x.
        if (direction == 0) {
            this.moveDir = 1;
        } else {
            this.moveDir = -1;
        }

        this.game = game;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.anchorX = anchorX;
        // Kind 11 starts from frame 0, so its reach animation in update begins at its first frame.
        if (kind == 11) {
            this.sprite.restart(0);
        }

        this.enabled = false;
    }

    /**
     * Shows amount as a popup at the actor's screen position and adds it to
     * GameScene.distanceBias. update passes 10 for kind 9, and 5 for kind 4, type 40 and five kind
     * 3 types.
     */
    private void drift(int amount) {
        this.game.addPopup(this.posX, this.posY - this.game.scrollY, amount);
        GameScene.distanceBias += amount;
    }

    /**
     * which 1 advances sprite, except that a type 35 main sprite is not advanced here; any other
     * value advances altSprite.
     */
    private void animate(int delta, int which) {
        if (which == 1) {
            if (this.type != 35) {
                this.sprite.advance(delta);
            }
        } else {
            this.altSprite.advance(delta);
        }

    }

    /**
     * Runs one frame for this actor and returns 200 only when a kind 10 actor is touched; every
     * other path returns -1. The order matters: power and spawner hits come first and end the
     * frame. Queued items fire next, then hit animations, the player test and the reaction to a
     * hit. Free movement, the kind 11 reach animation and the autoAdvance update come last.
     */
    public final int update(int delta) {
        if (this.dead) {
            return -1;
        }

        if (kind == 15) {
            ticks += delta;
        }

        // Types 41 and 52 are full-width bands: update does nothing for them beyond the kind 15
        // tick, and draw tiles them.
        if (type != 41 && type != 52) {
            // A power hit on kind 9 marks it hit and ends the frame; collided then stops this test
            // from running again.
            if (kind == 9 && !collided) {
                collided = game.checkPowerHit(this);
                if (collided) {
                    hit = true;
                    return -1;
                }
            }

            // Every kind except 7, 3 and 14 can be struck by a spawner, with the same effect as a
            // power hit.
            if (kind != 7 && kind != 3 && kind != 14 && !collided) {
                collided = game.checkSpawnerHit(this);
                if (collided) {
                    hit = true;
                    return -1;
                }
            }

            // a pending action fires the item that was marked as activated
            if (activated && GameScene.popupDone) {
                // The dispatch below mirrors the collision dispatch, except that type 43 and type
                // 53 are not handled here. popupDone is cleared and the item removed whatever
                // the type.
                GameScene.hudConverted = false;
                if (type == 6) {
                    startSprint();
                } else if (type == 29) {
                    startSlash();
                } else if (type == 30) {
                    startDash();
                } else if (type == 31) {
                    startStorm();
                } else if (type == 35) {
                    startShoot();
                } else if (type == 38) {
                    startBlast();
                } else if (type == 42) {
                    startPlatform();
                } else if (type == 51) {
                    startJump();
                } else if (type == 50) {
                    startBoard();
                } else if (type == 48) {
                    startSweep();
                } else if (type == 49) {
                    startHelper();
                }

                GameScene.popupDone = false;
                GameScene.removeEntity(this);
            }

            // item scrolled below the ground line
            if (kind == 7 && type != 43 && posY - game.scrollY > GameScene.groundLine - PlayerSpriteController.spriteHeight) {
                // Items other than types 43 and 53 are flagged and queued once, then return early
                // each frame until they fire. Type 53 instead arms the relic and is removed, and
                // the frame goes on. Example: groundLine 300 and spriteHeight 40 give a limit of
                // 260, so a screen y of 261 crosses it.
                if (type != 53) {
                    if (!activated) {
                        activated = true;
                        game.addEntityAlert(this);
                    }
                    return -1;
                }
                armBomb();
                game.addEntityAlert(this);
                GameScene.removeEntity(this);
            }

            if (!triggered && type == 39 && !GameScene.eventsBlocked) {
                // The player box is player sprite 0 centred on the player's pixel position. posX and
                // posY of the player are 8-bit fixed point, hence >> 8.
                triggered = intersects((PlayerSpriteController.posX >> 8) - GameScene.player.sprites[0].getWidth() / 2,
                        (PlayerSpriteController.posY >> 8) - GameScene.player.sprites[0].getHeight() / 2,
                        GameScene.player.sprites[0].getWidth(),
                        GameScene.player.sprites[0].getHeight(),
                        posX + offsetX,
                        posY + offsetY,
                        width,
                        height);
                // triggered stays set even under a hazard, so the actor then only plays altSprite
                // below without slowing the player.
                if (triggered && !GameScene.isHazardActive()) {
                    slowAndDrain();
                    startAutoPilot();
                }
            }

            // A triggered type 39 actor plays altSprite every frame until it finishes, then is
            // removed; returning here keeps it out of the player test.
            if (type == 39 && triggered) {
                animate(delta, 2);
                if (altSprite.isFinished()) {
                    GameScene.removeEntity(this);
                }
                return -1;
            }

            if (hit) {
                // While a hazard is active, a hit actor gets a burst popup and is removed but still
                // finishes this frame.
                if (GameScene.isHazardActive()) {
                    game.addEntityPopup(this);
                    GameScene.removeEntity(this);
                }

                // Hit kinds 13 and 11 only keep running their main sprite and skip the rest of the
                // frame.
                if (kind == 13 || kind == 11) {
                    animate(delta, 1);
                    return -1;
                }

                // A hit kind 15 advances its main sprite and goes on to the reactions below, while
                // kinds 12, 14, 3, 0, 16, 10, 2 and 9 play altSprite and return. Kinds 12, 14, 3,
                // 0 and 16 are removed when it ends, and kinds 2 and 9 get a popup first. Kind 10
                // stays, with altSprite held at frame 0.
                if (kind != 15) {
                    if (kind == 12 || kind == 14 || kind == 3 || kind == 0 || kind == 16) {
                        animate(delta, 2);
                        if (altSprite.isFinished()) {
                            GameScene.removeEntity(this);
                        }
                        return -1;
                    }

                    if (kind == 10) {
                        if (!finished) {
                            animate(delta, 2);
                        }

                        if (altSprite.isFinished()) {
                            finished = true;
                            altSprite.restart(0);
                        }

                        return -1;
                    }

                    if (kind == 2 || kind == 9) {
                        animate(delta, 2);
                        if (altSprite.isFinished()) {
                            game.addEntityPopup(this);
                            GameScene.removeEntity(this);
                        }

                        return -1;
                    }
                } else {
                    animate(delta, 1);
                }
            } else if (kind == 12 || kind == 14 || kind == 3 || kind == 0 || kind == 16) {
                animate(delta, 1);
            }

            // collision test against the player's hit box
            if (!hit) {
                // No collision is tested while the player is falling (freezeCamera), in blast,
                // helper or jump mode, or while events are blocked. Any earlier hit is cleared then.
                if (!GameScene.freezeCamera && !GameScene.blastMode && !GameScene.helperMode && !GameScene.jumpMode && !GameScene.eventsBlocked && !collided) {
                    // Pixel x of the actor box: kind 2 drops its 8 fraction bits first. Example:
                    // posX 25600 and anchorX 10 give 100 - 10 = 90.
                    int actorX = (kind == 2 ? posX >> 8 : posX) - anchorX;
                    int p_psy = posY;
                    int p_psx = (PlayerSpriteController.posX >> 8) - GameScene.player.sprites[0].getWidth() / 2;
                    int p_psy2 = (PlayerSpriteController.posY >> 8) - GameScene.player.sprites[0].getHeight() / 2;
                    int p_pswidth = GameScene.player.sprites[0].getWidth();
                    int p_psheight = GameScene.player.sprites[0].getHeight();
                    // In player state 1, against kinds 7 and 14, the box is player sprite 5 when on
                    // the left. Otherwise it is frame 0 of sprite 4, including that frame's
                    // offsets.
                    if (PlayerSpriteController.getState() == 1 && (kind == 7 || kind == 14)) {
                        if (PlayerSpriteController.onLeft) {
                            p_psx = (PlayerSpriteController.posX >> 8) - GameScene.player.sprites[5].getWidth() / 2;
                            p_psy2 = (PlayerSpriteController.posY >> 8) - GameScene.player.sprites[5].getHeight() / 2;
                            p_pswidth = GameScene.player.sprites[5].getWidth();
                            p_psheight = GameScene.player.sprites[5].getHeight();
                        } else {
                            p_psx = (PlayerSpriteController.posX >> 8) - GameScene.player.sprites[4].getWidth() / 2 + GameScene.player.sprites[4].frame(0).offsetX;
                            p_psy2 = (PlayerSpriteController.posY >> 8) - GameScene.player.sprites[4].getHeight() / 2 + GameScene.player.sprites[4].frame(0).offsetY;
                            p_pswidth = GameScene.player.sprites[4].frame(0).width;
                            p_psheight = GameScene.player.sprites[4].frame(0).height;
                        }
                    }

                    // Kinds 16, 11, 15 and 14, kind 1 with type 32 and kind 13 with type 47 take
                    // frame 0 of sprite as their box, adding its offsets to the position. Kind 9
                    // type 8 with a nonzero direction uses a width by height box that ends at
                    // actorX, so actorX 90 and width 20 span 70 to 90. Every other actor uses
                    // width by height at actorX and posY.
                    hit = kind == 1 && type == 32
                        ? intersects(p_psx, p_psy2, p_pswidth, p_psheight, actorX + sprite.frame(0).offsetX, p_psy + sprite.frame(0).offsetY, sprite.frame(0).width, sprite.frame(0).height)
                        : (kind == 16
                            ? intersects(p_psx, p_psy2, p_pswidth, p_psheight, actorX + sprite.frame(0).offsetX, p_psy + sprite.frame(0).offsetY, sprite.frame(0).width, sprite.frame(0).height)
                            : (kind == 11
                                ? intersects(p_psx, p_psy2, p_pswidth, p_psheight, actorX + sprite.frame(0).offsetX, p_psy + sprite.frame(0).offsetY, sprite.frame(0).width, sprite.frame(0).height)
                                : (kind == 15
                                    ? intersects(p_psx, p_psy2, p_pswidth, p_psheight, actorX + sprite.frame(0).offsetX, p_psy + sprite.frame(0).offsetY, sprite.frame(0).width, sprite.frame(0).height)
                                    : (kind == 13 && type == 47
                                        ? intersects(p_psx, p_psy2, p_pswidth, p_psheight, actorX + sprite.frame(0).offsetX, p_psy + sprite.frame(0).offsetY, sprite.frame(0).width, sprite.frame(0).height)
                                        : (kind == 14
                                            ? intersects(p_psx, p_psy2, p_pswidth, p_psheight, actorX + sprite.frame(0).offsetX, p_psy + sprite.frame(0).offsetY, sprite.frame(0).width, sprite.frame(0).height)
                                            : (kind == 9 && type == 8 && direction != 0
                                                ? intersects(p_psx, p_psy2, p_pswidth, p_psheight, actorX - width, p_psy, width, height)
                                                : intersects(p_psx, p_psy2, p_pswidth, p_psheight, actorX, p_psy, width, height)))))));
                } else {
                    hit = false;
                }
            }

            // Under a hazard a hit skips all reactions; only types 14 and 15 still count toward
            // the combo.
            if (hit && GameScene.isHazardActive()) {
                if (type == 14 || type == 15) {
                    emitParticle();
                }

                return -1;
            }

            // player standing on one of the side bounds
            if (hit && (PlayerSpriteController.posX >> 8 == PlayerSpriteController.leftBound || PlayerSpriteController.posX >> 8 == PlayerSpriteController.rightBound)) {
                // Kind 10 requests a side switch and moves the player delta times Palette.moveStep
                // in fixed point, toward larger x when onLeft and smaller x otherwise. It then
                // starts auto-pilot, drains energy and returns 200.
                if (kind == 10) {
                    PlayerSpriteController.switchRequested = true;
                    if (PlayerSpriteController.onLeft) {
                        PlayerSpriteController.posX += delta * Palette.moveStep;
                    } else {
                        PlayerSpriteController.posX -= delta * Palette.moveStep;
                    }

                    startAutoPilot();
                    slowAndDrain();
                    return 200;
                }

                // Every kind except 14 and 7 restarts auto-pilot here, before its own reaction
                // below.
                if (kind != 14 && kind != 7) {
                    startAutoPilot();
                }

                // Kind 1 ends the level; the frame then goes on to the kind 11 step and the
                // autoAdvance update.
                if (kind == 1) {
                    endLevel();
                } else {
                    if (kind == 13) {
                        if (type == 47) {
                            startWarning();
                        }

                        slowAndDrain();
                        return -1;
                    }

                    if (kind == 12 || kind == 3) {
                        slowAndDrain();
                        return -1;
                    }

                    if (kind == 14) {
                        emitParticle();
                        return -1;
                    }

                    // A touched item fires the power of its type and is removed; type 53 has no
                    // case in this branch, so here it is only removed.
                    if (kind == 7) {
                        GameScene.hudConverted = false;
                        if (type == 6) {
                            startSprint();
                        } else if (type == 29) {
                            startSlash();
                        } else if (type == 30) {
                            startDash();
                        } else if (type == 31) {
                            startStorm();
                        } else if (type == 35) {
                            startShoot();
                        } else if (type == 38) {
                            startBlast();
                        } else if (type == 42) {
                            startPlatform();
                        } else if (type == 51) {
                            startJump();
                        } else if (type == 43) {
                            startCapture();
                        } else if (type == 50) {
                            startBoard();
                        } else if (type == 48) {
                            startSweep();
                        } else if (type == 49) {
                            startHelper();
                        }

                        GameScene.removeEntity(this);
                    } else {
                        // Kinds 0 and 16 slow and drain the player; type 46 also sets the screen
                        // shaking and pins the player to the nearer wall.
                        if (kind == 0 || kind == 16) {
                            slowAndDrain();
                            if (type == 46) {
                                triggerEdgeJump();
                            }

                            return -1;
                        }

                        // Kinds 9 and 15 slow and drain the player, get a popup and are removed.
                        // Kind 2 only slows and drains, and kind 4 gets nothing beyond the
                        // auto-pilot above.
                        if (kind != 9 && kind != 15) {
                            if (kind == 2) {
                                slowAndDrain();
                                return -1;
                            }

                            // Kind 11 types 11, 22, 28 and 20 slow and drain, type 39 calls
                            // fallOff instead, and type 18 ends the level.
                            if (kind == 11) {
                                if (type == 11 || type == 22 || type == 28 || type == 20 || type == 39) {
                                    if (type == 39) {
                                        fallOff();
                                    } else {
                                        startAutoPilot();
                                        slowAndDrain();
                                    }

                                    return -1;
                                }

                                if (type == 18) {
                                    endLevel();
                                }
                            }
                        } else {
                            slowAndDrain();
                            game.addEntityPopup(this);
                            GameScene.removeEntity(this);
                        }
                    }
                }
            } else if (hit && PlayerSpriteController.posX >> 8 != PlayerSpriteController.leftBound && PlayerSpriteController.posX >> 8 != PlayerSpriteController.rightBound) {
                // Away from the walls the reactions mostly match the branch above, but some actors
                // add distance through drift, and kind 7 also handles types 43 and 53.
                if (kind == 1) {
                    endLevel();
                } else {
                    if (kind == 0 || kind == 16) {
                        // Type 44 leaves speed, energy and auto-pilot alone; type 46 still gets
                        // the edge jump.
                        if (type != 44) {
                            startAutoPilot();
                            slowAndDrain();
                        }

                        if (type == 46) {
                            triggerEdgeJump();
                        }

                        return -1;
                    }

                    // Kind 13 type 47 shows the warning instead of restarting auto-pilot; both
                    // cases slow and drain.
                    if (kind == 13) {
                        if (type == 47) {
                            startWarning();
                            slowAndDrain();
                        } else {
                            startAutoPilot();
                            slowAndDrain();
                        }

                        return -1;
                    }

                    // Kind 9 adds 10 through drift, and kind 4 and any type 40 add 5, all without
                    // slowing the player.
                    if (kind == 9) {
                        drift(10);
                    } else if (kind == 4) {
                        drift(5);
                    } else if (type == 40) {
                        drift(5);
                    } else {
                        if (kind == 12) {
                            startAutoPilot();
                            slowAndDrain();
                            return -1;
                        }

                        // Among kind 3 only types 16, 5, 17, 27 and 33 call drift; other kind 3
                        // types do nothing on contact.
                        if (kind == 3) {
                            if (type == 16) {
                                drift(5);
                            } else if (type == 5) {
                                drift(5);
                            } else if (type == 17) {
                                drift(5);
                            } else if (type == 27) {
                                drift(5);
                            } else if (type == 33) {
                                drift(5);
                            }
                        } else {
                            if (kind == 14) {
                                emitParticle();
                                return -1;
                            }

                            if (kind == 7) {
                                GameScene.hudConverted = false;
                                if (type == 6) {
                                    startSprint();
                                } else if (type == 29) {
                                    startSlash();
                                } else if (type == 30) {
                                    startDash();
                                } else if (type == 31) {
                                    startStorm();
                                } else if (type == 35) {
                                    startShoot();
                                } else if (type == 38) {
                                    startBlast();
                                } else if (type == 42) {
                                    startPlatform();
                                } else if (type == 51) {
                                    startJump();
                                } else if (type == 50) {
                                    startBoard();
                                } else if (type == 43) {
                                    startCapture();
                                } else if (type == 48) {
                                    startSweep();
                                } else if (type == 49) {
                                    startHelper();
                                } else if (type == 53) {
                                    armBomb();
                                    game.addEntityAlert(this);
                                    GameScene.removeEntity(this);
                                }

                                GameScene.removeEntity(this);
                            } else {
                                if (kind == 10) {
                                    PlayerSpriteController.switchRequested = true;
                                    if (PlayerSpriteController.onLeft) {
                                        PlayerSpriteController.posX += delta * Palette.moveStep;
                                    } else {
                                        PlayerSpriteController.posX -= delta * Palette.moveStep;
                                    }

                                    startAutoPilot();
                                    slowAndDrain();
                                    return 200;
                                }

                                if (kind == 11) {
                                    if (type == 11 || type == 22 || type == 28 || type == 20 || type == 39) {
                                        if (type == 39) {
                                            fallOff();
                                        } else {
                                            startAutoPilot();
                                            slowAndDrain();
                                        }

                                        return -1;
                                    }

                                    if (type == 18) {
                                        endLevel();
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // no collision: move on its own
                if (kind == 2) {
                    // Type 40 moves at half rate with integer halving, so a delta of 1 moves
                    // nothing. With delta 4 it moves 42 * 2 = 84 fixed-point units, about a third
                    // of a pixel.
                    if (type == 40) {
                        posX += 42 * moveDir * (delta / 2);
                        // Type 40 reverses when its pixel x leaves the range wallWidth to
                        // stageWidth - wallWidth - width.
                        if (posX >> 8 < GameScene.wallWidth || posX >> 8 > stageWidth - GameScene.wallWidth - width) {
                            moveDir = -moveDir;
                        }
                    } else {
                        // Other kind 2 actors move 42 fixed-point units per unit of delta.
                        posX += 42 * moveDir * delta;
                    }
                } else if (kind == 4) {
                    // Kind 4 moves 5 whole pixels per call whatever the delta, since its posX is
                    // not fixed point.
                    posX += moveDir * 5;
                } else if (kind == 3) {
                    // Kind 3 sinks delta / 5 pixels, so deltas below 5 leave it in place.
                    posY += delta / 5;
                } else if (kind == 9 && type == 8) {
                    // Kind 9 types 8 and 10 rise 2 pixels per call.
                    posY -= 2;
                } else if (kind == 9 && type == 10) {
                    posY -= 2;
                }
            }

            if (kind == 11) {
                // If GameScene.distance throws, the distance falls back to the screen height.
                int distance = GameScene.screenHeight;
                try {
                    distance = GameScene.distance(PlayerSpriteController.posX >> 8, PlayerSpriteController.posY >> 8, posX, posY);
                } catch (Exception expEnv) {
                }

                boolean inReach = false;
                int threshold;
                // Types other than 20 and 39 are in reach whenever the player is within a third of
                // the screen height; a height of 320 gives 106.
                if (type != 20 && type != 39) {
                    threshold = GameScene.screenHeight / 3;
                    inReach = true;
                } else {
                    // Types 20 and 39 use 200 and need three things: the player in state 0, the
                    // actor above the player's top edge on screen, and the player on the side
                    // given by direction (0 with onLeft, 1 with facingRight). Once started, busy
                    // keeps them in reach.
                    threshold = 200;
                    if (PlayerSpriteController.getState() == 0 && posY - game.scrollY < (PlayerSpriteController.posY >> 8) - game.scrollY - GameScene.player.sprites[0].getHeight() / 2) {
                        if (direction == 0 && PlayerSpriteController.onLeft) {
                            inReach = true;
                        } else if (direction == 1 && PlayerSpriteController.facingRight) {
                            inReach = true;
                        }
                    }

                    if (busy) {
                        inReach = true;
                    }
                }

                // By operator precedence this reads (distance > threshold && !busy) || !inReach.
                // Out of reach, type 28 plays altSprite and is drawn fallen, and other types
                // rewind their main sprite.
                if (distance > threshold && !busy || !inReach) {
                    if (type == 28) {
                        fallen = true;
                        animate(delta, 2);
                    } else {
                        sprite.restart(0);
                    }
                } else {
                    // In reach the sprite runs and busy holds until it ends. Types 20 and 39
                    // rewind while level with or below the player's top, and stop advancing once
                    // landed.
                    fallen = false;
                    busy = true;
                    if (type == 20 || type == 39) {
                        if (posY - game.scrollY >= (PlayerSpriteController.posY >> 8) - game.scrollY - GameScene.player.sprites[0].getHeight() / 2) {
                            sprite.restart(0);
                        } else if (!landed) {
                            animate(delta, 1);
                        }
                    } else {
                        animate(delta, 1);
                    }

                    // At the end types 20 and 39 are marked landed and rewound, and busy is
                    // cleared so reach is tested afresh.
                    if (sprite.isFinished()) {
                        if (type == 20 || type == 39) {
                            landed = true;
                            sprite.restart(0);
                        }

                        busy = false;
                    }
                }
            } else {
                animate(delta, 1);
            }

            // Outside shoot mode each update overwrites autoAdvance, which is true only for kind 1
            // or type 18 actors.
            if (!GameScene.shootMode) {
                GameScene.autoAdvance = kind == 1 || type == 18;
            }

            return -1;
        }

        return -1;
    }

    /**
     * Returns with no change while a hazard is active and this actor was hit by a power or
     * spawner. Otherwise it caps scrollSpeed at 21 (63 drops to 21, 10 stays) and then drains
     * energy.
     */
    private void slowAndDrain() {
        if (GameScene.isHazardActive() && collided) {
            return;
        }

        if (PlayerSpriteController.scrollSpeed > 21) {
            PlayerSpriteController.scrollSpeed = 21;
        }

        decreaseEnergy();
    }

    /**
     * Restarts the player's auto-pilot from phase 0 and elapsed 0. It is skipped under the same
     * hazard condition as slowAndDrain.
     */
    private void startAutoPilot() {
        if (GameScene.isHazardActive() && collided) {
            return;
        }

        PlayerSpriteController.autoPilot = true;
        PlayerSpriteController.autoElapsed = 0;
        PlayerSpriteController.autoPhase = 0;
    }

    /**
     * Freezes camera and entities, locks scrolling, clears launchMode and playTime and puts the
     * player in state 3, under the same hazard guard as slowAndDrain.
     */
    private void endLevel() {
        if (GameScene.isHazardActive() && collided) {
            return;
        }

        GameScene.freezeCamera = true;
        GameScene.launchMode = false;
        GameScene.lockScroll = true;

        PlayerSpriteController.setState(3);

        GameScene.playTime = 0;
        GameScene.entitiesFrozen = true;
    }

    /**
     * While boardActive is set, the first call restores speed instead of draining it. savedEnergy
     * 30 or below-40 values are doubled (30 becomes 60); above 40 they are kept (50 stays 50).
     */
    public final void decreaseEnergy() {
        if (GameScene.boardActive) {
            GameScene.boardActive = false;
            // Resets currentY to the screen height as part of ending the board phase.
            GameScene.currentY = GameScene.screenHeight;
            if (GameScene.savedEnergy <= 40) {
                GameScene.energy = GameScene.savedEnergy << 1;
            } else {
                GameScene.energy = GameScene.savedEnergy;
            }
        } else {
            // previous keeps the energy from before the drain for the once-a-run rescue test
            // below.
            int previous = GameScene.energy;

            GameScene.energy -= Palette.energyCost[type];
            // Until resetFlag, the first drain from 20 or more down to 0 or below is forgiven once
            // a run (clearLevel clears resetFlag). Example: 25 - 30 = -5 becomes 10.
            if (!GameScene.resetFlag && GameScene.energy <= 0 && previous >= 20) {
                GameScene.energy = 10;
                GameScene.resetFlag = true;
                GameScene.savedEnergy = GameScene.energy;
            }
        }
    }

    private void startWarning() {
        // groundLine moves up by a sixth of the actor's screen y only around setState(0) and is
        // put back at the end; a screen y of 120 moves it by 20.
        GameScene.groundLine -= (posY - game.scrollY) / 6;
        // Starts the warning timer, stops scrolling and pins the player to the nearer wall,
        // converted to fixed point with << 8.
        PlayerSpriteController.warnTimer = 0;
        PlayerSpriteController.warning = true;
        PlayerSpriteController.scrollSpeed = 0;
        if (PlayerSpriteController.posX >> 8 < stageWidth / 2) {
            PlayerSpriteController.posX = PlayerSpriteController.leftBound << 8;
            PlayerSpriteController.onLeft = true;
            PlayerSpriteController.facingRight = false;
        } else {
            PlayerSpriteController.posX = PlayerSpriteController.rightBound << 8;
            PlayerSpriteController.facingRight = true;
            PlayerSpriteController.onLeft = false;
        }

        PlayerSpriteController.setState(0);
        GameScene.groundLine += (posY - game.scrollY) / 6;
    }

    /**
     * Only acts while capture mode is on. It ends capture mode so that a new power does not run on
     * top of it.
     */
    private static void endCapture() {
        if (GameScene.captureMode) {
            PlayerSpriteController.captureTimer = 0;
            PlayerSpriteController.scrollSpeed = 63;
            GameScene.captureMode = false;
            PlayerSpriteController.autoPilot = false;
        }
    }


    /**
     * Sets the screen shaking, pauses the player with its timer at 0 and stops scrolling. It then
     * pins the player to the wall nearer its current x and sets state 0.
     */
    private void triggerEdgeJump() {
        game.shaking = true;
        game.shakeTimer = 0;
        PlayerSpriteController.pauseTimer = 0;
        PlayerSpriteController.paused = true;
        PlayerSpriteController.scrollSpeed = 0;
        if (PlayerSpriteController.posX >> 8 < stageWidth / 2) {
            PlayerSpriteController.posX = PlayerSpriteController.leftBound << 8;
            PlayerSpriteController.onLeft = true;
            PlayerSpriteController.facingRight = false;
        } else {
            PlayerSpriteController.posX = PlayerSpriteController.rightBound << 8;
            PlayerSpriteController.facingRight = true;
            PlayerSpriteController.onLeft = false;
        }

        PlayerSpriteController.setState(0);
    }

    /**
     * Ends capture and pins the player to the nearer wall, judged by half the screen width. It
     * then enters jump mode with scroll speed 210, camera pull, hit count 0 and state 11.
     */
    private void startJump() {
        endCapture();
        if (PlayerSpriteController.posX >> 8 < GameScene.screenWidth / 2) {
            PlayerSpriteController.onLeft = true;
            PlayerSpriteController.facingRight = false;
            PlayerSpriteController.posX = PlayerSpriteController.leftBound << 8;
        } else {
            PlayerSpriteController.onLeft = false;
            PlayerSpriteController.facingRight = true;
            PlayerSpriteController.posX = PlayerSpriteController.rightBound << 8;
        }

        // boardActive together with savedEnergy makes the next decreaseEnergy call restore
        // energy instead of draining it.
        GameScene.boardActive = true;
        GameScene.savedEnergy = GameScene.energy;
        GameScene.jumpMode = true;
        PlayerSpriteController.hitCount = 0;
        PlayerSpriteController.cameraPulling = true;
        PlayerSpriteController.scrollSpeed = 210;

        PlayerSpriteController.setState(11);
        GameScene.popupDone = false;
    }

    /**
     * Ends capture and starts platform mode with its place count and timer at 0.
     */
    private void startPlatform() {
        endCapture();
        GameScene.placeCount = 0;
        GameScene.platformMode = true;
        PlayerSpriteController.platformTimer = 0;
        GameScene.popupDone = false;
    }

    /**
     * Ends capture, raises event 10 and marks a board as pending; the actor then removes itself.
     */
    private void startBoard() {
        endCapture();
        game.triggerEvent(10);
        GameScene.boardPending = true;
        GameScene.popupDone = false;
        GameScene.removeEntity(this);
    }


    /**
     * Turns capture mode on; the next endCapture call turns it off again.
     */
    private static void startCapture() {
        GameScene.captureMode = true;
        PlayerSpriteController.captureTimer = 0;
        GameScene.popupDone = false;
    }

    /**
     * Ends capture, sets scroll speed 63 and starts sprint mode with its timer at 0.
     */
    private void startSprint() {
        endCapture();
        // An energy below 10 is raised to 20 so the power does not start near empty.
        if (GameScene.energy < 10) {
            GameScene.energy = 20;
        }

        PlayerSpriteController.scrollSpeed = 63;
        GameScene.sprintMode = true;
        PlayerSpriteController.sprintTimer = 0;

        GameScene.popupDone = false;
    }

    /**
     * Same energy floor and speed as startSprint, but starts shoot mode; while shoot mode is on,
     * update leaves autoAdvance untouched.
     */
    private void startShoot() {
        endCapture();
        if (GameScene.energy < 10) {
            GameScene.energy = 20;
        }

        PlayerSpriteController.scrollSpeed = 63;
        GameScene.shootMode = true;
        PlayerSpriteController.shootTimer = 0;
        GameScene.popupDone = false;
    }

    /**
     * Counts a coin per call and plays the next of five combo sprites, so comboSprites must hold
     * at least five. Example: from comboCount 0, five calls play sprites 0 to 4. The sixth resets
     * the count to 0, removes the other bonuses, shows the convert hint and removes this actor.
     */
    public final void emitParticle() {
        if (GameScene.comboCount < 5) {
            GameScene.coinCount++;
            GameScene.comboSprites[GameScene.comboCount].restart(0);
            GameScene.comboCount++;
            return;
        }

        GameScene.comboCount = 0;
        GameScene.coinCount++;
        game.removeBonusesExcept(this);
        game.showConvertHint();
        GameScene.removeEntity(this);
    }

    /**
     * Ends capture and starts storm mode at speed 63 in state 6, with movingBack the opposite of
     * facingRight. boardActive and savedEnergy let the next drain restore energy instead.
     */
    private void startStorm() {
        endCapture();
        GameScene.stormMode = true;
        PlayerSpriteController.scrollSpeed = 63;
        PlayerSpriteController.stormTimer = 0;
        if (PlayerSpriteController.facingRight) {
            PlayerSpriteController.movingBack = false;
        } else {
            PlayerSpriteController.movingBack = true;
        }

        PlayerSpriteController.setState(6);
        GameScene.boardActive = true;
        GameScene.savedEnergy = GameScene.energy;
        PlayerSpriteController.cameraPulling = true;
        GameScene.popupDone = false;
    }

    /**
     * Enters launch mode and pins the player to the nearer wall, judged by half the stage width.
     * It sets pullLimit to the actor's bottom edge on screen: posY 500, scrollY 300 and height 40
     * give 240. State 8 follows.
     */
    void fallOff() {
        GameScene.launchMode = true;
        if (PlayerSpriteController.posX >> 8 < stageWidth / 2) {
            PlayerSpriteController.posX = PlayerSpriteController.leftBound << 8;
            PlayerSpriteController.onLeft = true;
            PlayerSpriteController.facingRight = false;
        } else {
            PlayerSpriteController.posX = PlayerSpriteController.rightBound << 8;
            PlayerSpriteController.facingRight = true;
            PlayerSpriteController.onLeft = false;
        }

        PlayerSpriteController.cameraPulling = true;
        GameScene.pullLimit = posY - game.scrollY + height;

        PlayerSpriteController.setState(8);
    }

    /**
     * Chooses the side from half the screen width, while fallOff and startSlash use half the stage
     * width.
     */
    private void startBlast() {
        endCapture();
        GameScene.blastMode = true;
        PlayerSpriteController.blastLaunching = true;
        if (PlayerSpriteController.posX >> 8 < GameScene.screenWidth / 2) {
            PlayerSpriteController.onLeft = true;
            PlayerSpriteController.facingRight = false;
            PlayerSpriteController.posX = PlayerSpriteController.leftBound << 8;
        } else {

            PlayerSpriteController.onLeft = false;
            PlayerSpriteController.facingRight = true;
            PlayerSpriteController.posX = PlayerSpriteController.rightBound << 8;
        }

        PlayerSpriteController.setState(7);
        GameScene.popupDone = false;
    }

    /**
     * Ends capture and starts dash mode at speed 210 with its timer at 0 in state 5. It sets
     * boardActive and savedEnergy so the next drain restores energy.
     */
    private void startDash() {
        endCapture();
        PlayerSpriteController.scrollSpeed = 210;
        GameScene.dashMode = true;
        PlayerSpriteController.dashTimer = 0;
        PlayerSpriteController.setState(5);
        GameScene.boardActive = true;
        GameScene.savedEnergy = GameScene.energy;
        PlayerSpriteController.cameraPulling = true;

        GameScene.popupDone = false;
    }

    /**
     * Only the facing flags change here; posX is not moved to a wall, unlike in startJump and
     * startBlast.
     */
    private void startSlash() {
        endCapture();
        if (PlayerSpriteController.posX >> 8 < stageWidth / 2) {
            PlayerSpriteController.onLeft = true;
            PlayerSpriteController.facingRight = false;
        } else {
            PlayerSpriteController.facingRight = true;
            PlayerSpriteController.onLeft = false;
        }

        // Speed 210, slash timer 0 and state 4, with the same board restore setup as startDash.
        PlayerSpriteController.scrollSpeed = 210;
        GameScene.slashMode = true;
        PlayerSpriteController.slashTimer = 0;
        PlayerSpriteController.setState(4);
        GameScene.boardActive = true;
        PlayerSpriteController.cameraPulling = true;
        GameScene.savedEnergy = GameScene.energy;

        GameScene.popupDone = false;
    }

    /**
     * Raises event 13 and starts helper mode in state 12; while it runs, update does not test the
     * player.
     */
    private void startHelper() {

        endCapture();
        game.triggerEvent(13);
        GameScene.helperMode = true;
        PlayerSpriteController.helperTimer = 0;
        PlayerSpriteController.setState(12);
        GameScene.boardActive = true;
        GameScene.savedEnergy = GameScene.energy;
        GameScene.popupDone = false;
    }

    /**
     * Starts sweep mode at the slower speed 35 in state 2, with camera pull and the board restore
     * setup.
     */
    private void startSweep() {
        endCapture();
        PlayerSpriteController.scrollSpeed = 35;
        GameScene.sweepMode = true;
        PlayerSpriteController.sweepTimer = 0;

        PlayerSpriteController.setState(2);
        GameScene.boardActive = true;
        GameScene.savedEnergy = GameScene.energy;
        PlayerSpriteController.cameraPulling = true;

        GameScene.popupDone = false;
    }

    /**
     * Paints the actor at posY - yOff, shifting kind 2 x back from fixed point; types 41 and 52
     * are tiled instead.
     */
    public final void draw(Graphics graphics, int offsetY, int yOff) {
        if (dead) {
            return;
        }

        if (type != 41 && type != 52) {
            int actorX = this.kind == 2 ? this.posX >> 8 : this.posX;
            int actorY = this.posY;

            // Kind 11 paints altSprite for a triggered type 39 or a fallen type 28, and sprite
            // otherwise.
            if (kind == 11) {
                if (type == 39) {
                    if (triggered) {
                        altSprite.paint(graphics, actorX, actorY - yOff);
                        return;
                    }

                    sprite.paint(graphics, actorX, actorY - yOff);
                    return;
                } else if (type == 28) {
                    if (fallen) {
                        altSprite.paint(graphics, actorX, actorY - yOff);
                        return;
                    }

                    sprite.paint(graphics, actorX, actorY - yOff);
                    return;
                } else {
                    sprite.paint(graphics, actorX, actorY - yOff);
                    return;
                }
            } else if (kind != 10 && kind != 16 && kind != 0 && this.kind != 2 && kind != 9 && kind != 12 && kind != 14 && kind != 3) {
                if (kind != 7 || type == 53 || type == 43 || !activated) {
                    sprite.paint(graphics, actorX, actorY - yOff);
                }

            } else {
                // The listed kinds switch to altSprite once hit.
                if (hit) {
                    altSprite.paint(graphics, actorX, actorY - yOff);
                    return;
                }

                sprite.paint(graphics, actorX, actorY - yOff);
            }
        } else {
            // tiles the sprite across the screen width
            int off = GameScene.screenWidth / sprite.getWidth();
            int actorX = 0;
            // The clip keeps the band between the two walls and one sprite high; it is reset to
            // the full screen afterwards.
            graphics.setClip(GameScene.wallWidth, posY - yOff, GameScene.screenWidth - (GameScene.wallWidth << 1), sprite.getHeight());

            for (int tile = 0; tile <= off; ++tile) {
                sprite.paint(graphics, actorX, posY - yOff);
                actorX += sprite.getWidth();
            }

            graphics.setClip(0, 0, GameScene.screenWidth, GameScene.screenHeight);
        }
    }

    /**
     * Set kind before calling: for kind 2 the pixel x is stored times 256, so 100 becomes 25600.
     */
    public final void setPosX(int x) {
        posX = x;
        if (kind == 2) {
            posX <<= 8;
        }

    }

    /**
     * Edges that only touch do not count: boxes at x 0 width 10 and at x 10 meet at 10, and 0 + 10
     * <= 10 returns false.
     */
    public static final boolean intersects(int rx1, int ry1, int rw1, int rh1, int rx2, int ry2, int rw2, int rh2) {
        if (ry1 + rh1 <= ry2 || ry1 >= ry2 + rh2 || rx1 + rw1 <= rx2 || rx1 >= rx2 + rw2) {
            return false;
        }

        return true;
    }

    /**
     * Marks the relic collected and shows its hint with the hint timer at 0.
     */
    private static void armBomb() {
        GameScene.relicCollected = true;
        GameScene.relicHintVisible = true;
        GameScene.relicHintTimer = 0;
    }
}
