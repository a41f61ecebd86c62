/*
 * Runs a scrolling game's level state: resetLevel2 rebuilds a level and places the view once, and
 * updateGame is the per-frame tick that drives it. updateGame handles pending menu commands, key
 * presses and end-of-run bookkeeping first. It then gathers time into steps of at least 16 ms,
 * runs spawn timers and the world and entity updates, and finally calls updatePlayerPosition. That
 * last step derives scrollY from Difficulty.y and a camera drift, and turns scroll progress into
 * score. Most state is static and shared with Difficulty and GameState. The int that updateGame
 * returns tells the caller what happened: 0, -1, 1, 3, 4 or 6.
 */
import java.util.Vector;

public final class Config {
    /**
     * Restores a level to its starting state. It clears the run flags and both sprite vectors,
     * then reinitialises the world at boardWidth, loads texts and spawns two waves. It ends with
     * updatePlayerPosition so scrollY is valid before the first tick. Because collisionsDisabled
     * and currentIndex are cleared first, that call takes the normal camera path.
     */
    public final void resetLevel2() {
        busy = false;
        finishRequested = false;
        currentIndex = 0;
        collisionsDisabled = false;
        activeSprites.removeAllElements();
        actors.removeAllElements();
        reset();
        gameWorld.init(boardWidth);
        // A first HUD offset, measured from 5/6 of the screen height. With screenHeight 600 and
        // baseY 700 it is (700 - 500) / 10 = 20. updateGame replaces it each tick with a value
        // based on the player's y.
        hudOffset = (baseY - (screenHeight - screenHeight / 6)) / 10;
        cooldown = 100;
        loadModeTexts();
        for (int j = 0; j < 2; j++) spawnWave();
        buildLayers();
        updatePlayerPosition();
        GameState.restarted = false;
    }

    /**
     * Sets scrollY for this frame and, on the normal path, also fadeLevel, score and the
     * score-based spawns. Difficulty.y and cursorX are shifted right by 8 before use, so they
     * carry 8 fractional bits.
     */
    private void updatePlayerPosition() {

        // Free scrolling: scrollY advances by Difficulty.speed in 1/256-pixel units. With scrollY
        // 100 and speed 300, (25600 + 300) >> 8 gives 101.
        if (collisionsDisabled) {
            scrollY <<= 8;
            scrollY += Difficulty.speed;
            scrollY >>= 8;
        } else {
            // A stopped world returns at once, so the shake block and the score update below are
            // skipped as well.
            if (Difficulty.stopped) {
                return;
            }
            // While crashed, only the shake is applied, and only when highScoreBeaten; then the
            // method returns and score is not recomputed.
            if (Difficulty.crashed) {
                if (highScoreBeaten) {
                    // Offsets scrollY by 5 pixels on one call in every four. maxDepth starts at 2,
                    // isScrolling and isFocused start true. At 2 this gives +5, at 3 nothing, at 4
                    // -5, at 5 +5, then nothing until 8. The two booleans ensure each shift is
                    // applied once and undone in the next phase.
                    if (maxDepth % 4 == 0) {
                        isScrolling = true;
                        if (isFocused) {
                            isFocused = false;
                            scrollY -= 5;
                        }
                    } else {
                        isFocused = true;
                        if (isScrolling) {
                            isScrolling = false;
                            scrollY += 5;
                        }
                    }
                    maxDepth += 1;
                }
                return;
            }
            // Player x in pixels, less baseOffset, clamped against boardWidth - screenHeight. It
            // feeds the score computed below.
            initialY = cursorX >> 8;
            initialY -= baseOffset;
            initialY = clamp(initialY, boardWidth - screenHeight);
            // The first true mode flag picks the camera rule. While Difficulty.cameraShifting,
            // each rule moves cameraDrift toward its own target at a fraction of frameDelta. Then
            // scrollY = (Difficulty.y >> 8) - cameraDrift, clamped. Most rules end the shift by
            // setting cameraReturning, and the final else uses that to grow the drift back to
            // baseOffset.
            if (blinking2) {
                if (Difficulty.cameraShifting) {
                    // The target here is cameraX at the full frameDelta rate. Reaching it also
                    // clears blinking2, caps speed at 21 and resets the phase.
                    if (cameraDrift >= cameraX) {
                        cameraDrift -= frameDelta;
                    } else {
                        Difficulty.cameraShifting = false;
                        Difficulty.cameraReturning = true;
                        blinking2 = false;
                        if (Difficulty.speed > 21) Difficulty.speed = 21;
                        Difficulty.setPhase(0);
                    }
                }
                scrollY = Difficulty.y >> 8;
                scrollY -= cameraDrift;
                scrollY = clamp(scrollY, boardWidth - screenHeight);
            } else if (canContinue) {
                if (Difficulty.cameraShifting) {
                    // Target is half the screen at half rate. With screenHeight 320 and frameDelta
                    // 16, the drift falls by 8 per frame until it drops below 160.
                    if (cameraDrift >= screenHeight / 2) {
                        cameraDrift -= frameDelta / 2;
                    } else {
                        Difficulty.cameraShifting = false;
                        Difficulty.cameraReturning = true;
                    }
                }
                scrollY = Difficulty.y >> 8;
                scrollY -= cameraDrift;
                scrollY = clamp(scrollY, boardWidth - screenHeight);
            } else if (bonusLocked) {
                if (Difficulty.cameraShifting) {
                    if (cameraDrift >= screenHeight / 4) {
                        cameraDrift -= frameDelta / 2;
                    } else {
                        Difficulty.cameraShifting = false;
                        Difficulty.cameraReturning = true;
                    }
                }
                scrollY = Difficulty.y >> 8;
                scrollY -= cameraDrift;
                scrollY = clamp(scrollY, boardWidth - screenHeight);
            } else if (alertActive) {
                // Speed is forced to 210 on every call while alertActive holds, not only during
                // the shift.
                Difficulty.speed = 210;
                if (Difficulty.cameraShifting) {
                    if (cameraDrift >= screenHeight / 4) {
                        cameraDrift -= frameDelta / 2;
                    } else {
                        Difficulty.cameraShifting = false;
                        Difficulty.cameraReturning = true;
                    }
                }
                scrollY = Difficulty.y >> 8;
                scrollY -= cameraDrift;
                scrollY = clamp(scrollY, boardWidth - screenHeight);
            } else if (autoFire) {
                // Runs only while boostTimer is above 300. Above 9333, speed is 35 and the drift
                // grows by frameDelta/4; once it passes baseOffset, boostTimer jumps to 14000.
                // Between those values the drift shrinks toward a sixth of the screen, and then
                // speed becomes 210. This rule never ends the shift itself.
                if (Difficulty.cameraShifting && Difficulty.boostTimer > 300) {
                    if (Difficulty.boostTimer > 9333) {
                        Difficulty.speed = 35;
                        if (cameraDrift <= baseOffset) {
                            cameraDrift += frameDelta / 4;
                        } else {
                            Difficulty.boostTimer = 14000;
                        }
                    } else if (cameraDrift >= screenHeight / 6) {
                        cameraDrift -= frameDelta / 4;
                    } else {
                        Difficulty.speed = 210;
                    }
                }
                scrollY = Difficulty.y >> 8;
                scrollY -= cameraDrift;
                scrollY = clamp(scrollY, boardWidth - screenHeight);
            } else if (capPickups) {
                // The drift shrinks toward a third of the screen, but this rule never clears
                // cameraShifting or sets cameraReturning.
                if (Difficulty.cameraShifting) {
                    if (cameraDrift >= screenHeight / 3) {
                        cameraDrift -= frameDelta / 2;
                    }
                }
                scrollY = Difficulty.y >> 8;
                scrollY -= cameraDrift;
                scrollY = clamp(scrollY, boardWidth - screenHeight);
            } else if (capHazards) {
                // Speed is forced to 210, and the drift shrinks at the full rate toward half the
                // screen.
                Difficulty.speed = 210;
                if (Difficulty.cameraShifting) {
                    if (cameraDrift >= screenHeight / 2) {
                        cameraDrift -= frameDelta;
                    } else {
                        Difficulty.cameraShifting = false;
                        Difficulty.cameraReturning = true;
                    }
                }
                scrollY = Difficulty.y >> 8;
                scrollY -= cameraDrift;
                scrollY = clamp(scrollY, boardWidth - screenHeight);
            } else if (capAliens) {
                // The shift ends when spreadTimer reaches 5333, not when the drift hits its
                // target. When not shifting, this rule itself grows the drift back past baseOffset
                // and clears cameraReturning.
                if (Difficulty.cameraShifting) {
                    if (Difficulty.spreadTimer < 5333) {
                        if (cameraDrift >= screenHeight / 4) {
                            cameraDrift -= frameDelta / 2;
                        }
                    } else {
                        Difficulty.cameraShifting = false;
                        Difficulty.cameraReturning = true;
                    }
                } else {
                    if (cameraDrift <= baseOffset) {
                        cameraDrift += frameDelta / 4;
                    } else {
                        Difficulty.cameraReturning = false;
                    }
                }
                scrollY = Difficulty.y >> 8;
                scrollY -= cameraDrift;
                scrollY = clamp(scrollY, boardWidth - screenHeight);
            } else {
                // Default rule. While returning, the drift grows by frameDelta/2 until it passes
                // baseOffset. Otherwise the view sits baseOffset above the player, and cameraDrift
                // is reset to baseOffset so the next shift starts from there.
                if (Difficulty.cameraReturning) {
                    if (cameraDrift <= baseOffset) {
                        cameraDrift += frameDelta / 2;
                    } else {
                        Difficulty.cameraReturning = false;
                    }
                    scrollY = Difficulty.y >> 8;
                    scrollY -= cameraDrift;
                } else {
                    scrollY = Difficulty.y >> 8;
                    scrollY -= baseOffset;
                    cameraDrift = baseOffset;
                }
                scrollY = clamp(scrollY, boardWidth - screenHeight);
            }
        }
        // shake the view by 5 pixels every few frames
        if (highScoreBeaten && GameState.level == 1) {
            // The same one-in-four 5-pixel shake as the crashed branch, here on level 1 and
            // applied after scrollY is set.
            if (maxDepth % 4 == 0) {
                isScrolling = true;
                if (isFocused) {
                    isFocused = false;
                    scrollY -= 5;
                }
            } else {
                isFocused = true;
                if (isScrolling) {
                    isScrolling = false;
                    scrollY += 5;
                }
            }
            maxDepth += 1;
        }
        // Only the normal path gets here; free scrolling and a stopped world leave fadeLevel and
        // score unchanged.
        if (!collisionsDisabled && !Difficulty.stopped) {
            // The first matching flag gives the layer, and most cases fall to 48. Otherwise speeds
            // 63, 42 and 21 map to 48, 32 and 16.
            int layer = 48;
            if (capBonus) layer = 48;
            else if (alertActive) layer = 112;
            else if (capAliens) layer = 96;
            else if (autoFire) layer = 48;
            else if (bombMode) layer = 48;
            else if (doubleScore) layer = 48;
            else if (capHazards) layer = 48;
            else if (capPickups) layer = 144;
            else if (canContinue) layer = 128;
            else if (frozen) layer = 160;
            else if (bonusLocked) layer = 160;
            else if (boostActive) layer = 48;
            else if (Difficulty.speed == 63) layer = 48;
            else if (Difficulty.speed == 42) layer = 32;
            else if (Difficulty.speed == 21) layer = 16;
            else layer = 48;
            fadeLevel = layer;
            // Score is scroll progress in tenths plus scoreNow. With initialX 5000 and initialY
            // 3000 it is 200 + scoreNow; the integer division drops the remainder.
            score = initialX - initialY;
            score = score / 10;
            score += scoreNow;
            if (anyModeActive()) Config.delayTimer = Config.score;
            if (comboCount2 >= 4) Config.delayTimer = Config.score;
            // Each time score gets 1000 past delayTimer, this spawns an Actor of kind 43, centred
            // horizontally. delayTimer follows score while any mode is active or comboCount2 is at
            // least 4, so the 1000 counts from when that ends.
            if (Config.score - Config.delayTimer > 1000 && !anyModeActive() && comboCount2 < 4) {
                Config.delayTimer = Config.score;
                // consumeFrame's result becomes the actor's colour index. The actor is built from
                // altFrames and sized from frame 0.
                int index = consumeFrame(Display.secondaryStyle);
                Sprite sprite = new Sprite(altFrames);
                int width = sprite.getFrame(0).width;
                Actor actor = new Actor(43, sprite, width, sprite.getFrame(0).height, this);
                activeSprites.addElement(actor);
                actor.setX((screenWidth - width) / 2);
                actor.colorIndex = index;
            }
            // After 1000 ms of progress, activeCount is the band of speedThresholds that score
            // falls in, so at least five entries are read. Above the fourth threshold it stays 4.
            // With thresholds {1000, 2000, 3000, 4000, 5000} and score 2500 it is 2.
            if (currentIndex > 1000) {
                if (Config.score <= speedThresholds[0]) activeCount = 0;
                else if (Config.score > speedThresholds[0] && Config.score <= speedThresholds[1]) activeCount = 1;
                else if (Config.score > speedThresholds[1] && Config.score <= speedThresholds[2]) activeCount = 2;
                else if (Config.score > speedThresholds[2] && Config.score <= speedThresholds[3]) activeCount = 3;
                else if (Config.score > speedThresholds[3] && Config.score <= speedThresholds[4]) activeCount = 4;
                else if (Config.score > speedThresholds[4]) activeCount = 4;
            }
            // Each threshold lies inside the bonusReady window that updateGame sets for the same
            // level, 300 above its lower edge. For level 0, 6342 is within 6042 to 6442.
            if (!Config.anyModeActive()) switch (GameState.level) {
                case 0:
                    // Level 1 has no score trigger. bonusPending limits each trigger to one
                    // spawnCenterTile call.
                    if (Config.score > 6342 && !GameState.level0Cleared && !bonusPending) {
                        bonusPending = true;
                        spawnCenterTile(consumeFrame(Display.primaryStyle));
                        break;
                    }
                    break;

                case 2:
                    // Same trigger for level 2 at 5524, guarded by that level's cleared flag.
                    if (Config.score > 5524 && !GameState.level2Cleared && !bonusPending) {
                        bonusPending = true;
                        spawnCenterTile(consumeFrame(Display.primaryStyle));
                        break;
                    }
                    break;

                case 3:
                    // Same trigger for level 3 at 3242.
                    if (Config.score > 3242 && !GameState.level3Cleared && !bonusPending) {
                        bonusPending = true;
                        spawnCenterTile(consumeFrame(Display.primaryStyle));
                        break;
                    }
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Advances the game by delta ms. It returns 4 when a new best score is stored on failure, 6
     * after a restart from an end screen, 1 for key action 9, and 3 from some dialog results. It
     * returns -1 while an exit, finish or end screen is in progress, and 0 otherwise.
     */
    public final int updateGame(int delta) {
        // Any of these states forces a full redraw; nothing here sets fullRedraw back to false.
        if (gameEnded) AppController.fullRedraw = true;
        else if (busy) AppController.fullRedraw = true;
        else if (finishRequested) AppController.fullRedraw = true;
        else if (failed) AppController.fullRedraw = true;
        else if (exiting) AppController.fullRedraw = true;
        else if (cancelled) AppController.fullRedraw = true;
        else if (mode == 3) AppController.fullRedraw = true;
        else if (dialog != null) AppController.fullRedraw = true;
        // Steps down by 100 through a 3000 cycle: 3000 gives 2900, then 2800, and 0 wraps to 2900.
        timeLimit = (timeLimit + 2900) % 3000;
        // fieldHeight becomes 701 once frameIndex passes 600. Both reset to 0 after 1500, so
        // fieldHeight is 0 for the first 600 ms of each cycle.
        frameIndex += delta;
        if (frameIndex > 600) {
            fieldHeight = 701;
            if (frameIndex > 1500) {
                frameIndex = 0;
                fieldHeight = 0;
            }
        }
        // A one-shot flag; it is cleared before playing so the sound plays once.
        if (GameState.soundQueued) {
            GameState.soundQueued = false;
            GameState.playSound(23);
        }
        frameDelta = delta;
        // HUD offset from the player's on-screen y, which is Difficulty.y in pixels minus scrollY.
        hudOffset = (baseY - ((Difficulty.y >> 8) - scrollY)) / 10;
        // A finish that is allowed marks levels 0, 2 or 3 cleared and flags progress for saving.
        // The best-score check is also made here.
        if (finishRequested && canFinish) {
            switch (GameState.level) {
                case 0:
                    GameState.level0Cleared = true;
                    break;
                case 2:
                    GameState.level2Cleared = true;
                    break;
                case 3:
                    GameState.level3Cleared = true;
                    break;
                default:
                    break;
            }
            GameState.progressDirty = true;
            // isLayoutDirty limits storing the best score to once per run; it is cleared again
            // when a run ends in the busy step below.
            if (failed && bestProgress < score && !isLayoutDirty) {
                isLayoutDirty = true;
                switch (GameState.level) {
                    case 0:
                        GameState.bestScore0 = score;
                        break;
                    case 1:
                        GameState.bestScore1 = score;
                        break;
                    case 2:
                        GameState.bestScore2 = score;
                        break;
                    case 3:
                        GameState.bestScore3 = score;
                        break;
                    default:
                        break;
                }
                bestProgress = score;
                return 4;
            }
        }
        if (failed && bestProgress < score && !isLayoutDirty) {
            isLayoutDirty = true;
            switch (GameState.level) {
                case 0:
                    GameState.bestScore0 = score;
                    break;
                case 1:
                    GameState.bestScore1 = score;
                    break;
                case 2:
                    GameState.bestScore2 = score;
                    break;
                case 3:
                    GameState.bestScore3 = score;
                    break;
                default:
                    break;
            }
            bestProgress = score;
            return 4;
        }
        // Applies a queued command. 0 releases the menu, 1 shows a menu, and 2 shows the
        // level-complete menu; mode then takes the command's value. Command 2 is queued when the
        // level end is reached below.
        if (pendingCommand != -1) {
            switch (pendingCommand) {
                case 0:
                    releaseMenu();
                    break;
                case 1:
                    showMenu(Util.getString(19), 1);
                    break;
                case 2:
                    showMenu("LEVEL COMPLETED", 0);
                    break;
                default:
                    break;
            }
            mode = pendingCommand;
            pendingCommand = -1;
            resetInput();
            gameWorld.reset();
            updateState();
            return 0;
        }
        if (pendingRefresh) {
            updateState();
            pendingRefresh = false;
        }
        // Once the screen time has reached 600 ms, a pressed button's animation plays to the end.
        // Then an exit simply closes, while a cancel asks GameState to quit.
        if ((exiting || cancelled) && screenTime == 600) {
            if (!buttonPressed) return -1;
            buttonSprites[1].update(delta);
            if (buttonSprites[1].isFinished()) {
                buttonSprites[1].setFrame(0);
                buttonPressed = false;
                if (exiting) {
                    exiting = false;
                } else if (cancelled) {
                    GameState.quitRequested = true;
                    cancelled = false;
                }
                screenTime = 0;
            }
            return -1;
        }
        // A key press is handled once, since its value is copied before resetInput. Action 1 steps
        // through the end screens, and its restart paths rebuild the level and return 6. During a
        // finish, action 1 sets busy, which the next simulated tick turns into the end of the run.
        if (keyAction != -1) {
            int action = keyAction;
            resetInput();
            if (failed && alarmShown) {
                if (action == 1) {
                    screenTime = 0;
                    if (GameState.music != null) GameState.music.position = 0;
                    failed = false;
                }
            } else if (failed) {
                if (action == 1) {
                    screenTime = 0;
                    if (GameState.music != null) GameState.music.position = 0;
                    gameEnded = false;
                    resetLevel2();
                    capBullets = true;
                    return 6;
                }
            } else if (alarmShown && gameEnded) {
                if (action == 1) {
                    screenTime = 0;
                    if (GameState.music != null) GameState.music.position = 0;
                    alarmShown = false;
                    isSkipping = true;
                }
            } else if (isSkipping && gameEnded && action == 1) {
                screenTime = 0;
                if (GameState.music != null) GameState.music.position = 0;
                isSkipping = false;
                gameEnded = false;
                resetLevel2();
                capBullets = true;
                return 6;
            }
            if (finishRequested && action == 1) {
                screenTime = 0;
                finishRequested = false;
                busy = true;
                return -1;
            }
            if (action == 9) {
                return 1;
            }
        }
        // Simulation needs at least 16 ms gathered. The step is capped at 0x14D (333) ms, so a
        // long stall becomes a single 333 ms step. Two calls with delta 10 give 0 and then a step
        // of 20.
        tickAccum += delta;
        if (tickAccum < 16) return 0;

        int elapsed = tickAccum;
        if (elapsed > 0x14D) elapsed = 0x14D;

        tickAccum = 0;
        if (dialog == null) {
            if (mode == 3) return -1;
            if (exiting || cancelled) return -1;
            // Ends the run that the finish started. It marks the level played, copies six flags
            // into GameState and formats the scores as strings. It sets failed, so later ticks
            // take the failed key handling and the best-score check.
            if (busy) {
                busy = false;
                gameEnded = true;
                finishRequested = false;
                isLayoutDirty = false;
                GameState.playSound(23);
                switch (GameState.level) {
                    case 0:
                        if (!GameState.level0Played) GameState.level0Played = true;
                        break;
                    case 1:
                        if (!GameState.level1Played) GameState.level1Played = true;
                        break;
                    case 2:
                        if (!GameState.level2Played) GameState.level2Played = true;
                        break;
                    case 3:
                        if (!GameState.level3Played) GameState.level3Played = true;
                        break;
                    default:
                        break;
                }
                GameState.splash = isSplash;
                GameState.intro = isIntro;
                GameState.credits = isCredits;
                GameState.bossActive = isBossActive;
                GameState.pausedAlt = isPausedAlt;
                GameState.firstRun = isFirstRun;
                resourceKeyA = new StringBuffer().append("").append(score).toString();
                new StringBuffer().append("").append(lastScore).toString();
                altSubtitle = new StringBuffer().append("").append(bestProgress).toString();
                failed = true;
            }
            // While an end screen is shown, only the menu advances.
            if ((alarmShown || isSkipping) && gameEnded) {
                GameState.menu.update(elapsed);
                return -1;
            }
            // Five spawn timers in ms. All are zeroed while any combo mode is active, so spawns
            // count only time spent without one.
            chainA += elapsed;
            chainB += elapsed;
            chainC += elapsed;
            chainD += elapsed;
            chainE += elapsed;
            boolean hasComboMode = alertActive || capHazards || capAliens || autoFire || capPickups || canContinue || bonusLocked;
            if (hasComboMode) {
                chainE = 0;
                chainD = 0;
                chainC = 0;
                chainB = 0;
                chainA = 0;
            }
            checkWaves();
            boolean brutalMode = GameState.level == 2 && !capPickups && !capBonus && !canContinue;
            // Level 2 spawns kind 8 each time chainD passes 40000 ms.
            if (brutalMode && chainD > 40000) {
                chainD = 0;
                spawnActor(8);
            }
            bonusWarning = false;
            // Level 2: bonusWarning is raised between 27000 and 29800 ms, and kind 9 spawns after
            // 30000. bonusWarning was cleared just above, so it holds only inside these windows.
            if (GameState.level == 2 && !capPickups && !capBonus && !canContinue) {
                if (chainE > 27000 && chainE < 29800) bonusWarning = true;
                if (chainE > 30000) {
                    chainE = 0;
                    spawnActor(9);
                }
            }
            // On level 3, chainC gives kind 7 after 40000 ms, but only when no power-up is active;
            // otherwise chainC keeps growing. chainB's threshold depends on cooldown, and guardB
            // lets it run only for cooldown 30 to 50. For example, cooldown 40 uses 20000, warns
            // between 17000 and 19800 and spawns kind 3 above 20000.
            if (GameState.level == 3) {
                int threshold = 0;
                boolean guard = bossActive2 || canContinue || capBonus || capPickups || cooldown < 70;
                if (!guard) {
                    if (chainC > 37000 && chainC < 39800) bonusWarning = true;
                    if (chainC > 40000 && Difficulty.activePowerUp() == 0) {
                        chainC = 0;
                        spawnActor(7);
                    }
                }
                if (cooldown >= 70) chainB = 0;
                if (cooldown <= 70 && cooldown >= 50) threshold = 30000;
                else if (cooldown < 50 && cooldown >= 30) threshold = 20000;
                boolean guardB = bossActive2 || canContinue || capBonus || capPickups || cooldown > 50 || cooldown < 30;
                if (!guardB) {
                    if (chainB > threshold - 3000 && chainB < threshold - 200) bonusWarning = true;
                    if (chainB > threshold) {
                        chainB = 0;
                        spawnActor(3);
                    }
                }
            }
            // Level 0 spawns kind 2 every 20000 ms unless capBonus is set.
            boolean guardA = capBonus || chainA <= 20000 || GameState.level != 0;
            if (!guardA) {
                chainA = 0;
                spawnActor(2);
            }
            updateElements(elapsed);
            // Each window is 400 wide around that level's score trigger. Any active mode then
            // forces bonusReady true, and doubleScore overrides that to false.
            switch (GameState.level) {
                case 0:
                    if (score > 6042 && score < 6442 && !GameState.level0Cleared) bonusReady = true;
                    break;
                case 2:
                    if (score > 5224 && score < 5624 && !GameState.level2Cleared) bonusReady = true;
                    break;
                case 3:
                    if (score > 2942 && score < 3342 && !GameState.level3Cleared) bonusReady = true;
                    break;
                default:
                    break;
            }
            if (anyModeActive()) bonusReady = true;
            if (doubleScore) bonusReady = false;
            updateEffects(elapsed);
            updateEnemies(elapsed);
            if (GameState.level != 1) isLoaded = false;
            gameWorld.update(elapsed);
            if (!collisionsDisabled) {
                // currentIndex counts simulated ms of play. After 2000 ms, once scrollY is within
                // one screen height of the top, command 2 is queued for the start of a later tick.
                if (!exiting && !exiting && mode != 3) currentIndex += elapsed;
                boolean reached = currentIndex > 2000 && scrollY <= screenHeight;
                if (reached) pendingCommand = 2;
            }
            // bossActive2 cancels the boss state at once. Otherwise, after 3000 ms of bossTimer,
            // cooldown is restored from savedCooldown.
            if (bossActive2) bossActive = false;
            if (bossActive) {
                bossTimer += elapsed;
                if (bossTimer > 3000) {
                    cooldown = savedCooldown;
                    bossActive = false;
                }
            }
            if (coinSprite != null) coinSprite.update(elapsed);
            if (GameState.level == 2 && bossSprite != null) bossSprite.update(elapsed);
            for (int i = 0; i < effectCount; i++) effectSprites[i].update(elapsed);
            for (int i = 0; i < backgroundLayers.length; i++) backgroundLayers[i].update(elapsed);
            if (GameState.level == 1) cursorSprite2.update(elapsed);
            // highScoreBeaten, which drives the shake, lasts about 1000 ms and only after 5000 ms
            // of play; otherwise it is cleared at once.
            if (highScoreBeaten && currentIndex > 5000) {
                flashTimer2 += elapsed;
                if (flashTimer2 > 1000) {
                    flashTimer2 = 0;
                    highScoreBeaten = false;
                }
            } else {
                highScoreBeaten = false;
                flashTimer2 = 0;
            }
            // Runs after the world update, so the camera follows this tick's Difficulty.y.
            updatePlayerPosition();
        } else {
            // Dialog path. screenTime climbs to 0x258 (600) ms, and flag bit 16 skips the wait.
            // updateState runs once, on the tick that first reaches 600. A result whose first
            // entry is 0 either returns 3 or, in mode 1 with second entry 2, queues the menu
            // release.
            int oldTime = screenTime;
            screenTime += elapsed;
            if ((flags & 16) != 0) screenTime = 0x258;
            if (screenTime >= 0x258) {
                screenTime = 0x258;
                if (oldTime < 0x258) updateState();
                int[] result;
                if ((result = dialog.update(elapsed)) != null && result[0] == 0) {
                    if (mode == 1) {
                        if (result[1] != 2) return 3;
                        GameState.playSound(23);
                        pendingCommand = 0;
                    }
                    if (mode == 2 && result[1] == 1) return 3;
                }
            }
        }
        // A latch: the first time score passes bestProgress, the record is noted. If the level had
        // been played before, the achievement blink is also started with its counters reset.
        if (score > bestProgress && !endOfLevelReached) {
            endOfLevelReached = true;
            consumeFrame(Display.primaryStyle);
            recordBroken = true;
            switch (GameState.level) {
                case 0:
                    if (GameState.level0Played) {
                        blinking = true;
                        achievementTimer = 0;
                        achievementPending = true;
                    }
                    break;
                case 1:
                    if (GameState.level1Played) {
                        blinking = true;
                        achievementTimer = 0;
                        achievementPending = true;
                    }
                    break;
                case 2:
                    if (GameState.level2Played) {
                        blinking = true;
                        achievementTimer = 0;
                        achievementPending = true;
                    }
                    break;
                case 3:
                    if (GameState.level3Played) {
                        blinking = true;
                        achievementTimer = 0;
                        achievementPending = true;
                    }
                    break;
                default:
                    break;
            }
            achievementStepB = 0;
            achievementStepA = 0;
        }
        return 0;
    }

    /**
     * Bit flags; only bit 16 is read here, and it skips the dialog's opening delay.
     */
    private int flags;
    /**
     * The last key action; -1 means none is waiting.
     */
    public int keyAction = -1;
    /**
     * Set from the applied command. Value 3 stops gameplay ticks, and 1 and 2 select how dialog
     * results are read.
     */
    public int mode;
    /**
     * Queued command 0, 1 or 2, applied at the start of the next updateGame; -1 means none.
     */
    private int pendingCommand;
    /**
     * Ms gathered toward the next simulation step of at least 16 ms.
     */
    private int tickAccum;
    public static boolean collisionsDisabled;
    public static boolean cheatMode;
    public static boolean busy;
    public static boolean finishRequested;
    public static boolean gameEnded;
    public static boolean failed;
    public static boolean alarmShown;
    public static boolean capBullets;
    public static boolean isSkipping;
    public static boolean boostActive;
    public static boolean autoFire;
    public static boolean bonusLocked;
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
    public static int gameSpeed;
    public static boolean isPaused;
    public static int bonusGainY;
    private Dialog dialog;
    /**
     * Ms since a dialog or end screen began, capped at 600.
     */
    private int screenTime;
    private boolean pendingRefresh;
    /**
     * Actors spawned during play are added here; it is emptied on reset.
     */
    private static Vector activeSprites = new Vector();
    private static Vector actors = new Vector();
    private static Vector groupB = new Vector();
    public int scrollY;
    private int boardWidth;
    public static int bestScore;
    public static int screenWidth;
    public static int screenHeight;
    public int flashTimer;
    private static int activeCount;
    private TextFont font;
    private String levelName;
    private int bestProgress;
    private String[] menuItems;
    private Sprite bannerSprite;
    private Sprite[] buttonSprites = new Sprite[2];
    private boolean buttonPressed;
    static Difficulty gameWorld;
    private static String labelTexts;
    private static boolean isSplash;
    private static boolean isIntro;
    private static boolean isCredits;
    private static boolean isBossActive;
    private static boolean isPausedAlt;
    private static boolean isFirstRun;
    private static int hudOffset;
    private Sprite[] effectSprites = new Sprite[4];
    public static int count;
    public static int totalWidth;
    private Sprite cursorSprite2;
    /**
     * How many of the four effect sprites are animated each tick.
     */
    private int effectCount = 2;
    private Sprite[] backgroundLayers = new Sprite[3];
    private Sprite coinSprite = null;
    private Sprite bossSprite = null;
    private Frame2[] gateTiles = new Frame2[3];
    private Frame2[] jumpFrames = new Frame2[3];
    private Frame2[] attackFrames = new Frame2[3];
    private Frame2[] animFrames = new Frame2[3];
    private Frame2[] enemies = new Frame2[3];
    /**
     * Frames for the kind-43 actor spawned every 1000 points.
     */
    private Frame2[] altFrames = new Frame2[2];
    private static int initialX;
    public static int cursorX;
    private static int initialY;
    public static int baseOffset;
    private int bossTimer;
    private boolean bossActive;
    public static int comboCount2;
    private static boolean bonusReady;
    public static int lastScore;
    public int flashTimer2 = 0;
    /**
     * Pixels between the player's y and the top of the view, moved by the camera rules.
     */
    private static int cameraDrift;
    /**
     * Counter for the one-in-four shake; starting at 2 makes the first call shift by +5.
     */
    private int maxDepth = 2;
    private boolean isScrolling = true;
    private boolean isFocused = true;
    public boolean highScoreBeaten;
    public static int cameraX;
    /**
     * Progress score: scroll distance in tenths plus scoreNow.
     */
    private static int score;
    private static boolean endOfLevelReached;
    private static boolean isLayoutDirty;
    private boolean blinking;
    private static int achievementStepB = 0;
    private static int achievementStepA = 0;
    /**
     * Ascending score bands for activeCount; five entries are read.
     */
    private int[] speedThresholds;
    public static int fadeLevel = 0;
    public static boolean canFinish;
    public static int lastScore2;
    public static int scoreNow;
    /**
     * Score at which the 1000-point spawn count last restarted.
     */
    private static int delayTimer;
    private boolean bonusPending;
    /**
     * Ms of play since reset. It gates activeCount after 1000, the level end after 2000 and the
     * shake after 5000.
     */
    public static int currentIndex = 0;
    public static int frameDelta;
    private int chainA = 0;
    private int chainB = 0;
    private int chainC = 0;
    private int chainD = 0;
    private int chainE = 0;
    private static boolean bonusWarning;
    private int frameIndex;
    /**
     * Cycles down through 2900 to 0 in steps of 100, one step per call.
     */
    private int timeLimit = 3000;
    /**
     * 701 or 0, driven by the frameIndex cycle.
     */
    private int fieldHeight = 701;
    private int baseY;
    /**
     * Set to 100 on reset. On level 3, values from 30 to 70 pick the chainB spawn interval.
     */
    public static int cooldown;
    private static int savedCooldown;
    public static boolean bossActive2;
    private boolean achievementPending;
    private int achievementTimer;
    public static boolean isLoaded;
    private boolean recordBroken;
    private String resourceKeyA;
    private String altSubtitle;
    private boolean exiting;
    private boolean cancelled;
}
