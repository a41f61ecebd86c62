/*
 * Renders text either from an image atlas whose glyph metrics are read from a stream, or, when
 * images are off or missing, from a system Font with an optional one-pixel outline. Glyphs are
 * found through an open-addressed hash table keyed by character, and characters without a glyph
 * fall back to the space glyph. stringWidth and drawString advance by the same amount per glyph:
 * its width plus spacing.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	Image image;
	Font font;
	private int color;
	private int borderColor;
	boolean bordered;
	int spacing;
	private int ascent;
	private int descent;
	private byte[] xOffsets;
	private short[] yOffsets;
	byte[] widths;
	private byte[] heights;
	private byte[] baselines;
	private int[] hashTable;

	public BitmapFont(Image fontImage, DataInputStream fontData, Font systemFont, int textColor, int borderColor)
			throws IOException {
		if ((DCMonk.useImages) && (fontImage != null)) {
			image = fontImage;
			// Stream layout: glyph count, spacing, ascent and descent, then runs of an
			// unsigned-byte length and a starting character, each followed by five metrics per
			// consecutive character; glyph slots fill from the last index down.
			int count = fontData.readShort();
			spacing = fontData.readByte();
			ascent = fontData.readByte();
			descent = fontData.readByte();
			// hash table size: smallest power of two not below 4/3 of the glyph count
			for (int size = 1;; size <<= 1) {
				if (size >= (count << 2) / 3) {
					hashTable = new int[size];
					xOffsets = new byte[count];
					yOffsets = new short[count];
					widths = new byte[count];
					heights = new byte[count];
					baselines = new byte[count];
					char c = '\000';
					while (count > 0) {
						int runLength = fontData.read();
						c = fontData.readChar();
						for (; runLength-- > 0; c += 1) {
							count--;
							xOffsets[count] = fontData.readByte();
							yOffsets[count] = fontData.readShort();
							widths[count] = fontData.readByte();
							heights[count] = fontData.readByte();
							baselines[count] = fontData.readByte();
							insertGlyph(c, (short) count);
						}
					}
					break;
				}
			}
		} else {
			font = systemFont;
			color = textColor;
			this.borderColor = borderColor;
			// A border colour of -1 means no outline.
			bordered = borderColor != -1;
		}
	}

	/**
	 * Returns -1 only when neither c nor a space has a glyph.
	 */
	final int glyphIndex(char c) {
		int n = findGlyph(c);
		if (n == -1) {
			n = findGlyph(' ');
		}
		return n;
	}

	public final int stringWidth(String message) {
		if ((!DCMonk.useImages) || (image == null)) {
			return font.stringWidth(message) + (bordered ? 2 : 0);
		}
		int dx = 0;
		for (int i = 0; i < message.length(); i++) {
			char c = message.charAt(i);
			int n = glyphIndex(c);
			dx += widths[n] + spacing;
		}
		// A negative spacing is given back once, for the last glyph: widths 5 and 5 with spacing
		// -1 give 8, then 9.
		if (spacing < 0) {
			dx -= spacing;
		}
		return dx;
	}

	public final int getHeight() {
		if ((!DCMonk.useImages) || (image == null)) {
			return font.getHeight() + (bordered ? 2 : 0);
		}
		return ascent + descent;
	}

	public final void drawString(Graphics g, String message, int x, int y,
			int anchor) {
		if ((!DCMonk.useImages) || (image == null)) {
			g.setFont(font);
			int c = g.getColor();
			// The outline is four copies offset by one pixel; the anchor point is first moved one
			// pixel inward so the outline stays within the anchored box.
			if (bordered) {
				if ((anchor & 0x4) != 0) {
					x++;
				} else if ((anchor & 0x8) != 0) {
					x--;
				}
				if ((anchor & 0x10) != 0) {
					y++;
				} else if ((anchor & 0x20) != 0) {
					y--;
				}
				g.setColor(borderColor);
				g.drawString(message, x, y - 1, anchor);
				g.drawString(message, x - 1, y, anchor);
				g.drawString(message, x + 1, y, anchor);
				g.drawString(message, x, y + 1, anchor);
			}
			g.setColor(color);
			g.drawString(message, x, y, anchor);
			g.setColor(c);
			return;
		}
		// Anchors are the Graphics constants: HCENTER and RIGHT shift x by half or all of the
		// width, TOP and BOTTOM move y onto the baseline via ascent or descent, and VCENTER draws
		// nothing.
		if ((anchor & 0x1) != 0) {
			x -= stringWidth(message) >> 1;
		} else if ((anchor & 0x8) != 0) {
			x -= stringWidth(message);
		}
		if ((anchor & 0x10) != 0) {
			y += ascent;
		} else if ((anchor & 0x20) != 0) {
			y -= descent;
		}
		if ((anchor & 0x2) != 0) {
			return;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		for (int i = 0; i < message.length(); i++) {
			char c = message.charAt(i);
			int n = glyphIndex(c);
			byte w = widths[n];
			if (c != ' ') {
				byte dy = baselines[n];
				byte h = heights[n];
				int clipRight = clipX + clipWidth;
				int clipBottom = clipY + clipHeight;
				// Each glyph is drawn by clipping to its cell intersected with the caller's clip,
				// then drawing the whole atlas shifted so the glyph's atlas position lands at x;
				// the clamps keep width and height at least zero. The caller's clip is restored at
				// the end.
				int cellX = Math.max(clipX, x);
				int cellY = Math.max(clipY, y - dy);
				int cellWidth = Math.max(cellX, Math.min(clipRight, x + w)) - cellX;
				int cellHeight = Math.max(cellY, Math.min(clipBottom, y - dy + h)) - cellY;
				g.setClip(cellX, cellY, cellWidth, cellHeight);
				int atlasX = xOffsets[n] & 0xFF;
				g.drawImage(image, x - atlasX, y - yOffsets[n] - dy, 20);
			}
			x += w + spacing;
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Linear probing from the hash, masked by the table size, which is a power of two; an entry
	 * packs the character in the high 16 bits and the glyph index in the low 16, and 0 marks an
	 * empty slot.
	 */
	private void insertGlyph(char charCode, short glyphIndex) {
		int index = hashChar(charCode);
		for (int i = 0; i < hashTable.length; i++) {
			if (hashTable[(index & hashTable.length - 1)] == 0) {
				hashTable[(index & hashTable.length - 1)] = (charCode << 16 | glyphIndex & 0xFFFF);

				return;
			}
			index++;
		}
	}

	/**
	 * Stops at the first empty slot or after one full lap.
	 */
	private int findGlyph(char charCode) {
		int index = hashChar(charCode);
		for (int i = 0; i < hashTable.length; i++) {
			int value = hashTable[(index & hashTable.length - 1)];
			if (value == 0) {
				break;
			}
			if (value >>> 16 == charCode) {
				return value & 0xFFFF;
			}
			index++;
		}
		return -1;
	}

	private static int hashChar(char c) {
		return (c + 4660) * (c + 17185);
	}
}
