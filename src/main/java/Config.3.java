/*
 * Creates, places and removes the game's objects, and keeps them in three static vectors shared by
 * every instance: Actor objects in activeSprites, Actor2 enemies in actors, and DrawItem effects
 * in effects. Each spawn method builds Sprites from the Frame2 arrays held in instance fields, so
 * those arrays need frames before any spawn call. It then reads the size from the first frame and
 * places the object against screenWidth, screenHeight and a horizontal inset held in bestScore.
 * The removeActor overloads and removeDrawItem take objects back out, and the Actor2 removal also
 * resets a per-type chain counter. scrollY converts between world and screen y when effects and
 * gems are created.
 */
import java.util.Vector;

// Игровая логика: создание и удаление игровых объектов, врагов и эффектов.
public final class Config {

	public int mode;

	public static boolean collisionsDisabled;
	public static boolean inputEnabled;
	public static boolean busy;
	public static boolean cheatMode;
	public static boolean alarmShown;
	public static boolean frozen;
	public static boolean stateFlag;
	public static boolean auxFlag;
	/**
	 * Actors from spawnForType, addGem and the single-object spawners; static, so all Config
	 * instances share one list.
	 */
	private static Vector activeSprites = new Vector<>();
	/**
	 * Actor2 enemies added by spawnActor and removed by removeActor(Actor2).
	 */
	private static Vector actors = new Vector<>();
	/**
	 * DrawItem effects added by the add*Item methods and addDrawItem, removed by removeDrawItem.
	 */
	private static Vector effects = new Vector<>();
	/**
	 * frameCount, frameTicks, pieceRight and bossTimer are passed as they are into the gem Actor
	 * built by addGem.
	 */
	private int frameCount;
	private int frameTicks;
	private int pieceRight;
	private int bossTimer;
	/**
	 * Subtracted from an Actor's y when a DrawItem is made for it and added when a gem is placed,
	 * so it is the offset between world and screen y.
	 */
	public int scrollY;
	/**
	 * Used by the placement code as the horizontal inset from either screen edge.
	 */
	public static int bestScore;
	static Difficulty gameWorld;
	/**
	 * difficulty and pendingY hold the x and y of a pending type-6 pickup; spawnActor resets both
	 * to 0 after each type-6 call.
	 */
	private static int difficulty;
	private static int pendingY;
	/**
	 * A type-6 pickup is only built while this equals 14.
	 */
	private static int colorIndex;
	private Frame2 centerTile;

	/**
	 * Half of this, rounded down, is added to currentY for chest and drone spawns.
	 */
	private static int spawnCount;
	/**
	 * bonusCollected and bonusTotal shift edge placements in spawnForType and addGem.
	 */
	public static int bonusCollected;
	public static int bonusTotal;
	private int animFrame;
	/**
	 * Three layers per level: slot 0 plus two layers whose y is stored in horizonY and overlayY.
	 */
	private Sprite[] backgroundLayers = new Sprite[3];
	private int horizonY;
	private int overlayY;
	/**
	 * Chooses the side in spawnForType: 0 places on the left, any other value on the right.
	 */
	private int currentDelay;
	/**
	 * chainB, chainC and chainE are set back to 0 when an enemy of type 3, 7 or 9 is removed.
	 */
	private int chainB = 0;
	private int chainC = 0;
	private int chainE = 0;
	public static int currentY;

	public static boolean isMultiplayer;

	/**
	 * Local copies of the GameState flags, written only by copyStateFlags.
	 */
	private static boolean isSplash;
	private static boolean isIntro;
	private static boolean isPausedAlt;
	private static boolean isBossActive;
	private static boolean isFirstRun;
	private static boolean isCredits;

	// размеры экрана
	public static int screenWidth;
	public static int screenHeight;

	// копирует флаги состояния из GameState
	private static void copyStateFlags() {
	    isSplash = GameState.splashShown;
	    isIntro = GameState.introShown;
	    isPausedAlt = GameState.pausedAlt;
	    isBossActive = GameState.bossActive;
	    isFirstRun = GameState.firstRun;
	    isCredits = GameState.creditsShown;
	}


	/**
	 * Returns the value from before the decrement, like a post-decrement: with animFrame 5 and
	 * amount 2 it returns 5 and leaves 3. There is no lower bound, so the field can go negative.
	 */
	private int consumeFrame(int amount) {
	    int previous = this.animFrame;
	    this.animFrame -= amount;
	    return previous;
	}


	// слои фона загружаются один раз и зависят от уровня
	private void loadBackgroundLayers() {
	    // Only slots 0 and 1 are checked. For a level outside 0 to 3 no case matches, the slots
	    // stay null and the switch runs again on every call.
	    if ((backgroundLayers[0] == null) || (backgroundLayers[1] == null)) {
	        switch (GameState.level) {
	            case 0:
	                backgroundLayers[0] = new Sprite(131118);
	                backgroundLayers[1] = new Sprite(131122);
	                // The layer's bottom edge is aligned with the screen's bottom: for a screen
	                // height of 320 and a layer 80 high, horizonY is 240.
	                horizonY = (Util.screenHeight() - backgroundLayers[1].height());
	                backgroundLayers[2] = new Sprite(131126);
	                overlayY = (Util.screenHeight() - backgroundLayers[2].height());
	                break;

	            case 1:
	                backgroundLayers[0] = new Sprite(131185);
	                backgroundLayers[1] = new Sprite(131189);
	                horizonY = (Util.screenHeight() - backgroundLayers[1].height());
	                backgroundLayers[2] = new Sprite(131186);
	                overlayY = (Util.screenHeight() - backgroundLayers[2].height());
	                break;

	            case 2:
	                backgroundLayers[0] = new Sprite(131206);
	                backgroundLayers[1] = new Sprite(131207);
	                horizonY = (Util.screenHeight() - backgroundLayers[1].height());
	                backgroundLayers[2] = new Sprite(131204);
	                overlayY = (Util.screenHeight() - backgroundLayers[2].height());
	                break;

	            case 3:
	                backgroundLayers[0] = new Sprite(131228);
	                backgroundLayers[1] = new Sprite(131226);
	                horizonY = (Util.screenHeight() - backgroundLayers[1].height());
	                backgroundLayers[2] = new Sprite(131227);
	                overlayY = (Util.screenHeight() - backgroundLayers[2].height());
	                break;
	        }
	    }
	}
	/**
	 * An actor of type 53, the centre tile from spawnCenterTile, stays in the list while canFinish
	 * is false; any other actor is removed at once.
	 */
	public static void removeActor(Actor actor) {
        if (actor.type == 53 && !canFinish) return;
        activeSprites.removeElement(actor);
    }

	private Frame2[] arrowFrames = new Frame2[2];
	private Frame2[] smokeFrames = new Frame2[4];
	private Frame2 floorTile;
	private Frame2 auraFrame;
	private Frame2[] gemFrames = new Frame2[3];
	private Frame2 badgeTile;
	private Frame2[] bridgeFrames = new Frame2[2];
	private Frame2[] barrelFrames = new Frame2[2];
	private Frame2[] ProjectileFrames = new Frame2[2];
	private Frame2[] potFrames = new Frame2[2];

	/**
	 * Builds one Actor of type 5, 17 or 33 at the given y, using the sprite set loaded for the
	 * current level; any other type adds nothing.
	 */
	private void spawnForType(int y, int type){
		int nextActorWidth=0, nextActorHeight=0, bulletWidth=0, bulletHeight=0;
		Sprite[] projectileArray= new Sprite[2];
		Sprite[] leg = new Sprite[2];
		Sprite[] tail = new Sprite[2];
		Sprite[] bullet = new Sprite[2];
		Actor nextActor = null;
		// Sprite sets depend on the level: level 0 fills projectileArray and bullet, levels 1 and 2
		// fill leg, and level 3 fills tail. The width and height come from the first frame of that
		// set and stay 0 for any other level.
		if(GameState.level == 0) {
			projectileArray[0] = new Sprite(ProjectileFrames[0]);
			projectileArray[1] = new Sprite(ProjectileFrames[1]);
			projectileArray[0].setFrameIndex(0);
			projectileArray[1].setFrameIndex(0);
			nextActorWidth = projectileArray[0].frame(0).width;
			nextActorHeight = projectileArray[0].frame(0).height;
			bullet[0] = new Sprite(bulletFrames[0]);
			bullet[1] = new Sprite(bulletFrames[1]);
			bullet[0].setFrameIndex(0);
			bullet[1].setFrameIndex(0);
			bulletWidth = (bullet[0].frame(0))
					.width / 2;
			bulletHeight = (bullet[0].frame(0))
					.height / 2;
		}
		if(GameState.level == 1 || GameState.level == 2) {
			leg[0] = new Sprite(legFrames[0]);
			leg[1] = new Sprite(legFrames[1]);
			leg[0].setFrameIndex(0);
			leg[1].setFrameIndex(0);
			nextActorWidth = leg[0].frame(0).width;
			nextActorHeight = leg[0].frame(0).height;
		}
		if(GameState.level == 3) {
		tail[0] = new Sprite(tailFrames[0]);
		tail[1] = new Sprite(tailFrames[1]);
		tail[0].setFrameIndex(0);
		tail[1].setFrameIndex(0);
		nextActorWidth = tail[0].frame(0).width;
		nextActorHeight = tail[0].frame(0).height;
		}

		switch (type){
			case 5:
				if (GameState.level == 0) {
					nextActor = new Actor(3, 5, projectileArray[0], projectileArray[1], 0, 0, nextActorWidth, nextActorHeight, this, 0, 0);
				}
				// With currentDelay 0 the actor sits at the left inset minus bonusCollected.
				// Otherwise it is right-aligned: screenWidth 240, width 20, bestScore 10 and
				// bonusTotal 4 give x = 214.
				if(currentDelay == 0){
					activeSprites.addElement(nextActor);
					nextActor.setX(bestScore - bonusCollected);
				} else {
					activeSprites.addElement(nextActor);
					nextActor.setX(screenWidth - nextActorWidth - bestScore + bonusTotal);
				}
				nextActor.y = y;
				break;

			case 17:
				// The leg sprites are only created on levels 1 and 2; on other levels both leg
				// slots and the size are left as set above.
				nextActor = new Actor(3, 17, leg[0], leg[1], 0, 0, nextActorWidth, nextActorHeight, this, 0, 0);
				if(currentDelay == 0){
					activeSprites.addElement(nextActor);
					nextActor.setX(bestScore - bonusCollected);
				} else {
					activeSprites.addElement(nextActor);
					nextActor.setX(screenWidth - nextActorWidth - bestScore + bonusTotal);
				}
				nextActor.y = y;
				break;

			case 33:
				// The bullet uses half its frame size, and the next lines centre it: screenWidth
				// 240 and bulletWidth 8 give x = 116.
				nextActor = new Actor(3, 33, bullet[0], bullet[1], 0, 0, bulletWidth, bulletHeight, this, 0, 0);
				activeSprites.addElement(nextActor);
				nextActor.setX((screenWidth - bulletWidth) / 2);
				nextActor.y = y;
                break;
		}
	}

	private Frame2[] digitFrames = new Frame2[2];
	private Frame2[] letterFrames = new Frame2[2];
	private Frame2[] enemyAFrames = new Frame2[3];
	private Frame2[] chestPieces = new Frame2[2];
	private Frame2[] enemyCFrames = new Frame2[5];
	private Frame2[] portalFrames = new Frame2[2];
	private Frame2[] floorFrames = new Frame2[2];
	private Frame2[] checkTiles = new Frame2[2];
	private Frame2[] bottomTiles = new Frame2[5];
	private Frame2[] doorTiles = new Frame2[3];
	private Frame2[] legFrames = new Frame2[2];
	private Frame2[] bulletFrames = new Frame2[2];
	private Frame2[] tailFrames = new Frame2[2];



	/**
	 * Resets the chain counter that matches the enemy's type, then drops the enemy; types other
	 * than 3, 7 and 9 only get removed.
	 */
	public final void removeActor(Actor2 enemy) {
		if (enemy.type == 7) {
			this.chainC = 0;
		} else if (enemy.type == 9) {
			this.chainE = 0;
		} else if (enemy.type == 3) {
			chainB = 0;
		}

		actors.removeElement(enemy);
	}

	private static void removeDrawItem(DrawItem spriteBase){
		effects.removeElement(spriteBase);
	}

	/**
	 * Builds one Actor2 for the given type. Cases that add the enemy and return handle that
	 * themselves; cases that break fall through to the shared add at the end. Unknown types return
	 * without adding anything.
	 */
	public final void spawnActor(int actorType) {
		Actor2 enemy = null;
		int enemyWidth = 0;
		int enemyHeight = 0;
		// в мультиплеере создаются только типы 4 и 13
		if (isMultiplayer) {
			if (actorType != 4 && actorType != 13) {
				return;
			}
		}

		switch (actorType) {
			case 2: /// Light
				Sprite[] lightArray = new Sprite[3];
				lightArray[0] = new Sprite(this.enemyAFrames[0]);
				lightArray[1] = new Sprite(this.enemyAFrames[1]);
				lightArray[2] = new Sprite(this.enemyAFrames[2]);
				enemyWidth = lightArray[0].frame(0).width;
				enemyHeight = (lightArray[0].frame(0)).height;
				int lightWidth = lightArray[1].frame(0).width;
				int lightHeight = lightArray[1].frame(0).height;
				// Mirrored, the enemy starts at the right edge with sprites 0 and 2 and the size
				// of sprite 0; otherwise it starts at x 0 with sprite 1's size.
				if (Difficulty.mirrored) {
					enemy = new Actor2(screenWidth, screenHeight / 10, lightArray[0], lightArray[2], this, enemyWidth, enemyHeight, Difficulty.baseX - gameWorld.layers[0].width(), 2);
				} else {
					enemy = new Actor2(0, screenHeight / 10, lightArray[1], lightArray[2], this, lightWidth, lightHeight, Difficulty.altX, 2);
				}
				this.actors.addElement(enemy);
				return;

			case 3: // chest
				enemy = null;
				Sprite[] chestArray = new Sprite[2];
				chestArray[0] = new Sprite(chestPieces[0]);
				chestArray[1] = new Sprite(chestPieces[1]);
				enemyWidth = chestArray[0].frame(0).width;
				enemyHeight = (chestArray[0].frame(0)).height;
				// x is drawn between the left inset and the point where the chest still fits
				// inside the right inset. y is currentY plus half of spawnCount, with integer
				// division: 100 and 7 give 103.
				int x = randomBetween(bestScore, screenWidth - bestScore - enemyWidth);
				enemy = new Actor2(x, this.currentY + spawnCount / 2, chestArray[0], chestArray[1], this, enemyWidth, enemyHeight, Difficulty.baseX, 3);
				break;
			case 4: /// Use
				int portalX = 0;
				Sprite[] useArray = new Sprite[2];
				useArray[0] = new Sprite(portalFrames[0]);
				enemyWidth = useArray[0].frame(0).width;
				enemyHeight = useArray[0].frame(0).height;
				// координаты в Difficulty хранятся с фиксированной точкой (8 бит)
				if ((Difficulty.posX >> 8) < screenWidth / 2) {
					// posX 30720 shifts to 120; with screenWidth 240 that is not below 120, so the
					// portal goes on the right side. The last argument, 0 or 1, records the side.
					enemy = new Actor2(0, baseOffset, useArray[0], useArray[0], this, enemyWidth, enemyHeight, Difficulty.baseX, 4, 0);
				} else {
					portalX = screenWidth - bestScore;
					enemy = new Actor2(portalX, baseOffset, useArray[0], useArray[0], this, enemyWidth, enemyHeight, Difficulty.baseX, 4, 1);
				}
				this.actors.addElement(enemy);
				return;

			case 5: // Drone
				enemy = null;
				int droneX = 0;
				Sprite[] droneArray = new Sprite[5];
				droneArray[0] = new Sprite(enemyCFrames[0]);
				droneArray[1] = new Sprite(enemyCFrames[1]);
				droneArray[2] = new Sprite(enemyCFrames[2]);
				droneArray[3] = new Sprite(enemyCFrames[3]);
				droneArray[4] = new Sprite(this.enemyCFrames[4]);
				enemyWidth = (droneArray[0].frame(0)).width;
				enemyHeight = (droneArray[0].frame(0)).height;
				// Mirrored, the drone is placed inside the right inset, less sprite 0's width, and
				// uses sprites 2 and 3 with side flag 1. Otherwise it sits right of the left inset
				// by sprite 1's width and uses sprites 0 and 1 with flag 0. Sprite 4 is shared by
				// both.
				if (Difficulty.mirrored) {
					droneX = screenWidth - bestScore - (droneArray[0]).width();
					enemy = new Actor2(droneX, this.currentY + spawnCount / 2, droneArray[2], droneArray[3], droneArray[4], this, enemyWidth, enemyHeight, Difficulty.baseX, 1);
					break;
				}
				droneX = bestScore + (droneArray[1]).width();
				enemy = new Actor2(droneX, this.currentY + spawnCount / 2, droneArray[0], droneArray[1], droneArray[4], this, enemyWidth, enemyHeight, Difficulty.altX, 0);
				break;

			case 6: /// Pickup
				enemy = null;
				Sprite[] pickupArray = new Sprite[4];
				pickupArray[0] = new Sprite(this.digitFrames[0]);
				pickupArray[1] = new Sprite(this.digitFrames[1]);
				enemyWidth = (pickupArray[0].frame(0)).width;
				enemyHeight = (pickupArray[0].frame(0)).height;
				if (colorIndex == 14) {
					if (Difficulty.mirrored) {
						enemy = new Actor2(difficulty, pendingY, pickupArray[0], pickupArray[1], this, enemyWidth, enemyHeight, 6);
					} else {
						enemy = new Actor2(difficulty, pendingY, pickupArray[0], pickupArray[1], this, enemyWidth, enemyHeight, 6);
					}
				}
				// Cleared even when colorIndex is not 14, so each pending position is used by at
				// most one type-6 call.
				difficulty = 0;
				pendingY = 0;
				break;

			case 7: // bomb
				enemy = null;
				Sprite[] bombArray = new Sprite[5];
				bombArray[0] = new Sprite(this.bottomTiles[0]);
				bombArray[1] = new Sprite(this.bottomTiles[1]);
				bombArray[2] = new Sprite(this.bottomTiles[2]);
				bombArray[3] = new Sprite(this.bottomTiles[3]);
				bombArray[4] = new Sprite(this.bottomTiles[4]);
				if (Difficulty.mirrored) {
					// The bomb starts at screenHeight, on the bottom edge, at the right or left
					// inset; the int argument 1 or 0 gives the side.
					enemy = new Actor2(screenWidth - bestScore, screenHeight, bombArray[0], bombArray[1], bombArray[2], bombArray[3], bombArray[4], 1, this);
				} else {
					enemy = new Actor2(bestScore, screenHeight, bombArray[0], bombArray[1], bombArray[2], bombArray[3], bombArray[4], 0, this);
				}
				this.actors.addElement(enemy);
				return;

			case 8: /// Run
				enemy = null;
				int splashY = 0;
				Sprite[] runArray = new Sprite[4];
				runArray[0] = new Sprite(this.smokeFrames[0]);
				runArray[1] = new Sprite(this.smokeFrames[1]);
				runArray[2] = new Sprite(this.smokeFrames[2]);
				runArray[3] = new Sprite(this.smokeFrames[3]);
				// Frame 6 is selected only to read its offsetY, and the sprite is then set back to
				// frame 0. The spawn y is baseOffset minus that offset.
				runArray[1].setFrameIndex(6);
				splashY = (runArray[1].frame(0)).offsetY;
				runArray[1].setFrameIndex(0);
				// With gameWorldFlag set, the actor starts fully off the left edge, at minus
				// runArray[2]'s width. Otherwise it starts at screenWidth, off the right edge,
				// with sprites 2 and 3.
				if (Difficulty.gameWorldFlag) {
					enemy = new Actor2(-runArray[2].width(), baseOffset - splashY, runArray[0], runArray[1], 0, this);
				} else {
					enemy = new Actor2(screenWidth, baseOffset - splashY, runArray[2], runArray[3], 1, this);
				}
				this.actors.addElement(enemy);
				return;

			case 9: /// Grab
				enemy = null;
				Sprite boardSprite = new Sprite(floorTile);
				int boardWidth = boardSprite.width();
				// Centred horizontally and started at screenHeight.
				enemy = new Actor2((screenWidth - boardWidth) / 2, screenHeight, boardSprite, 9, this);
				break;

			case 10: /// Slide
				enemy = null;
				Sprite slideSprite = new Sprite(auraFrame);
				// Frame 2 is selected before the width is read for centring.
				slideSprite.setFrameIndex(2);
				int slideWidth = slideSprite.width();
				enemy = new Actor2((screenWidth - slideWidth) / 2, screenHeight, slideSprite, 10, this);
				break;

			case 11: /// Dive
				enemy = null;
				Sprite[] diveArray = new Sprite[2];
				diveArray[0] = new Sprite(letterFrames[0]);
				diveArray[1] = new Sprite(letterFrames[1]);
				enemyWidth = (diveArray[0].frame(0)).width;
				enemyHeight = (diveArray[0].frame(0)).height;
				// Shifting right by 1 halves the gap, which centres the sprite. A y of minus its
				// height puts it just above the top edge.
				enemy = new Actor2((screenWidth - enemyWidth) >> 1, -enemyHeight, diveArray[0], diveArray[1], this, enemyWidth, enemyHeight, 11);
				break;

			case 13: /// Flip
				enemy = null;
				Sprite[] flipArray = new Sprite[3];
				flipArray[0] = new Sprite(this.doorTiles[0]);
				flipArray[1] = new Sprite(this.doorTiles[1]);
				flipArray[2] = new Sprite(this.doorTiles[2]);
				// Only sprites and this are passed, so the Actor2 constructor decides the
				// position.
				enemy = new Actor2(flipArray[0], flipArray[1], flipArray[2], this);
				break;

			case 14: /// Slam
				enemy = null;
				// Sets Difficulty.flagA and Difficulty.delay before the enemy is built, so these
				// changes happen on every type-14 spawn.
				Difficulty.flagA = true;
				Difficulty.delay = 1050;
				Sprite[] slamArray = new Sprite[2];
				slamArray[0] = new Sprite(this.arrowFrames[0]);
				slamArray[1] = new Sprite(this.arrowFrames[1]);
				enemyWidth = (slamArray[0].frame(0)).width;
				enemyHeight = (slamArray[0].frame(0)).height;
				// The side test uses canvasWidth, read once from Util at construction, not
				// screenWidth. The y converts Difficulty.y from 8-bit fixed point to screen y by
				// subtracting scrollY.
				if ((Difficulty.posX >> 8) < canvasWidth / 2) {
					enemy = new Actor2(bestScore, (Difficulty.y >> 8) - this.scrollY, slamArray[0], slamArray[0], this, enemyWidth, enemyHeight, 14);
				} else {
					enemy = new Actor2(screenWidth - bestScore, (Difficulty.y >> 8) - this.scrollY, slamArray[1], slamArray[1], this, enemyWidth, enemyHeight, 14);
				}
				this.actors.addElement(enemy);
				return;

			default:
				return;
		}
		this.actors.addElement(enemy);
	}

	/**
	 * Builds a type-48 actor from badgeTile, centred horizontally at the given y.
	 */
	private void spawnBadge(int y){
        new Sprite();
        Sprite sprite = null;
        sprite = new Sprite(badgeTile);
        int badgeWidth = sprite.frame(0).width;
        int badgeHeight = sprite.frame(0).height;
        randomBetween(bestScore, screenWidth - bestScore - badgeWidth / 2);
        Actor badge = new Actor(48, sprite, badgeWidth, badgeHeight, this);
        badge.setX((screenWidth - badgeWidth) / 2);
        activeSprites.addElement(badge);
        badge.y = y;
	}

	/**
	 * Builds a type-29 actor from bridgeFrames, centred horizontally at the given y.
	 */
	private void spawnBridge(int y){
		new Sprite();
		Sprite sprite = null;
		sprite = new Sprite(bridgeFrames);
		int badgeWidth = sprite.frame(0).width;
		int badgeHeight = sprite.frame(0).height;
		randomBetween(3, 100);
		Actor bridge = new Actor(29,sprite, badgeWidth, badgeHeight,this);
		bridge.setX((screenWidth - badgeWidth) / 2);
		activeSprites.addElement(bridge);
		bridge.y = y;
	}
	/**
	 * Builds a type-31 actor from barrelFrames, centred at the given y.
	 */
	private void spawnBarrel(int y){
        new Sprite();
        Sprite sprite = null;
        sprite = new Sprite(this.barrelFrames);
        int frameWidth = sprite.frame(0).width;
        int frameHeight = sprite.frame(0).height;
        Actor barrel = new Actor(31, sprite, frameWidth, frameHeight, this);
        activeSprites.addElement(barrel);
        barrel.setX((screenWidth - frameWidth) / 2);
        barrel.y = y;
    }
	/**
	 * Builds a type-51 actor from potFrames, centred at the given y.
	 */
	private void spawnPot(int y){
        new Sprite();
        Sprite sprite = null;
        sprite = new Sprite(potFrames);
        int frameWidth = sprite.frame(0).width;
        int frameHeight = sprite.frame(0).height;
        Actor barrel = new Actor(51, sprite, frameWidth, frameHeight, this);
        activeSprites.addElement(barrel);
        randomBetween(3, 100);
        barrel.setX((screenWidth - frameWidth) / 2);
        barrel.y = y;
    }

	/**
	 * Builds a type-50 actor from checkTiles, centred at the given y.
	 */
	private void spawnCheck(int y){
        new Sprite();
        Sprite sprite = null;
        sprite = new Sprite(checkTiles);
        int frameWidth = sprite.frame(0).width;
        int frameHeight = sprite.frame(0).height;
        Actor check = new Actor(50, sprite, frameWidth, frameHeight, this);
        activeSprites.addElement(check);
        check.setX((screenWidth - frameWidth) / 2);
        check.y = y;
    }

	/**
	 * Base y for the type-4 and type-8 spawns.
	 */
	public static int baseOffset;

	/**
	 * While false, removeActor(Actor) keeps type-53 actors in activeSprites.
	 */
	public static boolean canFinish;

	public final void addActorItem(Actor actor) {
		// The actor's type indexes objectTypes, which has 60 slots, so only types 0 to 59 have an
		// icon slot.
		Sprite enemyIcon = new Sprite(objectTypes[actor.type]);
		enemyIcon.setFrameIndex(0);
		// Actor y is turned into screen y by subtracting scrollY.
		DrawItem enemySprite = new DrawItem(enemyIcon, actor.x, (actor.y - scrollY), this, 0);
		effects.addElement(enemySprite);
	}

	public final void addActor2Item(Actor2 enemy) {
		// Every Actor2 gets the icon in slot 59, and its y is used without a scrollY adjustment.
		Sprite actorIcon = new Sprite(objectTypes[59]);
		actorIcon.setFrameIndex(0);
		DrawItem actor2Sprite = new DrawItem(actorIcon, enemy.x, enemy.y, this, 0);
		effects.addElement(actor2Sprite);
	}

	public final void addActorOverlay(Actor actor) {
		Sprite enemyIcon;
		// Type 53 gets icon slot 55 and final argument 0; every other type gets slot 56 and final
		// argument 3.
		if (actor.type == 53) {
			enemyIcon = new Sprite(objectTypes[55]);
		} else {
			enemyIcon = new Sprite(objectTypes[56]);
		}
		enemyIcon.setFrameIndex(0);
		DrawItem enemySprite;
		if (actor.type == 53) {
			enemySprite = new DrawItem(enemyIcon, actor.x, (actor.y - scrollY), this, 0);
		} else {
			enemySprite = new DrawItem(enemyIcon, actor.x, (actor.y - scrollY), this, 3);
		}
		effects.addElement(enemySprite);
	}

	public final void addDrawItem(int x, int y, int index) {
	    DrawItem effect = new DrawItem(index, x, y, this);
	    effects.addElement(effect);
	}

	private int canvasWidth = Util.screenWidth();
	/**
	 * Icon frames indexed by actor type, read by the add*Item methods.
	 */
	private Frame2[] objectTypes = new Frame2[60];

	/**
	 * Builds a type-49 actor from floorFrames, centred at the given y.
	 */
	private void spawnFloor(int y) {
        Sprite sprite = new Sprite(this.floorFrames);
        int frameWidth = sprite.frame(0).width;
        int frameHeight = sprite.frame(0).height;
        Actor floor = new Actor(49, sprite, frameWidth, frameHeight, this);
        activeSprites.addElement(floor);
        floor.setX((screenWidth - frameWidth) / 2);
        floor.y = y;
    }

	/**
	 * Builds the type-53 actor that removeActor(Actor) keeps while canFinish is false, centred at
	 * the given y.
	 */
	private void spawnCenterTile(int y) {
		System.out.println("relic opened");
	    Sprite sprite = new Sprite(this.centerTile);
	    int frameWidth = sprite.frame(0).width;
	    int frameHeight = sprite.frame(0).height;
	    Actor centerTile = new Actor(53, sprite, frameWidth, frameHeight, this);
	    activeSprites.addElement(centerTile);
	    centerTile.setX((screenWidth - frameWidth) / 2);
	    centerTile.y = y;
	}

	/**
	 * Places a type-44 gem on the left (side 0) or the right (any other value). Halves of the
	 * bonus counters are halved again: bestScore 10 and bonusCollected 8 give x = 8, while
	 * screenWidth 240, bestScore 10 and bonusTotal 12 give x = 233.
	 */
	public final void addGem(int y, int side) {
		Sprite[] gemSprites = new Sprite[3];
		int collectedLeft  = bonusCollected / 2;
		int collectedRight = bonusTotal / 2;

		gemSprites[0] = new Sprite(this.gemFrames[0]);
		gemSprites[1] = new Sprite(this.gemFrames[1]);
		gemSprites[2] = new Sprite(this.gemFrames[2]);

		Actor gem;
		if (side == 0) {
			gem = new Actor(0, 44, gemSprites[0], gemSprites[2],
					pieceRight, bossTimer, frameCount, frameTicks, this, 0,0);
			gem.setX(bestScore - collectedLeft / 2);
		} else {
			gem = new Actor(0, 44, gemSprites[1], gemSprites[2],
					pieceRight, bossTimer, frameCount, frameTicks, this,0 ,0);
			gem.setX((screenWidth - bestScore) + collectedRight / 2);
		}

		activeSprites.addElement(gem);
		// Stored in world y by adding scrollY, the reverse of the subtraction used for DrawItems.
		gem.y = y + scrollY;
	}
}
