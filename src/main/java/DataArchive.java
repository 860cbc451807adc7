/*
 * Loads a glyph sheet and a binary layout table at construction, then turns non-negative integers
 * into glyph indices and draws each glyph by clipping to its cell. The table gives column and row
 * counts, the sheet's pixel size, a ten-entry digit map, then per-cell heights and widths. Callers
 * pass each byte from digits to drawGlyph and advance x by the returned width.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DataArchive {

	public byte cellWidth;

	public byte cellHeight;

	public byte columns;

	public byte rows;

	public byte[] digitMap;

	public byte[] widths;

	public byte[] heights;

	private Image sheet;

	public DataArchive() {
		try {
			this.sheet = Image.createImage("/fs.png");
			DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/fn.dat"));
			this.columns = stream.readByte();
			this.rows = stream.readByte();
			this.cellWidth = (byte)(stream.readShort() / this.columns);
			this.cellHeight = (byte)(stream.readShort() / this.rows);
			this.digitMap = new byte[10];
			stream.readFully(this.digitMap, 0, this.digitMap.length);
			int cellCount = this.columns * this.rows;
			this.widths = new byte[cellCount];
			this.heights = new byte[cellCount];
			stream.readFully(this.heights, 0, cellCount);
			stream.readFully(this.widths, 0, cellCount);
			stream.close();
		} catch (IOException e) {
		}

	}
	// 数値を配列に変換する（3つの数値なら[3]の配列になる）
	public byte[] digits(int value) {
		int rest = value / 10;
		byte index = 0;

		while(rest > 0) {
			rest /= 10;
			++index;
		}

		byte[] result = new byte[index + 1];
		int remaining = value;

		while(index >= 0) {
			result[index] = this.digitMap[remaining % 10];
			remaining /= 10;
			--index;
		}

		return result;
	}

	public static int toUnsigned(byte value) {
		return (value + 256) % 256;
	}
	// graphicsはCanvas環境（paint)、glyphはdigits()の戻り値
	public byte drawGlyph(Graphics graphics, byte glyph, int x, int y) {
		int glyphIndex = toUnsigned(glyph);
		graphics.setClip(x, y, this.widths[glyphIndex], this.heights[glyphIndex]);
		// Shifts the whole sheet so the glyph's cell lands at (x, y): with 10 columns and 12x16
		// cells, glyph 13 is column 3, row 1, so the sheet is drawn at (x - 36, y - 16).
		graphics.drawImage(this.sheet, x - glyphIndex % this.columns * this.cellWidth, y - glyphIndex / this.columns * this.cellHeight, Graphics.TOP | Graphics.LEFT);
		return this.widths[glyphIndex];
	}
}
