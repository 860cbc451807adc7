/*
 * Holds one horizontal strip image cut into equal-width frames, and draws one frame by clipping to
 * the frame rectangle and shifting the image left by the frame offset. A frame is picked directly
 * with setFrame, or through optional per-step tables. In those tables, offsetTable maps a step to
 * a strip column and dxTable/dyTable add a position change at that step. setTables installs the
 * tables and applies step 0 at once. The two next-links let one instance sit in two separate
 * linked lists.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimSprite {

	public Image image;
	public int posX;
	public int posY;
	public int frameOffset;
	public int frameWidth;
	public int frameHeight;
	public byte[] dxTable;
	public byte[] dyTable;
	public byte[] offsetTable;
	public int id;
	public int frameIndex;
	public boolean visible;
	public AnimSprite nextInBucket;
	public AnimSprite nextInSlot;

	/**
	 * Frame width is the strip width divided by count, so a 48-pixel strip with count 3 gives
	 * 16-pixel frames; a null image leaves the sprite hidden with zero sizes.
	 */
	public AnimSprite(final Image image, final int count) {
		this.image = image;
		this.visible = (image != null);
		if (this.visible) {
			this.frameHeight = image.getHeight();
			this.frameWidth = image.getWidth() / count;
		}
	}

	public AnimSprite copy() {
		// The frame count is recovered as image width over frameWidth, and the three table arrays
		// are shared by reference with the copy.
		final AnimSprite sprite = new AnimSprite(this.image, (this.image == null) ? 0 : (this.image.getWidth() / this.frameWidth));
		sprite.id = this.id;
		sprite.posX = this.posX;
		sprite.posY = this.posY;
		sprite.setFrame(this.frameIndex);
		sprite.dxTable = this.dxTable;
		sprite.dyTable = this.dyTable;
		sprite.offsetTable = this.offsetTable;
		return sprite;
	}

	public void setFrame(final int index) {
		this.frameIndex = index;
		if (this.frameIndex > -1) {
			this.frameOffset = this.frameIndex * this.frameWidth;
		}
	}

	public void seekFrame(final int index) {
		if (this.offsetTable != null) {
			this.frameIndex = index;
			if (this.frameIndex > -1) {
				// Unlike setFrame, the column comes from offsetTable: step 2 with offsetTable[2] =
				// 4 and 16-pixel frames gives offset 64, and each call also adds that step's dx/dy
				// to the position.
				this.frameOffset = this.offsetTable[this.frameIndex] * this.frameWidth;
				this.posX += this.dxTable[this.frameIndex];
				this.posY += this.dyTable[this.frameIndex];
			}
		}
	}

	public int getPosY() {
		return this.posY;
	}

	public int getPosX() {
		return this.posX;
	}

	public int getRight() {
		return this.posX + this.frameWidth;
	}

	public void setTables(final byte[] offsets, final byte[] dx, final byte[] dy) {
		this.offsetTable = offsets;
		this.dxTable = dx;
		this.dyTable = dy;
		this.seekFrame(0);
	}

	public void translate(final int dx, final int dy) {
		this.posX += dx;
		this.posY += dy;
	}

	public void nextFrame() {
		if (this.offsetTable != null) {
			// Wraps to 0 after the last entry, so with four entries the index runs 0, 1, 2, 3, 0.
			this.frameIndex = ((this.frameIndex == this.offsetTable.length - 1) ? 0 : (this.frameIndex + 1));
			if (this.frameIndex > -1) {
				this.frameOffset = this.offsetTable[this.frameIndex] * this.frameWidth;
				this.posX += this.dxTable[this.frameIndex];
				this.posY += this.dyTable[this.frameIndex];
			}
		}
	}

	public void paint(final Graphics g) {
		try {
			// A negative frameIndex hides the sprite without touching visible.
			if (this.visible && this.frameIndex > -1) {
				g.setClip(this.posX, this.posY, this.frameWidth, this.frameHeight);
				// Drawing the strip frameOffset pixels to the left puts the wanted column at posX,
				// and the clip hides its neighbours.
				g.drawImage(this.image, this.posX - this.frameOffset, this.posY, Graphics.TOP | Graphics.LEFT);
			}
		} catch (Exception ex) {}
	}
}
