/**
 * Moves and tests one on-screen object of GameScene whose behaviour is picked by type, which the
 * chosen constructor sets: 13 and 10 are placed without a destination, 2 and 4 head for a
 * destination at the player's current screen height, and the remaining constructor takes its type
 * and a centre point. advance steps posX and posY toward the current target and checks contact
 * with the player. On contact or arrival it ends the object with state 2, retargets it, or removes
 * it from the scene. checkHit compares the player's box with a type-specific box, and hits change
 * shared static state in GameScene and PlayerSpriteController through startAutoPilot,
 * slowAndDrain, emitEffect and showSecondHint.
 */
final class Projectile {

	/**
	 * Screen-space pixel position; it is compared with the player's position minus scrollY.
	 */
	int posX;
	int posY;

	Animator mainAnim;
	Animator altAnim;

	int state = -1;

	GameScene game;

	int idleTimer;

	private int targetX;
	private int targetY;

	private int centerX;
	private int centerY;

	int width;
	int height;

	int type;

	boolean atStart;
	boolean atEnd;

	boolean movingRight;
	boolean movingLeft;

	boolean retreating;
	boolean returning;

	public int frameIndex;

	public Animator[] frames = new Animator[5];

	public Animator[] subFrames = new Animator[2];

	public Animator overlay = null;

	public Animator singleFrame = null;

	public Animator[] parts = new Animator[3];

	int delay;

	private int speedOverride;

	int patrolTime;

	boolean hitFlag;

	int frameDelay = 0;

	/**
	 * Distance estimate left to the current target, refreshed on each advance; it is -1 after the
	 * object ends on a hit or at its final target.
	 */
	private int remaining;

	boolean hitTarget;

	int eventTimer;

	boolean finished;

	public Projectile(Animator eff1, Animator eff2, Animator eff3, GameScene g) {
		parts[0] = eff1;
		parts[1] = eff2;
		parts[2] = eff3;
		type = 13;
		game = g;
		// Centred horizontally on the width of the first part, at the top of the screen.
		posX = (GameScene.screenWidth - parts[0].getWidth()) / 2;
		posY = 0;
		state = 0;
	}

	public Projectile(int x, int y, Animator anim, GameScene g) {
		posX = x;
		posY = y;
		type = 10;
		singleFrame = anim;
		width = anim.getWidth();
		height = anim.getHeight();
		game = g;
		state = 1;
	}

	public Projectile(int startX, int startY, Animator anim, Animator altAnim,
			GameScene g, int w, int h, int destX) {
		posX = startX;
		posY = startY;
		mainAnim = anim;
		this.altAnim = altAnim;
		state = 1;
		game = g;
		remaining = 0;
		targetX = destX;
		targetY = GameScene.groundLine;
		// The destination's y is the player's screen-space y at creation, so the object aims where
		// the player was.
		targetY = (PlayerSpriteController.posY >> 8) - game.scrollY;
		width = w;
		height = h;
		type = 2;
	}

	public Projectile(int startX, int startY, Animator anim, Animator altAnim,
			GameScene g, int w, int h, int type, boolean returning) {
		posX = startX;
		posY = startY;
		mainAnim = anim;
		this.altAnim = altAnim;
		state = 1;
		game = g;
		remaining = 0;
		centerX = GameScene.screenWidth >> 1;
		if (type == 14) {
			centerY = GameScene.screenHeight / 4;
		} else {
			centerY = GameScene.screenHeight / 2;
		}
		atStart = true;
		atEnd = false;
		this.returning = returning;
		width = w;
		height = h;
		this.type = type;
	}

	public Projectile(int startX, int startY, Animator anim, Animator altAnim,
			GameScene g, int w, int h, int destX, int speed) {
		posX = startX;
		posY = startY;
		mainAnim = anim;
		this.altAnim = altAnim;
		state = 1;
		game = g;
		remaining = 0;
		targetX = destX;
		targetY = (PlayerSpriteController.posY >> 8) - game.scrollY;

		centerX = GameScene.screenWidth / 2;
		centerY = GameScene.screenHeight / 2;
		width = w;
		height = h;
		type = 4;
		speedOverride = speed;
	}

	/**
	 * Shows a popup at the object's position and adds the same id to distanceBias, so either 5 or
	 * 10 is added.
	 */
	private void emitEffect(int hintId) {
		game.addPopup(posX, posY, hintId);
		GameScene.distanceBias += hintId;
	}

	public final boolean checkHit() {
		// Nothing counts as a hit while a hazard is active or events are blocked.
		if ((GameScene.isHazardActive()) || GameScene.eventsBlocked) {
			return false;
		}
		// Types 3, 8, 7 and 10 use the offset box of frame 0 from their own animator (type 7 uses
		// the animator's full size); any other type uses posX, posY and mainAnim's size.
		if (type == 3) {
			// The player's box is player sprite 0, centred on the player's pixel position.
			return GameScene.overlaps((PlayerSpriteController.posX >> 8)
					- GameScene.player.sprites[0].getWidth() / 2,
					(PlayerSpriteController.posY >> 8) - game.scrollY
							- GameScene.player.sprites[0].getHeight() / 2,
					GameScene.player.sprites[0].getWidth(),
					GameScene.player.sprites[0].getHeight(), posX
							+ mainAnim.frame(0).offsetX,
					posY + mainAnim.frame(0).offsetY,
					mainAnim.frame(0).width, mainAnim.frame(0).height);
		}
		if (type == 8) {
			return GameScene.overlaps((PlayerSpriteController.posX >> 8)
					- GameScene.player.sprites[0].getWidth() / 2,
					(PlayerSpriteController.posY >> 8) - game.scrollY
							- GameScene.player.sprites[0].getHeight() / 2,
					GameScene.player.sprites[0].getWidth(),
					GameScene.player.sprites[0].getHeight(), posX
							+ subFrames[1].frame(0).offsetX,
					posY + subFrames[1].frame(0).offsetY,
					subFrames[1].frame(0).width,
					subFrames[1].frame(0).height);
		}
		if (type == 7) {
			return GameScene.overlaps((PlayerSpriteController.posX >> 8)
					- GameScene.player.sprites[0].getWidth() / 2,
					(PlayerSpriteController.posY >> 8) - game.scrollY
							- GameScene.player.sprites[0].getHeight() / 2,
					GameScene.player.sprites[0].getWidth(),
					GameScene.player.sprites[0].getHeight(),
					posX + frames[frameIndex].frame(0).offsetX,
					posY + frames[frameIndex].frame(0).offsetY,
					frames[frameIndex].getWidth(),
					frames[frameIndex].getHeight());
		}
		if (type == 10) {
			return GameScene.overlaps((PlayerSpriteController.posX >> 8)
					- GameScene.player.sprites[0].getWidth() / 2,
					(PlayerSpriteController.posY >> 8) - game.scrollY
							- GameScene.player.sprites[0].getHeight() / 2,
					GameScene.player.sprites[0].getWidth(),
					GameScene.player.sprites[0].getHeight(),
					posX + singleFrame.frame(0).offsetX,
					posY + singleFrame.frame(0).offsetY,
					singleFrame.frame(0).width,
					singleFrame.frame(0).height);
		}
		return GameScene
				.overlaps((PlayerSpriteController.posX >> 8)
						- GameScene.player.sprites[0].getWidth() / 2,
						(PlayerSpriteController.posY >> 8)
								- game.scrollY
								- GameScene.player.sprites[0].getHeight() / 2,
						GameScene.player.sprites[0].getWidth(),
						GameScene.player.sprites[0].getHeight(), posX, posY,
						mainAnim.getWidth(),
						mainAnim.getHeight());
	}

	/**
	 * speed is step / 3 for most types, step for 6 and step * 2 for 14: with step 9 that is 3, 9
	 * and 18.
	 */
	public final void advance(int step) {
		int speed = step / 3;
		if ((type == 6) || (type == 11) || (type == 14)) {
			speed = step;
			if (type == 11) {
				speed = step / 3;
			}
			if (type == 14) {
				speed = step << 1;
			}
		}
		int dx = 0;
		int dy = 0;
		// Types 5, 6, 11 and 14 first head for the centre point, then for the target; type 7 heads
		// for the target while retreating and for the centre while returning, and otherwise ends
		// at once.
		if ((type == 5) || (type == 6) || (type == 11) || (type == 14)) {
			if (atStart) {
				dx = centerX - posX;
				dy = centerY - posY;
			} else {
				dx = targetX - posX;
				dy = targetY - posY;
			}
		} else if (type == 7) {
			if (retreating) {
				dx = targetX - posX;
				dy = targetY - posY;
			} else if (returning) {
				dx = centerX - posX;
				dy = centerY - posY;
			} else {
				state = 2;
				return;
			}
		} else {
			dx = targetX - posX;
			dy = targetY - posY;
		}
		remaining = GameScene.approxDistance(dx, dy);
		int distance = remaining;
		// Dividing by at least speed means a step never overshoots: with distance 2 and speed 3,
		// the move equals the full dx and dy. With distance 10, speed 3, dx 6 and dy 8, the move
		// is 1 and 2 after truncation.
		if (distance < speed) {
			distance = speed;
		}
		int moveX = dx * speed / distance;
		int moveY = dy * speed / distance;
		if (remaining > 0) {
			remaining -= speed;
			posX += moveX;
			posY += moveY;
			// The hit test uses the width and height fields rather than the animation, and type 14
			// never hits.
			if ((!hitTarget) && (type != 14)) {
				hitTarget = GameScene.overlaps(posX, posY, width, height, (
						PlayerSpriteController.posX >> 8)
						- GameScene.player.sprites[0].getWidth() / 2,
						(PlayerSpriteController.posY >> 8)
								- GameScene.player.sprites[0].getHeight() / 2
								- game.scrollY, GameScene.player.sprites[0].getWidth(),
						GameScene.player.sprites[0].getHeight());

				// Types 6 and 11 just end on contact, with 11 also showing the second hint; for
				// the others, a player in state 0 gets autopilot and slowAndDrain, and any other
				// state gets a popup for types 2, 5 and 7.
				if (hitTarget) {
					if ((type == 6) || (type == 11)) {
						remaining = -1;
						if (type == 11) {
							showSecondHint();
						}
						state = 2;
						return;
					}
					if (PlayerSpriteController.state == 0) {
						remaining = -1;
						state = 2;
						startAutoPilot();
						slowAndDrain();
						return;
					}
					if (type == 2) {
						emitEffect(5);
					} else if (type == 7) {
						emitEffect(10);
					} else if (type == 5) {
						emitEffect(10);
					}
					remaining = -1;
					state = 2;
					return;
				}
			}
		} else {
			// On arrival at the centre, types 6 and 11 retarget to the player's left or right
			// bound at ground level, and every such type switches to its end target; on reaching
			// the end target, the object finishes.
			if ((type == 5) || (type == 6) || (type == 11) || (type == 14)) {
				if (atStart) {
					if ((type == 6) || (type == 11)) {
						if (PlayerSpriteController.onLeft) {
							targetX = PlayerSpriteController.leftBound;
						} else {
							targetX = PlayerSpriteController.rightBound;
						}
						targetY = GameScene.groundLine;
					}
					// Type 14 removes itself at the centre and raises helperReady and
					// helperStart.
					if (type == 14) {
						GameScene.helperReady = true;
						GameScene.helperStart = true;
						game.removeEffect(this);
					}
					atEnd = true;
					atStart = false;
				} else if (atEnd) {
					remaining = -1;
					if (type == 11) {
						showSecondHint();
					}
					state = 2;
				}
			} else if (type == 7) {
				// Type 7 flips its horizontal direction on each arrival; after retreating, it goes
				// back to state 0 with idleTimer reset and heads for the centre, and after
				// returning, it removes itself.
				if (movingLeft) {
					movingRight = true;
					movingLeft = false;
				} else if (movingRight) {
					movingRight = false;
					movingLeft = true;
				}
				if (retreating) {
					retreating = !retreating;
					idleTimer = 0;
					state = 0;
					returning = true;
				} else if (returning) {
					returning = false;
					game.removeEffect(this);
				}
			} else {
				// Other types end on arrival with frameIndex 4.
				remaining = -1;
				frameIndex = 4;
				state = 2;
			}
		}
	}

	/**
	 * Starts the player's autopilot with its elapsed time and phase zeroed, unless a hazard is
	 * active.
	 */
	public static void startAutoPilot() {
		if (GameScene.isHazardActive()) {
			return;
		}
		PlayerSpriteController.autoPilot = true;
		PlayerSpriteController.autoElapsed = 0;
		PlayerSpriteController.autoPhase = 0;
	}

	/**
	 * Does nothing while a hazard is active. Otherwise it caps scrollSpeed at 21. If boardActive
	 * (set when a power starts), it clears it, resets currentY, and sets energy to savedEnergy
	 * doubled up to 40: 30 gives 60, 50 stays 50. Otherwise energy drops by 10.
	 */
	public final void slowAndDrain() {
		if (GameScene.isHazardActive()) {
			return;
		}
		if (PlayerSpriteController.scrollSpeed > 21) {
			PlayerSpriteController.scrollSpeed = 21;
		}
		if (GameScene.boardActive) {
			GameScene.boardActive = false;
			GameScene.currentY = GameScene.screenHeight;

			if (GameScene.savedEnergy <= 40) {
				GameScene.energy = (GameScene.savedEnergy << 1);
			} else {
				GameScene.energy = GameScene.savedEnergy;
			}
		} else {

			GameScene.energy -= 10;
			GameScene.boardActive = false;
		}
	}

	/**
	 * Shows the second hint with its timer restarted.
	 */
	private static void showSecondHint() {
		GameScene.secondHintVisible = true;
		GameScene.secondHintEnabled = true;
		GameScene.secondHintTimer = 0;
	}
}
