/*
 * Builds waves of game objects from per-level layout tables and stores each Actor it creates in a
 * shared static Vector. spawnWave first cancels the whole wave when any enabled flag is paired
 * with a Difficulty timer above its limit. It then picks one layout row and walks that row's three
 * slots. For each slot it gets a lane height from the zone table around cameraY and consumeFrame,
 * advances a 31-step pattern that picks a left or right variant, and either hands off to helpers
 * such as addLane and spawnForType or builds Actors from this instance's frame arrays. activeCount
 * selects the level's rows in mapLayers and alphaTable, so it must stay within both tables.
 */
import java.util.Vector;

public final class Config
{

	public int mode;
	
	public static boolean collisionsDisabled;
	public static boolean inputEnabled;
	
	public static boolean busy;
	public static boolean cheatMode;
	public static boolean alarmShown;
	public static boolean capBullets;
	public static boolean capSmall;
	public static boolean boostActive;
	public static boolean autoFire;
	public static boolean bonusLocked;
	public static boolean capAliens;
	public static boolean bombMode;
	public static boolean frozen;
	public static boolean alertActive;
	public static boolean capHazards;
	public static boolean capPickups;
	public static boolean canContinue;
	public static boolean capBonus;
	/**
	 * Every Actor built in spawnWave is appended here, including both Actors built for slot type
	 * 40.
	 */
	private static Vector activeSprites = new Vector();
	public static int bestScore;
	public static int screenWidth;
	
	/**
	 * Used as the first index into mapLayers and alphaTable. Values below 5 also change cloud
	 * placement and trigger the extra consumeFrame call for slot types 8 and 10.
	 */
	private static int activeCount;
	
	public static int bonusCollected;
	public static int bonusTotal;

	/**
	 * Each spawn case wraps these frames in new Sprite objects, so the same stored frames are
	 * reused for every Actor built from them.
	 */
	private Frame2[] bodyFrames = new Frame2[3];
	private Frame2[] amuletPieces = new Frame2[2];
	private Frame2[] chestFrames = new Frame2[4];
	private Frame2[] bootPieces = new Frame2[3];
	private Frame2[] crabFrames = new Frame2[4];
	private Frame2[] beltPieces = new Frame2[2];
	private Frame2[] cloakPieces = new Frame2[2];
	private Frame2[] armorPieces = new Frame2[4];
	private Frame2[] beetleFrames = new Frame2[2];
	private Frame2[] bowPieces = new Frame2[2];
	/**
	 * Holds four cloud variants as consecutive pairs: cloudid 0 uses entries 0 and 1, cloudid 1
	 * uses 2 and 3, and so on up to 6 and 7.
	 */
	private Frame2[] cloudFrames = new Frame2[8];
	private Frame2[] axePieces = new Frame2[2];
	private Frame2 hudTile;

	/**
	 * Goes up by one for each slot spawnWave gets past without returning early.
	 */
	private int bonusTimer;

	private static boolean bonusReady;
	/**
	 * Each row is {start, end, zone}. start is inclusive and end is exclusive, matched against
	 * cameraY.
	 */
	private static int[][] mapGrid;
	/**
	 * Indexed as [activeCount][row][slot]. Each row needs at least three slots, and -1 in a slot
	 * ends the wave.
	 */
	private static int[][][] mapLayers;
	
	private int currentDelay;
	/**
	 * Runs from 0 to 30 and indexes alphaTable, so each alphaTable row needs at least 31 entries.
	 */
	private int patternPosition;
	
	private static int cameraY;
	/**
	 * Its value at [activeCount][patternPosition] becomes currentDelay. Zero picks the left-side
	 * variant in most hand-built cases.
	 */
	private int[][] alphaTable;
	public static int cooldown;
	public static boolean bonusLocked2;


	/**
	 * Spawns up to three objects from one randomly chosen row of the current level's layout. Each
	 * object is placed at the lane height given by consumeFrame for the zone that holds cameraY.
	 */
	private void spawnWave()
	{
		// Each flag is paired with its own Difficulty timer, and exceeding any limit cancels the
		// whole wave. For example, with autoFire set, helpfulTime 12001 returns while 12000 lets
		// spawning continue.
		if(autoFire)
			if(Difficulty.helpfulTime > 12000)
				return;
		
		if(alertActive)
			if(Difficulty.capBullets > 3500)
				return;
		
		if(capHazards)
			if(Difficulty.harmfulTime > 1500)
				return;
		
		if(capPickups)
			if(Difficulty.freezeTime > 6000)
				return;
		
		if(canContinue)
			if(Difficulty.laserTime > 1)
				return;
		
		if(capAliens)
			if(Difficulty.bombMode > 6000)
				return;
		
		if(frozen)
			if(Difficulty.extraLifeTime > 500)
				return;
		
		if(bonusLocked)
			if(Difficulty.bossTime > 3000)
				return;

		// One row is drawn per call, and all three slots come from that same row.
		final int row = randomBetween(0, mapLayers[activeCount].length);

		for(int slot = 0; slot < 3; slot++)
		{
			// Stays 0 when no range holds cameraY. For example, with rows {0,100,3} and
			// {100,200,7}, cameraY 150 gives 7 and cameraY 200 gives 0.
			int zone = 0;
			
			// look up the zone whose range holds cameraY
			for(int z = 0; z < mapGrid.length; z++)
			{
				if(cameraY >= mapGrid[z][0] && cameraY < mapGrid[z][1])
				{
					zone = mapGrid[z][2];
					break;
				}
			}


			// The zone lookup and consumeFrame run before the -1 check, so consumeFrame is still
			// called for an empty slot.
			final int baseY = consumeFrame(zone);
			
			// The return leaves spawnWave rather than skipping one slot, so slots after a -1 in
			// the row are never processed and bonusTimer is not increased for them.
			if(mapLayers[activeCount][row][slot] == -1) return;

			// pattern position wraps after 30
			patternPosition++;

			// The increment happens before the read, so after a reset the next slot reads index 1.
			// Going from 30 gives 31, which resets to 0 and reads index 0.
			if(patternPosition > 30)
				patternPosition = 0;

			currentDelay = alphaTable[activeCount][patternPosition];
			
			switch(mapLayers[activeCount][row][slot])
			{					
				case 0:
				{
					addLane(baseY, 0);
				} break;
	
				case 1:
				{
					addLane(baseY, 1);
				} break;
	
				case 2:
				{
					addLane(baseY, 2);
				} break;

				
				case 5:
				{
					spawnForType(baseY, 5);
				} break;

				case 8:
				{
					if(activeCount < 5)
					{
						// Runs an extra consumeFrame with twice Display.rowHeight before the boot
						// Actor is built. Its return value does not change baseY.
						consumeFrame(Display.rowHeight << 1);
					}
					
					Sprite[] sprites = new Sprite[3];
					
					sprites[0] = new Sprite(bootPieces[0]);
					sprites[1] = new Sprite(bootPieces[1]);
					sprites[2] = new Sprite(bootPieces[2]);
					
					final int w1 = sprites[0].getWidth();
					final int h1 = sprites[0].frame(0).height;

					final int w2 = sprites[1].getWidth();
					final int h2 = sprites[1].frame(0).height;
					
					Actor actor;
					// Left variant: with bestScore 10 and w1 40, x is 10 - 40/4 = 0. Right
					// variant: with screenWidth 240, w2 30 and bestScore 10, x is 240 - ((30/3) <<
					// 1) - 10 = 210. The division happens before the doubling.
					if(currentDelay == 0)
					{
						actor = new Actor(9, 8, sprites[0], sprites[2], 0, 0, w1, h1, 0, this, 0);
						actor.setX(0 + (bestScore - (w1 / 4)));
					}
					else
					{
						actor = new Actor(9, 8, sprites[1], sprites[2], sprites[0].frame(0).x, 0, w2, h2, 1, this, 1);
						actor.setX(screenWidth - ((w2 / 3) << 1) - bestScore);
					}
					
					activeSprites.addElement(actor);
					actor.y = baseY;
				} break;
	
				case 9:
				{
					Sprite sprites[] = new Sprite[4];
	
					sprites[0] = new Sprite(crabFrames[0]);
					sprites[1] = new Sprite(crabFrames[1]);
					sprites[2] = new Sprite(crabFrames[2]);
					sprites[3] = new Sprite(crabFrames[3]);
					
					final int w1 = sprites[0].frame(0).width;
					final int h1 = sprites[0].frame(0).height;

					
					Actor actor;
					actor = new Actor(10, 9, sprites[0], sprites[1], 0, 0, w1, h1, 0, this, 0);
					activeSprites.addElement(actor);
					
					// Only the left-side crab exists. With bestScore 20 and bonusCollected 8, x is
					// 20 - 8 - 2 = 10 outside screen mode 2 and 12 in mode 2.
					if (GameState.screenMode != 2) 
					{
						actor.setX(bestScore - bonusCollected - (bonusCollected / 4));
					} 
					else 
					{
						actor.setX(bestScore - bonusCollected);
					}
					actor.y = baseY;
				} break;
	
				case 10:
				{
				   	if(activeCount < 5)
					{
						consumeFrame(Display.rowHeight << 1);
					}
					
					Sprite sprites[] = new Sprite[3];
					
					sprites[0] = new Sprite(bodyFrames[0]);
					sprites[1] = new Sprite(bodyFrames[1]);
					sprites[2] = new Sprite(bodyFrames[2]);
					
					final int w1 = sprites[0].frame(0).width;
					final int h1 = sprites[0].frame(0).height;

					final int w2 = sprites[1].frame(0).width;
					final int h2 = sprites[1].frame(0).height;
					
					final int offsetX = 0;
					
					final int x1 = offsetX + (bonusCollected / 2);
					final int x2 = offsetX + (bonusTotal / 2);
					
					Actor actor;
					// The right variant passes sprites[1].getWidth() as the last constructor
					// argument, while the left variant passes 0.
					if(currentDelay == 0)
					{
						actor = new Actor(9, 10, sprites[0], sprites[2], 0, 0, w1, h1, 0, this, 0);
						activeSprites.addElement(actor);
						actor.setX(bestScore - x1);
					}
					else
					{
						final int w3 = sprites[1].getWidth();
						actor = new Actor(9, 10, sprites[1], sprites[2], sprites[1].frame(0).x, 0, w2, h2, 1, this, w3);
						activeSprites.addElement(actor);
						actor.setX(screenWidth - bestScore + x2);
					}
					actor.y = baseY;
				} break;
	
				case 11:
				{
					Sprite sprites[] = new Sprite[2];
					sprites[0] = new Sprite(beltPieces[0]);
					sprites[1] = new Sprite(beltPieces[1]);
					
					// Unlike slot type 9, this adds a quarter of bonusCollected. rightX doubles
					// before dividing: bonusTotal 10 gives 20 / 3 = 6.
					final int leftX = bestScore - bonusCollected + (bonusCollected / 4);
					final int rightX = screenWidth - bestScore + ((bonusTotal << 1) / 3);
					
					final int w1 = sprites[0].frame(0).width;
					final int h1 = sprites[0].frame(0).height;

					final int w2 = sprites[1].frame(0).width;
					final int h2 = sprites[1].frame(0).height;
					
					Actor actor;
					if(currentDelay == 0)
					{
						actor = new Actor(11, 11, sprites[0], sprites[0], 0, 0, w1, h1, 0, this, 0);
						activeSprites.addElement(actor);
						actor.setX(leftX);
					}
					else
					{
						actor = new Actor(11, 11, sprites[1], sprites[1], sprites[1].frame(0).x, 0, w2, h2, 1, this, 0);
						activeSprites.addElement(actor);
						actor.setX(rightX);
					}
					actor.y = baseY;
				} break;

				case 12:
				{
					addLane(baseY, 12);
				} break;
				
				case 14:
				{
					// When bonusReady is false a helm is added with -1. Otherwise a random pick
					// chooses a lane type, and any result other than 1, 2 or 3 adds nothing for
					// this slot.
					if(!bonusReady)
					{
						addHelm(baseY, -1); 
					} 
					else
					{
						switch(randomBetween(1, 4))
						{
							case 2:
							{
								addLane(baseY, 46);
							} break;
							
							case 3:
							{
								addLane(baseY, 45);
							} break;
							
							case 1:
							{
								// Screen mode 0 gets lane type 2, and every other mode gets lane
								// type 0.
								if(GameState.screenMode == 0)
								{
									addLane(baseY, 2);
								}
								else
								{
									addLane(baseY, 0);
								}
							} break;
						}
					}
				} break;

				case 16:
				{
					Sprite sprites[] = new Sprite[2];
					
					int cloudid = 0;
					Actor actor;
					
					// An even draw sets modx. Below activeCount 5 that keeps all four clouds in
					// the left half, and an odd draw keeps them in the right half. From
					// activeCount 5 up they spread across the whole width.
					final int parity = randomBetween(1, 99) % 2;
					int modx = 0;
							
					if(parity == 0)
					{
						modx = 1;
					}
					
					final int step = 4;
					
					// Four clouds are built per slot, each with its own randomly drawn variant,
					// jitter and lift.
					for(int i = 0; i < step; i++)
					{
						cloudid = randomBetween(0, 3);
						final int jitter = randomBetween(0, 10);
						final int lift = randomBetween(0, 30);
						
						switch(cloudid)
						{
							case 0:
								sprites[0] = new Sprite(cloudFrames[0]);
								sprites[1] = new Sprite(cloudFrames[1]);
								break;
	
							case 1:
								sprites[0] = new Sprite(cloudFrames[2]);
								sprites[1] = new Sprite(cloudFrames[3]);
								break;
	
							case 2:
								sprites[0] = new Sprite(cloudFrames[4]);
								sprites[1] = new Sprite(cloudFrames[5]);
								break;
	
							case 3:
								sprites[0] = new Sprite(cloudFrames[6]);
								sprites[1] = new Sprite(cloudFrames[7]);
								break;
						}
						
						// Halved frame sizes are used both as the Actor's size and as the minimum
						// x margin in the placement ranges below.
						final int w1 = sprites[0].frame(0).width / 2;
						final int h1 = sprites[0].frame(0).height / 2;
						
						// This constructor call puts this in the ninth position, unlike the other
						// Actor calls in this method.
						actor = new Actor(3, 16, sprites[0], sprites[1], 0, 0, w1, h1, this , 0, 0);
						activeSprites.addElement(actor);
						
						if(activeCount < 5)
						{
	
							if(modx != 0)
							{
								// jitter is added to x. The vertical spread comes from
								// subtracting lift from baseY.
								actor.setX(randomBetween(w1, screenWidth / 2) + jitter);
								
							}
							else
							{
								actor.setX(randomBetween(screenWidth / 2, screenWidth - bestScore - w1) + jitter);
							}
						}
						else
						{
							actor.setX(randomBetween(w1, screenWidth - bestScore - w1) + jitter);
						}
						
						actor.y = baseY - lift;
					}
					
				} break;
				
				case 17:
				{
					spawnForType(baseY, 17);
				} break;
				
				case 18:
				{
					Sprite sprites[] = new Sprite[2];
					sprites[0] = new Sprite(bowPieces[0]);
					sprites[1] = new Sprite(bowPieces[1]);
					
					final int w1 = sprites[0].frame(0).width;
					final int h1 = sprites[0].frame(0).height;

					final int w2 = sprites[1].frame(0).width;
					final int h2 = sprites[1].frame(0).height;
					
					// Same left and right formulas as slot type 22. With bestScore 10,
					// bonusCollected 6, bonusTotal 8 and screenWidth 240, leftX is 7 and rightX is
					// 234.
					final int leftX = bestScore - (bonusCollected / 2);
					final int rightX = screenWidth - bestScore + (bonusTotal / 2);
					
					Actor actor;
					if(currentDelay == 0)
					{
						actor = new Actor(11, 18, sprites[0], sprites[0], 0, 0, w1, h1, 0, this, 0);
						activeSprites.addElement(actor);
						actor.setX(leftX);
					}
					else
					{
						actor = new Actor(11, 18, sprites[1], sprites[1], sprites[1].frame(0).x, 0, w2, h2, 1, this, 0);
						activeSprites.addElement(actor);
						actor.setX(rightX);
					}
					actor.y = baseY;
				} break;

				case 19:
				{
					addLane(baseY, 19);
				} break;

				case 20:
				{
					Sprite sprites[] = new Sprite[2];
					sprites[0] = new Sprite(amuletPieces[0]);
					sprites[1] = new Sprite(amuletPieces[1]);
					
					final int w1 = sprites[0].frame(0).width;
					final int h1 = sprites[0].frame(0).height;

					final int w2 = sprites[1].frame(0).width;
					final int h2 = sprites[1].frame(0).height;
					
					final int leftX = 0;
					// The left variant sits at x 0. The right variant is inset by a sixth of
					// bestScore, so bestScore 60 on a 240-wide screen gives 230.
					final int rightX = screenWidth - (bestScore / 6);
					
					Actor actor;
					if(currentDelay == 0)
					{
						actor = new Actor(11, 20, sprites[0], sprites[0], 0, 0, w1, h1, 0, this, 0);
						activeSprites.addElement(actor);
						actor.setX(leftX);
					}
					else
					{
						actor = new Actor(11, 20, sprites[1], sprites[1], sprites[1].frame(0).x, 0, w2, h2, 1, this, 0);
						activeSprites.addElement(actor);
						actor.setX(rightX);
					}
					actor.y = baseY;
				} break;

				case 21:
				{
					addLane(baseY, 21);
				} break;

				case 22:
				{
					Sprite sprites[] = new Sprite[2];
					sprites[0] = new Sprite(cloakPieces[0]);
					sprites[1] = new Sprite(cloakPieces[1]);
					
					final int w1 = sprites[0].frame(0).width;
					final int h1 = sprites[0].frame(0).height;

					final int w2 = sprites[1].frame(0).width;
					final int h2 = sprites[1].frame(0).height;
					
					final int leftX = bestScore - (bonusCollected / 2);
					final int rightX = screenWidth - bestScore + (bonusTotal / 2);
					
					Actor actor;
					if(currentDelay == 0)
					{
						actor = new Actor(11, 22, sprites[0], sprites[0], 0, 0, w1, h1, 0, this, 0);
						activeSprites.addElement(actor);
						actor.setX(leftX);
					}
					else
					{
						actor = new Actor(11, 22, sprites[1], sprites[1], sprites[1].frame(0).x, 0, w2, h2, 1, this, 0);
						activeSprites.addElement(actor);
						actor.setX(rightX);
					}
					actor.y = baseY;
				} break;

				case 23:
				{
					Sprite sprites[] = new Sprite[2];
					sprites[0] = new Sprite(beetleFrames[0]);
					sprites[1] = new Sprite(beetleFrames[1]);
					
					final int w1 = sprites[0].frame(0).width;
					final int h1 = sprites[0].frame(0).height;

					final int w2 = sprites[1].frame(0).width;
					final int h2 = sprites[1].frame(0).height;
					
					final int leftX = 0;
					// The right variant is inset by a third of bestScore. Unlike the other
					// two-sided cases, it passes 0 rather than the frame's x offset.
					final int rightX = screenWidth - (bestScore / 3);
					
					Actor actor;
					if(currentDelay == 0)
					{
						actor = new Actor(15, 23, sprites[0], sprites[0], 0, 0, w1, h1, 0, this, 0);
						activeSprites.addElement(actor);
						actor.setX(leftX);
					}
					else
					{
						actor = new Actor(15, 23, sprites[1], sprites[1], 0, 0, w2, h2, 1, this, 0);
						activeSprites.addElement(actor);
						actor.setX(rightX);
					}
					actor.y = baseY;
				} break;

				case 27:
				{
					spawnForType(baseY, 27);
				} break;

				case 28:
				{
					Sprite sprites[] = new Sprite[4];

					sprites[0] = new Sprite(armorPieces[0]);
					sprites[1] = new Sprite(armorPieces[1]);
					sprites[2] = new Sprite(armorPieces[2]);
					sprites[3] = new Sprite(armorPieces[3]);
					
					final int w1 = sprites[0].frame(0).width;
					final int h1 = sprites[0].frame(0).height;

					// The right variant takes its size from sprites[2], the first of the second
					// pair, and uses sprites[2] and sprites[3] as its two Sprites.
					final int w2 = sprites[2].frame(0).width;
					final int h2 = sprites[2].frame(0).height;
					
					final int offsetX = bonusCollected / 2;
					final int x1 = offsetX;
					final int x2 = bonusTotal / 2;
					
					Actor actor;
					if(currentDelay == 0)
					{
						actor = new Actor(11, 28, sprites[0], sprites[1], 0, 0, w1, h1, 0, this, 0);
						activeSprites.addElement(actor);
						actor.setX(bestScore - x1);
					}
					else
					{
						actor = new Actor(11, 28, sprites[2], sprites[3], sprites[2].frame(0).x, 0, w2, h2, 1, this, 0);
						activeSprites.addElement(actor);
						actor.setX(screenWidth - bestScore + x2);
					}
					actor.y = baseY;
				} break;

				case 32:
				{
					addLane(baseY, 32);
				} break;

				case 33:
				{
					spawnForType(baseY, 33);
				} break;

				case 36:
				{
					// With cooldown 61 and bonusLocked2 false, spawnActor(5) runs and baseY is not
					// passed on. Otherwise lane type 0 is added at baseY.
					if(cooldown > 60 && !bonusLocked2)
					{
						spawnActor(5);
					} 
					else
					{
						addLane(baseY, 0);
					}
				} break;
				
				case 39:
				{
					Sprite sprites[] = new Sprite[4];
					
					sprites[0] = new Sprite(chestFrames[0]);
					sprites[1] = new Sprite(chestFrames[1]);
					sprites[2] = new Sprite(chestFrames[2]);
					sprites[3] = new Sprite(chestFrames[3]);

					
					// Both variants pass their first frame's x and y offsets to the Actor. The
					// other cases pass a zero y offset.
					final int leftOffsetX = sprites[0].frame(0).x;
					final int leftOffsetY = sprites[0].frame(0).y;
					
					final int w1 = sprites[0].frame(0).width;
					final int h1 = sprites[0].frame(0).height;

					final int rightOffsetX = sprites[2].frame(0).x;
					final int rightOffsetY = sprites[2].frame(0).y;
					
					final int w2 = sprites[2].frame(0).width;
					final int h2 = sprites[2].frame(0).height;
					
					final int x1 = bonusCollected / 2;
					final int x2 = bonusTotal / 2;
					
					Actor actor;
					if(currentDelay == 0)
					{
						actor = new Actor(11, 39, sprites[0], sprites[1], leftOffsetX, leftOffsetY, w1, h1, 0, this, 0);
						activeSprites.addElement(actor);
						actor.setX(bestScore - x1);
					}
					else
					{
						actor = new Actor(11, 39, sprites[2], sprites[3], rightOffsetX, rightOffsetY, w2, h2, 1, this, 0);
						activeSprites.addElement(actor);
						actor.setX(screenWidth - bestScore + x2);
					}

					actor.y = baseY;
				} break;

				case 40:
				{
					Sprite sprites[] = new Sprite[2];
					Actor actor;
					
					sprites[0] = new Sprite(axePieces[0]);
					sprites[1] = new Sprite(axePieces[1]);
					
					final int w1 = sprites[0].frame(0).width;
					final int h1 = sprites[0].frame(0).height;
					
					// Here currentDelay 0 puts the axe on the right side, at screenWidth - w1 -
					// bestScore. This is the reverse of the other two-sided cases.
					if(currentDelay == 0)
					{
						actor = new Actor(2, 40, sprites[0], sprites[1], 0, 0, w1, h1, 1, this, 0);
						activeSprites.addElement(actor);
						actor.setX(screenWidth - w1 - bestScore);
					}
					else
					{
						actor = new Actor(2, 40, sprites[0], sprites[1], 0, 0, w1, h1, 0, this, 0);
						activeSprites.addElement(actor);
						actor.setX(bestScore);
					}

					actor.y = baseY;
					
					// A second Actor is added at the same baseY, built from hudTile with zero
					// width and height and placed at bestScore - bonusCollected.
					Sprite tempSprite = new Sprite(hudTile);
					randomBetween(3, 100);
					actor = new Actor(18, 41, tempSprite, tempSprite, 0, 0, 0, 0, 1, this, 0);
					activeSprites.addElement(actor);
					actor.setX(bestScore - bonusCollected);
					actor.y = baseY;
				} break;

				case 47:
				{
					addLane(baseY, 47);
				} break;

			}

			// Counts each processed slot, including cases that spawn nothing, such as an unlisted
			// slot value or an unmatched random pick under type 14.
			bonusTimer++;
		}
	}

}
