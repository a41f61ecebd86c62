/*
 * Config keeps game-wide flags and counters in static fields and manages the actors of the
 * scrolling scene. Each tick, updateElements walks the shared actor list: it culls hidden actors,
 * applies the active power-up modes (pair conversion, pickup tracking, alert and sweep), updates
 * and draws visible actors, starts the type-33 bonus entry effect and drops actors that have
 * scrolled past the bottom. checkWaves compares cameraY with the colorTable thresholds and queues
 * a wave id. spawnNextItem then uses up that queued wave before it falls back to a bonus from
 * Display.bonusPattern and bonusOrder or a tile from Display.spawnOrder. The once-only wave flags
 * are static and resetLevel does not clear them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Config {
  public int state;
  public static boolean paused;
  public static boolean gameOver;
  public static boolean levelComplete;
  public static boolean soundEnabled;
  public static boolean waveTriggered;
  public static boolean vibrationEnabled;
  public static boolean tutorialShown;
  public static boolean fireReady;
  public static boolean sweepActive;
  public static boolean convertingToPairs;
  public static boolean bossDefeated;
  public static boolean flyerCatchActive;
  public static boolean alertActive;
  public static boolean magnetActive;
  public static boolean trackPickups;
  public static boolean cheatEnabled;
  public static int bonusTimer;
  public static boolean slowMotion;
  public static int bagDepth;
  private MainScreen screen;
  /**
   * Shared by every instance: updateElements, killOtherFlyers and spawnNextItem all read or add to
   * this one list of Actor objects.
   */
  private static Vector activeSprites = new Vector<>();
  private static Vector spareElements = new Vector<>();
  /**
   * Receives the DrawItem entries queued by the bonus entry effect and by the HUD power-up
   * conversion.
   */
  private static Vector effects = new Vector<>();
  public int scrollY;
  public static int largeBagHorizontalSpacing;
  public static int screenWidth;
  public static int screenHeight;
  /**
   * Compared with 4 in updateElements: off-screen culling only runs while this is below 4.
   */
  private static int currLevelEnemyCount;
  private String hintText;
  private String levelName;
  private String[] menuItems;
  static Difficulty gameWorld;
  private static String labelTexts;
  private int barX;
  private int barY;
  private static boolean isSplash;
  private static boolean isIntro;
  private static boolean isBossActive;
  private static boolean isFinalBossActive;
  private static boolean isPausedAlt;
  private static boolean isFirstRun;
  private int spawnY;
  private static int pendingX;
  private static int pendingY;
  private static int pendingType;
  private Frame2 auraFrame;
  private Frame2[] jumpFrames = new Frame2[3];
  private Frame2[] enemyFrames = new Frame2[3];
  private Frame2 bannerTile;
  private Frame2[] chatTiles = new Frame2[2];
  private Frame2[] menuTiles = new Frame2[2];
  private Frame2[] buttonTiles = new Frame2[2];
  private Frame2[] bagFrames = new Frame2[2];
  private Frame2 entryFrame;
  /**
   * Indexed by bonus id 0 to 5, where a value of 1 marks that bonus as enabled for the selection
   * loop in spawnNextItem.
   */
  private int[] activeBonuses = new int[6];
  private int retryCount;
  private boolean bossActive;
  private static boolean bonusReady;
  private Sprite frameSprite;
  static boolean hudPowerUpConverted;
  private boolean waveQueued;
  /**
   * The value -1 means no wave is queued; checkWaves sets it, and spawnNextItem uses it up and
   * puts it back to -1.
   */
  private int queuedWave = -1;
  /**
   * Cursors into Display.spawnOrder and Display.bonusOrder; they start at -1 so the first
   * increment gives index 0.
   */
  private int prevCol = -1;
  private int prevIndex = -1;
  private int patternTick;
  private int activeBonusCount = 0;
  /**
   * Holds the bonusOrder position picked last time, so the selection loop can step past it once.
   */
  private int lastBonusIndex = -1;
  /**
   * Compared against the threshold column of colorTable in checkWaves.
   */
  private static int cameraY;
  // each row: wave id, threshold compared against cameraY
  private int[][] colorTable;
  private Graphics graphics;
  /**
   * A type-33 actor fires its bonus entry once its screen y passes this row.
   */
  public static int bonusTriggerY;
  public static int cooldown;
  public static boolean introDone;
  /**
   * Keeps the cooldown value that was replaced when the bonus entry forced cooldown to 20.
   */
  private static int savedCooldown;
  public static boolean bonusLocked;

  private void updateElements(int delta) {
    if(introDone) {
      return;
    }

    // The list is refilled before the walk, so a pass that starts with fewer than 4 actors calls
    // spawnWave first.
    if(activeSprites.size() < 4) {
      spawnWave();
    }

    boolean flyerFound = false;

    for(int index = 0; index < activeSprites.size(); ++index) {
      Actor actor = (Actor)activeSprites.elementAt(index);
      // Culling skips kinds 3, 14 and 7 and types 40 and 41, so those are never dropped by this
      // test.
      if(currLevelEnemyCount < 4 && actor.kind != 3 && actor.kind != 14 && actor.kind != 7 && actor.type != 40 && actor.type != 41) {
        boolean hidden = false;
        int actorX = actor.x;
        int actorY = actor.y;
        int actorOffsetX = actor.offsetX;
        int actorOffsetY = actor.offsetY;
        int actorWidth = actor.width;
        int actorHeight = actor.height;
        // World y becomes screen y by subtracting scrollY; for example y 500 with scrollY 420
        // gives 80.
        int actorScreenY = actorY - scrollY;

        // an actor is dropped when a kind-3 actor above it and the actor itself are both off screen
        for(int other = 0; other < activeSprites.size(); ++other) {
          Actor blocker = (Actor)activeSprites.elementAt(other);
          if(blocker != null && blocker.kind == 3) {
            int blockerScreenY = blocker.y - scrollY;
            // The visible band reaches up one object height above the screen top, so with height
            // 20 it runs from -20 to screenHeight, and an object partly above the top still counts
            // as on screen.
            if(blockerScreenY < actorScreenY && !overlaps(0, -blocker.height, screenWidth, screenHeight + blocker.height, blocker.x + blocker.offsetX, blockerScreenY + blocker.offsetY, blocker.width, blocker.height)
                && !overlaps(0, -actorHeight, screenWidth, screenHeight + actorHeight, actorX + actorOffsetX, actorScreenY + actorOffsetY, actorWidth, actorHeight)) {
              hidden = true;
              break;
            }
          }
        }

        if(hidden) {
          removeActor(actor);
        }
      }

      // Type-43 actors are removed on every pass while any mode is active.
      if(anyModeActive() && actor.type == 43) {
        removeActor(actor);
      }

      if(actor != null && actor.kind == 14) {
        flyerFound = true;
      }

      // A type-52 actor clears a band around itself from three widths above to two widths below;
      // with y 300 and width 10 that covers y values strictly between 270 and 320, and kinds 3 and
      // 7 are left alone.
      if(actor.type == 52) {
        int top = actor.y - actor.width * 3;
        int bottom = actor.y + (actor.width << 1);

        for(int other = 0; other < activeSprites.size(); ++other) {
          Actor near = (Actor)activeSprites.elementAt(other);
          if(near != null && near != actor && near.kind != 3 && near.kind != 7 && near.y > top && near.y < bottom) {
            removeActor(near);
          }
        }
      }

      if(actor != null) {
        int left;
        if(actor.kind == 2) {
          // Kind-2 actors keep x in fixed point with 8 fractional bits, so 2560 becomes pixel 10.
          left = actor.x >> 8;
        } else {
          left = actor.x;
        }

        int top = actor.y;
        int offsetX = actor.offsetX;
        int offsetY = actor.offsetY;
        int width = actor.width;
        int height = actor.height;
        int screenY = top - scrollY;
        // While trackPickups or sweepActive is set, kind-14 pickups are removed as soon as they
        // leave the visible band.
        if((trackPickups || sweepActive) && actor.kind == 14 && !overlaps(0, -height, screenWidth, screenHeight + height, left + offsetX, screenY + offsetY, width, height)) {
          removeActor(actor);
        }

        // A kind-7 actor with fastUpdate is updated here and gets a second update below if it is
        // visible.
        if(actor.kind == 7 && actor.fastUpdate) {
          actor.update(delta);
        }

        if(overlaps(0, -height, screenWidth, screenHeight + height, left + offsetX, screenY + offsetY, width, height)) {
          if(cheatEnabled && !actor.warned && Difficulty.getMode() == 0) {
            // The distance starts at screenHeight, so if distanceBetween throws, the half-screen
            // test below fails for any positive height.
            int distance = screenHeight;

            try {
              distance = distanceBetween(Difficulty.playerX >> 8, Difficulty.playerY >> 8, actor.x, actor.y);
            } catch (Exception ignored) {
            }

            // The warned flag makes spawnActor(4) fire at most once per actor, the first time it
            // comes within half a screen height of the player.
            if(distance <= screenHeight / 2) {
              actor.warned = true;
              spawnActor(4);
            }
          }

          // A type-14 flyer caught below the top eighth of the screen leaves its type and screen
          // position in the pending fields, then spawnActor(6) runs and the flyer is removed.
          if(flyerCatchActive && actor.kind == 14 && actor.type == 14 && actor.y - scrollY > screenHeight / 8) {
            pendingType = 14;
            pendingX = actor.x;
            pendingY = actor.y - scrollY;
            spawnActor(6);
            removeActor(actor);
          }

          if(convertingToPairs && actor.y - scrollY > screenHeight / 7 && actor.kind != 14 && actor.type != 52 && actor.type != 41 && actor.kind != 7) {
            // Four actors are converted (bagDepth 0 to 3); the next eligible actor is not
            // converted and instead ends the mode, resetting Difficulty.counter and stateFlags.
            if(bagDepth < 4) {
              // Keeps the actor clear of the right margin; with screenWidth 240, spacing 40 and
              // width 20, an x of 210 exceeds 200 and becomes 180.
              if(actor.x > screenWidth - largeBagHorizontalSpacing) {
                actor.x = screenWidth - largeBagHorizontalSpacing - width;
              }

              ++bagDepth;
              // addHelm takes y first and then x.
              addHelm(actor.y, actor.x);
              System.out.println("Element type " + actor.type);
              addActorItem(actor);
              removeActor(actor);
            } else {
              bagDepth = 0;
              Difficulty.counter = 0;
              Difficulty.stateFlags = 63;
              convertingToPairs = false;
              Difficulty.converting = false;
            }
          }

          if(trackPickups || alertActive) {
            int regionX;
            int regionY;
            int regionWidth;
            int regionHeight;
            // Pickup tracking uses a full-width strip at the attack point with the aura frame's
            // height; otherwise the alert region is a third of the screen on the side the player
            // faces, so with width 240 facing right it starts at x 160 and is 80 wide.
            if(trackPickups) {
              regionX = Difficulty.attackX;
              regionY = Difficulty.attackY;
              regionWidth = screenWidth;
              regionHeight = auraFrame.getHeight();
            } else {
              if(Difficulty.facingLeft) {
                regionX = 0;
                regionY = (Difficulty.playerY >> 8) - scrollY;
              } else {
                regionX = screenWidth - screenWidth / 3;
                regionY = (Difficulty.playerY >> 8) - scrollY;
              }

              regionWidth = screenWidth / 3;
              regionHeight = gameWorld.frames[11].getHeight();
            }

            // The actor is tested in screen coordinates, the same space as the region.
            if(overlaps(regionX, regionY, regionWidth, regionHeight, actor.x, actor.y - scrollY, actor.width, actor.height)) {
              // Type-14 actors get onCollected before being added as items; the listed types are
              // never collected and stay in the list.
              if(actor.type == 14) {
                actor.onCollected();
                addActorItem(actor);
                removeActor(actor);
              } else if(actor.type != 6 && actor.type != 7 && actor.type != 48 && actor.type != 50 && actor.type != 51 && actor.type != 30 && actor.type != 31 && actor.type != 29 && actor.type != 35 && actor.type != 41 && actor.type != 52) {
                addActorItem(actor);
                removeActor(actor);
              }
            }
          }

          // The contains check stops an actor that an earlier step already removed on this pass
          // from being collected twice.
          if((sweepActive || fireReady) && actor.y - scrollY > screenHeight / 5 && activeSprites.contains(actor)) {
            if(actor.type == 14) {
              actor.onCollected();
              addActorItem(actor);
              removeActor(actor);
            } else if(actor.type != 6 && actor.type != 7 && actor.type != 48 && actor.type != 50 && actor.type != 51 && actor.type != 30 && actor.type != 31 && actor.type != 29 && actor.type != 35 && actor.type != 41 && actor.type != 52) {
              addActorItem(actor);
              removeActor(actor);
            }
          }

          // An actor is marked entered on its first visible pass, and enteredLate if it first
          // appears below the top sixth of the screen.
          if(!actor.entered && actor.kind != 7 && actor.kind != 14 && actor.type != 44) {
            actor.entered = true;
            if(actor.y - scrollY > screenHeight / 6) {
              actor.enteredLate = true;
            }
          }

          // The actor is drawn only when its update returns 200.
          if(actor.update(delta) == 200) {
            actor.draw(graphics, 0, scrollY);
          }
        }

        // Once the trigger row is crossed, the entry effect is queued at the actor's screen
        // position, the retry count is reset, the cooldown is saved and forced to 20, and the
        // actor is removed.
        if(actor != null && actor.type == 33 && !actor.triggered && !bonusLocked) {
          if(actor.y - scrollY > bonusTriggerY) {
            int spawnX = actor.x;
            int spawnScreenY = actor.y - scrollY;
            new Sprite();
            Sprite sprite = new Sprite(entryFrame);
            DrawItem item = new DrawItem(sprite, spawnX, spawnScreenY, this, 0);
            effects.addElement(item);
            bossActive = true;
            retryCount = 0;
            if(!anyModeActive()) {
              actor.deactivate();
            }

            savedCooldown = cooldown;
            cooldown = 20;
            removeActor(actor);
          }
        } else if(actor != null) {
          // Kind-7 actors other than type 53 stay until they are two screen heights below the
          // scroll (640 when screenHeight is 320); all others, including kind-7 type 53, go after
          // one screen height.
          if(actor.kind == 7 && actor.type != 53) {
            if(actor.y - scrollY > screenHeight << 1) {
              removeActor(actor);
            }
          } else if(actor.y - scrollY > screenHeight) {
            removeActor(actor);
          }
        }
      }
    }

    // bonusReady reports whether any kind-14 actor was seen on this pass.
    bonusReady = flyerFound;
  }

  /**
   * Clears every actor, sets the spawn position one screen height above the scroll, and then calls
   * spawnWave twice.
   */
  public final void resetLevel() {
    activeSprites.removeAllElements();
    spawnY = scrollY - screenHeight;
    for(int count = 0; count < 2; ++count) {
      spawnWave();
    }
  }

  public final void convertHudScrollToPowerupImmediately() {
    System.out.println("convertHudScrollToPowerUp");
    hudPowerUpConverted = true;
    // Queues a DrawItem in mode 4 that uses frameSprite at the HUD bar position.
    DrawItem item = new DrawItem(frameSprite, barX, barY, this, 4);
    effects.addElement(item);
  }

  /**
   * Places one new item at the current scroll position.
   */
  private void spawnNextItem() {
    int startY = this.scrollY;
    // A queued wave takes priority and uses up this turn; wave ids other than the six listed are
    // dropped without spawning anything.
    if(waveQueued) {
      waveQueued = false;
      switch(queuedWave) {
        case 29:
          spawnBridge(startY);
          break;
        case 31:
          spawnBarrel(startY);
          break;
        case 48:
          spawnBadge(startY);
          break;
        case 49:
          spawnFloor(startY);
          break;
        case 50:
          spawnCheck(startY);
          break;
        case 51:
          spawnPot(startY);
          break;
        default:
          break;
      }

      queuedWave = -1;
      return;
    }

    // Sets the pending action while flyer catch is active, and selection carries on as normal.
    if(flyerCatchActive) {
      Difficulty.pendingAction = 7001;
    }

    // The pattern cursor wraps, and a nonzero entry in bonusPattern makes this turn a bonus slot.
    ++patternTick;
    if(patternTick >= Display.bonusPattern.length) {
      patternTick = 0;
    }

    if(Display.bonusPattern[patternTick] != 0) {
      ++prevIndex;
      if(prevIndex >= Display.bonusOrder.length) {
        prevIndex = 0;
      }

      // With no enabled bonuses, or on a zero pattern entry, control falls through to the ordinary
      // tile spawn.
      if(activeBonusCount != 0) {
        boolean found = false;

        // advance to the next bonus that is currently enabled
        do {
          for(int bonus = 0; bonus < 6; ++bonus) {
            if(Display.bonusOrder[prevIndex] == bonus && activeBonuses[bonus] == 1) {
              found = true;
              break;
            }
          }

          if(!found) {
            ++prevIndex;
            if(prevIndex >= Display.bonusOrder.length) {
              prevIndex = 0;
            }

            if(Display.bonusOrder[prevIndex] == lastBonusIndex) {
              ++prevIndex;
              if(prevIndex >= Display.bonusOrder.length) {
                prevIndex = 0;
              }
            }
          }
        } while(!found);

        lastBonusIndex = prevIndex;
        // Bonus ids 0 to 5 map to the same six spawners as wave ids 29, 31, 48, 49, 50 and 51.
        switch(Display.bonusOrder[prevIndex]) {
          case 0:
            spawnBridge(startY);
            return;
          case 1:
            spawnBarrel(startY);
            return;
          case 2:
            spawnBadge(startY);
            return;
          case 3:
            spawnFloor(startY);
            return;
          case 4:
            spawnCheck(startY);
            return;
          case 5:
            spawnPot(startY);
            break;
          default:
            break;
        }
        return;
      }
    }

    // Each tile case builds a Sprite, measures frame 0, creates an Actor of a fixed type and
    // centres it, so screenWidth 240 and width 40 give x 100.
    ++prevCol;
    if(prevCol >= Display.spawnOrder.length) {
      prevCol = 0;
    }

    Sprite sprite;
    Actor spawn;
    int width;
    int height;
    switch(Display.spawnOrder[prevCol]) {
      case 1:
        sprite = new Sprite(chatTiles);
        width = sprite.getFrame(0).width;
        height = sprite.getFrame(0).height;
        spawn = new Actor(30, sprite, width, height, this);
        activeSprites.addElement(spawn);
        spawn.setX((screenWidth - width) / 2);
        spawn.y = startY;
        return;
      case 2:
        sprite = new Sprite(bannerTile);
        width = sprite.getFrame(0).width;
        height = sprite.getFrame(0).height;
        spawn = new Actor(6, sprite, width, height, this);
        activeSprites.addElement(spawn);
        spawn.setX((screenWidth - width) / 2);
        spawn.y = startY;
        return;
      case 3:
        sprite = new Sprite(buttonTiles);
        width = sprite.getFrame(0).width;
        height = sprite.getFrame(0).height;
        spawn = new Actor(42, sprite, width, height, this);
        activeSprites.addElement(spawn);
        spawn.setX((screenWidth - width) / 2);
        spawn.y = startY;
        return;
      case 4:
        new Sprite();
        sprite = new Sprite(bagFrames);
        width = sprite.getFrame(0).width;
        height = sprite.getFrame(0).height;
        randomBetween(3, 100);
        spawn = new Actor(35, sprite, width, height, this);
        spawn.setX((screenWidth - width) / 2);
        activeSprites.addElement(spawn);
        spawn.y = startY;
        return;
      case 5:
        sprite = new Sprite(menuTiles);
        width = sprite.getFrame(0).width;
        height = sprite.getFrame(0).height;
        spawn = new Actor(38, sprite, width, height, this);
        activeSprites.addElement(spawn);
        spawn.setX((screenWidth - width) / 2);
        spawn.y = startY;
        break;
      default:
        break;
    }
  }

  /**
   * Removes every kind-14 flyer except keep.
   */
  public final void killOtherFlyers(Actor keep) {
    for(int index = 0; index < activeSprites.size(); ++index) {
      Actor other = (Actor)activeSprites.elementAt(index);
      if(other != null && other != keep && other.kind == 14) {
        removeActor(other);
      }
    }
  }

  /**
   * Skipped while any mode is active. Every row whose threshold cameraY has reached is checked,
   * and each wave id fires only once because of its static flag, setting the message index and
   * calling spawnActor(11).
   */
  private void checkWaves() {
    if(anyModeActive()) {
      return;
    }

    for(int row = 0; row < colorTable.length; ++row) {
      if(cameraY >= colorTable[row][1]) {
        switch(colorTable[row][0]) {
          case 29:
            if(!isSplash) {
              spawnActor(11);
              isSplash = true;
              waveTriggered = true;
              queuedWave = 29;
              waveQueued = true;
              GameState.messageBox.messageIndex = 1;
            }
            break;
          case 31:
            if(!isIntro) {
              spawnActor(11);
              waveTriggered = true;
              isIntro = true;
              queuedWave = 31;
              waveQueued = true;
              GameState.messageBox.messageIndex = 2;
            }
            break;
          case 48:
            // Waves 48 and 49 also need all four goals met.
            if(GameState.firstGoalMet && GameState.secondGoalMet && GameState.thirdGoalMet && GameState.fourthGoalMet && !isBossActive) {
              spawnActor(11);
              waveTriggered = true;
              isBossActive = true;
              queuedWave = 48;
              waveQueued = true;
              GameState.messageBox.messageIndex = 5;
            }
            break;
          case 49:
            if(GameState.firstGoalMet && GameState.secondGoalMet && GameState.thirdGoalMet && GameState.fourthGoalMet && !isFinalBossActive) {
              spawnActor(11);
              waveTriggered = true;
              isFinalBossActive = true;
              queuedWave = 49;
              waveQueued = true;
              GameState.messageBox.messageIndex = 6;
            }
            break;
          case 50:
            if(!isPausedAlt) {
              spawnActor(11);
              waveTriggered = true;
              isPausedAlt = true;
              queuedWave = 50;
              waveQueued = true;
              GameState.messageBox.messageIndex = 4;
            }
            break;
          case 51:
            if(!isFirstRun) {
              spawnActor(11);
              waveTriggered = true;
              isFirstRun = true;
              queuedWave = 51;
              waveQueued = true;
              GameState.messageBox.messageIndex = 3;
            }
            break;
          default:
            break;
        }
      }
    }
  }
}
