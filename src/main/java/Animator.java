/*
 * Plays a Sequence, or one chosen from an array, against a fixed-point clock and draws its current
 * frame. advance scales milliseconds by speed into frameTime, steps frameIndex past each frame's
 * duration and counts plays in repeatsLeft, where -1 is endless and 0 is finished. restart,
 * seekFrame and setSequence reset that clock. drawFrame turns frameIndex, frameTime and loopCount
 * into one draw time. It then either draws the sequence directly or renders it into an off-screen
 * image first, using two static Vectors as a buffer pool shared by all instances.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Animator {
	private Sequence[] sequences;
	private Sequence currentSeq;
	private int frameIndex;
	private int frameTime;
	private boolean looping;
	/**
	 * -1 repeats forever, -2 reads the sequence's looping flag at each restart, and any other
	 * value becomes the play count in repeatsLeft.
	 */
	private int loopMode;
	private int repeatsLeft;
	private static boolean useFastPath = true;
	private static Vector cachePool;
	private static Vector freePool;
	private static int fixedShift = 10;

	/**
	 * Times carry 10 fractional bits, so fixedOne is 1024 and a speed of 1024 is the normal rate.
	 */
	private static int fixedOne = 1 << fixedShift;
	private int speed = fixedOne;
	private int loopCount;

	public Animator(int id) {
		this(FrameTable.load(id));
	}

	public Animator(int[] ids) {
		this(FrameTable.load(ids));
	}

	public Animator(Sequence[] seq) {
		if (seq.length == 1) {
			setFrames(null, seq[0], -2);
		} else {
			setFrames(seq, null, -2);
		}
	}

	public Animator(Sequence seq) {
		setFrames(null, seq, -2);
	}

	private Animator(Sequence[] seq, boolean repeat) {
		if (seq.length == 1) {
			setFrames(null, seq[0], repeat ? -1 : 1);
		} else {
			setFrames(seq, null, repeat ? -1 : 1);
		}
	}

	public Animator(Sequence seq, boolean repeat) {
		setFrames(null, seq, repeat ? -1 : 1);
	}

	public Animator() {
	}

	/**
	 * Copies the sequences and loop mode but not the playback position; any mode other than -1 or
	 * -2 is copied as a single play.
	 */
	public final Animator copy() {
		if (loopMode == -2) {
			if (sequences == null) {
				return new Animator(currentSeq);
			}
			return new Animator(sequences);
		}
		if (sequences == null) {
			return new Animator(currentSeq, loopMode == -1);
		}
		return new Animator(sequences, loopMode == -1);
	}

	private void setFrames(Sequence[] array, Sequence seq, int repeat) {
		if (sequences != null) {
			release();
		} else if (currentSeq != null) {
			currentSeq.release();
		}
		sequences = array;
		if (array != null) {
			int i = array.length;
			while (--i >= 0) {
				FrameTable.addRef(array[i], 1);
			}
		} else {
			FrameTable.addRef(seq, 1);
			currentSeq = seq;
		}
		setSequence(0, repeat, true);
	}

	public final Sequence getSequence() {
		return currentSeq;
	}

	public final Frame frame(int offset) {
		return currentSeq.getTrack(frameIndex).getFrame(offset);
	}

	/**
	 * Replays from the start to reach a time in milliseconds: repeating animations wrap it, and
	 * one-shot ones are capped at the duration. For duration 500 and 1200 on a repeating one, 200
	 * is played and loopCount becomes 2; speed is held at 1.0 and looping cleared so the replay is
	 * exact.
	 */
	public final void seekFrame(int frame) {
		int location = frame;
		int animationLength = currentSeq.getDuration();
		boolean loops = false;
		if (repeatsLeft == -1) {
			loops = true;
		} else if (repeatsLeft > 1) {
			loops = true;
		}
		if (loops) {
			location %= animationLength;
		} else if (location > animationLength) {
			location = animationLength;
		}
		restart(0);
		boolean wasLooping = looping;
		int oldSpeed = speed;
		looping = false;
		speed = fixedOne;
		advance(location);
		speed = oldSpeed;
		looping = wasLooping;
		if (loops) {
			loopCount = frame / animationLength;
		}
	}

	public final void advance(int ms) {
		if (repeatsLeft == 0) {
			return;
		}
		// At speed 1024, 5 ms becomes 5120; a positive step at positive speed whose product is 0
		// still adds one unit.
		if ((ms > 0) && ((ms *= speed) == 0) && (speed > 0)) {
			ms = 1;
		}
		int len = currentSeq.getFrameDuration(frameIndex);
		frameTime += ms;
		// keep the fixed-point time non-negative after an overflow
		if (frameTime < 0) {
			frameTime -= Integer.MIN_VALUE;
		}
		// Each pass consumes one frame duration: with 100 ms frames and 250 ms accumulated, two
		// frames pass and 50 ms remain, unless looping is set, which drops the remainder at each
		// step.
		for (; frameTime >> fixedShift >= len; len = currentSeq
				.getFrameDuration(frameIndex)) {
			int frameLength = len << fixedShift;
			frameTime -= frameLength;
			if (looping) {
				frameTime = 0;
			}
			int frameCount = currentSeq.getFrameCount();
			if (++frameIndex >= frameCount) {
				if (repeatsLeft > 0) {
					repeatsLeft -= 1;
				}
				// The final play parks on the last frame one unit short of its end, so isFinished
				// holds and that frame stays drawn.
				if (repeatsLeft == 0) {
					frameIndex = frameCount - 1;
					frameTime = frameLength - 1;
					break;
				}
				frameIndex = 0;
				loopCount += 1;
			}
		}
	}

	public final void drawFrame(int x, int y) {
		Sequence seq = currentSeq;
		Track track = seq.getTrack(frameIndex);
		int[][] trackCmds = track.getCommands();
		int numCmds = trackCmds.length;
		if (numCmds == 0) {
			return;
		}
		BufferedGraphics g = Screen.getBufferedGraphics();
		int color = g.getColor();

		int drawTime = currentSeq.getFrameStart(this.frameIndex)
				+ (this.frameTime >> fixedShift);

		int newX = 0;
		int newY = 0;

		boolean simpleDefaultTransform = false;
		// a fully transparent color draws nothing
		if ((color & 0xFF000000) != 0) {
			newX = seq.getOriginX();
			newY = seq.getOriginY();
		} else {
			return;
		}

		boolean complex = false;
		int offsetX = 0;
		int[] firstCmd = null;
		ImageBuffer img = null;
		// a single image command is drawn straight from its image
		if ((numCmds == 1) && ((firstCmd = trackCmds[0])[0] == 1)) {
			complex = true;
			simpleDefaultTransform = true;
			newX = -firstCmd[1];
			newY = -firstCmd[2];
			img = FrameTable.getImage(firstCmd[3]);
			int flip = firstCmd[4];
			// Flip bits 0 and 1 become the transform value passed to drawImage.
			if ((flip & 0x1) != 0) {
				offsetX++;
			}
			if ((flip & 0x2) != 0) {
				offsetX += 2;
			}
		}
		// Direct drawing needs a neutral tint, blend and alpha modes of at most 1, and no effect;
		// even then, a scale or rotation forces the off-screen path if any command is of kind 1,
		// 5, 7 or 9.
		if (!complex)
			if ((color == BufferedGraphics.NEUTRAL_TINT) && (g.getBlendMode() <= 1) && (g.getAlphaMode() <= 1)
					&& (g.getEffect() == 0)) {
				if ((g.getScaleX() != 1024) || (g.getScaleY() != 1024) || (g.getRotation() != 0)) {
					for (int i = 0; i < numCmds; i++) {
						int[] cmd = trackCmds[i];
						switch (cmd[0]) {
						case 1:
						case 5:
						case 7:
						case 9:
							complex = true;
							i = numCmds;
							break;
						}
					}
				}
			} else {
				complex = true;
			}
		drawTime += loopCount * seq.getDuration();
		if (!complex) {
			seq.draw(x, y, drawTime);
			return;
		}
		boolean cacheable = (useFastPath) && (seq.isCacheable());
		if (!simpleDefaultTransform) {
			int lw = seq.getWidth();
			int lh = seq.getHeight();
			boolean drawn = false;
			// Borrows a free buffer at least lw by lh, or makes one 20% larger (100 by 50 gives
			// 120 by 60), and clips it to lw by lh when the sizes differ; it stays in cachePool
			// until the final draw returns it to freePool.
			if (!cacheable) {
				track.prepare();
				if (cachePool == null) {
					cachePool = new Vector();
					freePool = new Vector();
				}
				boolean found = false;
				ImageBuffer buf = null;
				int i = freePool.size();
				while (--i >= 0) {
					buf = (ImageBuffer) freePool.elementAt(i);
					buf.setClip(0, 0, 0);
					if (lw <= buf.getWidth()) {
						if (lh <= buf.getHeight()) {
							freePool.removeElementAt(i);
							found = true;
							break;
						}
					}
				}
				if (!found) {
					int fillW = lw * 12 / 10;
					int fillH = lh * 12 / 10;
					buf = new ImageBuffer(fillW, fillH);
				}
				if ((lw != buf.getWidth()) || (lh != buf.getHeight())) {
					buf.setClip(0, lw, lh);
				}
				cachePool.addElement(buf);
				img = buf;
			} else {
				img = track.getCacheImage();
				// A cached track image is re-rendered only when the track is dirty or the graphics
				// report it out of date.
				if (!track.isDirty()) {
					drawn = g.isUpToDate(img);
				}
			}
			if (!drawn) {
				g.save();
				// Flags survive the reset; restore returns drawing to the previous target.
				int restore = g.getFlags();
				g.reset();
				g.setFlags(restore);
				g.setTarget(img, lw, lh);
				g.setTranslation(0, 0);
				g.clear(img);
				seq.draw(newX, newY, drawTime);
				g.restore();
			}
		}
		int oldTranslateX = g.getTranslateX();
		int oldTranslateY = g.getTranslateY();

		g.setTranslation(x, y);
		g.drawImage(img, -newX, -newY, offsetX, 20);
		g.setTranslation(oldTranslateX, oldTranslateY);
		if ((!cacheable) && (!simpleDefaultTransform)) {
			cachePool.removeElement(img);
			freePool.addElement(img);
		}
	}

	/**
	 * Swaps g into the shared BufferedGraphics for one drawFrame call and puts the previous
	 * Graphics back.
	 */
	public final void paint(Graphics g, int x, int y) {
		BufferedGraphics bg = Screen.getBufferedGraphics();
		Graphics oldG = bg.getGraphics();
		bg.setGraphics(g);
		drawFrame(x, y);
		bg.setGraphics(oldG);
	}

	public final void setSequence(int seqNum, int loopMode, boolean resetState) {
		if (sequences != null) {
			currentSeq = sequences[seqNum];
		}
		this.loopMode = loopMode;
		looping = resetState;
		restart(0);
	}

	/**
	 * Identity search: currentSeq must be in sequences, or the loop runs past the end.
	 */
	public final int getSequenceIndex() {
		if (sequences == null) {
			return 0;
		}
		int i = 0;
		while (currentSeq != sequences[i]) {
			i++;
		}
		return i;
	}

	public final int getSequenceCount() {
		if (sequences == null) {
			if (currentSeq != null) {
				return 1;
			}
			return 0;
		}
		return sequences.length;
	}

	public final void restart(int frame) {
		frameIndex = frame;
		loopCount = 0;
		if (loopMode == -2) {
			if (currentSeq.isLooping()) {
				repeatsLeft = -1;
			} else {
				repeatsLeft = 1;
			}
		} else {
			repeatsLeft = loopMode;
		}
		frameTime = 0;
	}

	public final boolean isFinished() {
		return repeatsLeft == 0;
	}

	public final int getX() {
		return currentSeq.getX();
	}

	public final int getY() {
		return currentSeq.getY();
	}

	public final int getWidth() {
		return currentSeq.getWidth();
	}

	public final int getHeight() {
		return currentSeq.getHeight();
	}

	public final void release() {
		if (sequences != null) {
			int i = sequences.length;
			while (--i >= 0) {
				if (sequences[i] != null) {
					sequences[i].release();
				}
			}
			FrameTable.purge();
			sequences = null;
		} else if (currentSeq != null) {
			currentSeq.release();
			FrameTable.purge();
		}
		currentSeq = null;
	}
}
