import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Defines GameScreen, an abstract class that implements Runnable.
// This class represents a game screen that can be started or stopped, but
// is event driven when the screen is at an idle state.
public abstract class GameScreen implements Runnable {
	// ここにMIDLETのクラス
	// This section defines some attributes common to all implementations of
	// this class.
	public static WrappedTextList textList;
	public static GameMidlet midlet; // Reference to the main midlet class.
	public static GameCanvas canvas; // Reference to the game canvas.
	public static int width; // Canvas width.
	public static int height; // Canvas height;
	public int bgColor; // Background color of an instance.
	public boolean dirty; // True if a screen repaint is needed.
	public boolean ready;
	/**
	 * This flag is static, so it is shared across all screens. Stopping any screen ends the single
	 * tick loop.
	 */
	public static volatile boolean running;
	// True if a thread for this screen is running.
	public static boolean selectOpen;
	// True if the select menu is open.
	public long now;
	public long nextTick; // アクションが起こる時の始まり
	public long period; // アクションが起こるインターバル
	public static volatile Thread thread; // A thread for this screen.

	public GameScreen() {
		// 白をBackgroundにする
		this.bgColor = 0xffffff;
		this.dirty = false;
		this.ready = false;
	}

	// Adds a child sprite to this screen.
	public void addSprite(AnimSprite child) {

	}

	// Marks this screen as dirty, so that a repaint request can be sent.
	public void markDirty() {
		this.dirty = true;
	}

	// Clears the "dirty" flag of this screen after a repaint request.
	public void clearDirty() {
		this.dirty = false;
	}

	// Performs the actions required before a screen is drawn to the canvas.
	public abstract void onEnter();

	public abstract void releaseScreen();

	// Runs the actions needed in the release of reference variables.

	// Pauses this screen.
	public void onPause() {

	}

	// Run the actions needed before this screen is stopped by user.
	public void onExit() {

	}

	// Runs a routine periodically if the screen is ticking.
	public void onTick() {

	}

	// Starts the screen. This method is typically inherited.
	public void start(long period) {
		this.period = period;
		// A thread is created on every call; only the latest one started ticks, so an older loop
		// still running ends at its next check.
		thread = new Thread(this);
		thread.start();
	}

	// Stops the screen. This method is typically inherited.
	public synchronized void stop() {
		running = false;
		if (thread != null) {
			thread = null;
		}
	}

	// Handles a key code sent to this screen.
	public abstract void handleKey(int keyCode);

	public void dispatchKey(int keyCode) {
		switch (keyCode) {
			case 1:
				this.textList.moveUp();
				break;
			case 3:
				this.textList.moveDown();
				break;
			case 9:
			case 11:
				this.getMidlet().onFireKey(this.textList.cursor);
				break;
			case 13:
				// select key
				selectOpen = false;
				this.canvas.removeAllCommands();
				this.onPause();
		}

		this.markDirty();
	}

	// render
	public abstract void renderScreen(Graphics graphics);

	// Get the reference of the main class of this program.
	public GameMidlet getMidlet() {
		return midlet;
	}

	// Get the canvas object associated with this program.
	public GameCanvas getGameCanvas() {
		return canvas;
	}

	// Create a plain text list for this screen.
	public static WrappedTextList createTextList() {
		return new WrappedTextList(canvas.getResources(), false);
	}

	// Create a bordered text list for this screen.
	public static WrappedTextList createBorderedTextList() {
		return new WrappedTextList(canvas.getResources(), true);
	}

	// Fills the background with a plain color.
	public void clearBackground(Graphics graphics) {
		graphics.setColor(this.bgColor);
		graphics.fillRect(0, 0, this.width, this.height);
	}

	// Perform actions needed to display the select menu.
	public void showSelectMenu() {
		this.onExit();
		this.selectOpen = true;
		this.canvas.setSelectCommand("Select");
		this.markDirty();
	}

	// Calls onTick every period milliseconds while running.
	public void run() {
		Thread self = Thread.currentThread();
		running = true;
		this.now = System.currentTimeMillis();
		this.nextTick = System.currentTimeMillis() + this.period;

		while (running && thread == self) {
			if (this.now >= this.nextTick) {
				synchronized (this) {
					// The next tick is timed from when this one fired, so late ticks shift the
					// schedule and are never made up.
					this.nextTick = this.now + this.period;
					if (running && thread == self) {
						this.onTick();
					}
					// 画面に変化があるときは
					if (this.dirty) {
						canvas.repaint();
					}
				}

				Thread.yield();
			}

			this.now = System.currentTimeMillis();
		}

		if (thread == self) {
			thread = null;
		}
	}

	// Loads spritesheet data from a DataInputStream resource.
	public void loadLayout(String fileName) {
		AnimSprite prev = null;
		try {
			DataInputStream inputStream =
					new DataInputStream(this.getClass().getResourceAsStream(fileName));
			// この後のデータの数=sifファイル(/db.sif)で登録されている画像数
			byte total = inputStream.readByte();

			for (byte i = 0; i < total; i++) {
				// 同一画像を何個用意するか
				byte count = inputStream.readByte();
				// Add the first sprite to the sprite list.
				prev = this.readSprite(inputStream, prev);
				this.addSprite(prev);
				// Now add any additional sprite as copies.
				for (byte j = 1; j < count; j++) {
					this.addSprite(prev.copy());
				}
			}
			inputStream.close();
		} catch (IOException e) {

		}
	}

	// Reads sprite data.
	// inputStreamはファイルのデータ
	public AnimSprite readSprite(DataInputStream inputStream, AnimSprite prev)
			throws IOException {
		AnimSprite sprite = null;
		AnimSprite result = prev;
		FrameGroup frameGroup = null;
		Image image = null;
		// The path has the form "/XY.png", where the two spaces are filled with the two name bytes
		// read from the stream.
		byte[] path = new byte[7];
		path[0] = '/';
		path[1] = ' ';
		path[2] = ' ';
		path[3] = '.';
		path[4] = 'p';
		path[5] = 'n';
		path[6] = 'g';

		byte flags = inputStream.readByte();
		byte frameCount = inputStream.readByte();
		byte defaultFrame = inputStream.readByte();
		loadImage:
		{
			if (frameCount > 0) {
				if ((flags & 7) == 0) {
					// Flag bit 64 reuses the previous sprite's image and reads no name bytes.
					if ((flags & 64) != 0) {
						image = result.image;
						break loadImage;
					}

					path[1] = inputStream.readByte();
					path[2] = inputStream.readByte();
					if ((flags & 16) != 0) {
						int imageSize = inputStream.readInt();
						int paletteLength = inputStream.readInt();
						byte[] paletteData = new byte[paletteLength];
						inputStream.readFully(paletteData);
						image = canvas.loadPaletteImage(new String(path), imageSize, paletteData);
						break loadImage;
					}

					image = canvas.loadImage(new String(path));
					break loadImage;
				}
			}

			image = null;
		}
		// The low three flag bits choose the type: 0 is a single sprite and 1 is a group whose
		// frameCount children follow immediately.
		switch (flags & 7) {
			case 0:
				sprite = new AnimSprite(image, frameCount);
				result = sprite;
				break;
			case 1:
				// 複数のアニメーションをまとめているので
				frameGroup = new FrameGroup(frameCount);
				result = frameGroup;
		}

		result.id = inputStream.readByte();
		if ((flags & 32) != 0) {
			result.posX = inputStream.readShort();
			result.posY = inputStream.readShort();
		}

		byte frame;
		if ((flags & 8) != 0) {
			// Flag bit 8 reads three tables of defaultFrame bytes each and starts at frame 0;
			// otherwise defaultFrame is the starting frame.
			byte[][] tables = new byte[3][defaultFrame];
			inputStream.readFully(tables[0], 0, defaultFrame);
			inputStream.readFully(tables[1], 0, defaultFrame);
			inputStream.readFully(tables[2], 0, defaultFrame);
			sprite.setTables(tables[0], tables[1], tables[2]);
			frame = 0;
		} else {
			frame = defaultFrame;
		}
		// 複数のアニメーションをまとめる場合には
		if (frameGroup != null) {
			// Each child reads with the previous child as its prev, so bit 64 can share an image
			// within the group. The child's id is overwritten with its slot.
			for (byte slot = 0; slot < frameCount; slot++) {
				sprite = this.readSprite(inputStream, sprite);
				sprite.id = slot;
				frameGroup.children[slot] = sprite;
			}
		}

		result.setFrame(frame);
		return result;
	}
}
