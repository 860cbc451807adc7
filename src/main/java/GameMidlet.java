/*
 * Sets up one shared game canvas on the first startApp call, wires it into the static fields of
 * Sprite and GameScreen, and then hands control to subclass hooks for start, stop, keys and screen
 * changes. Later startApp calls only clear the static paused flag, which pauseApp sets. destroyApp
 * runs onStop, drops the canvas and tells the platform the MIDlet is finished.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class GameMidlet extends MIDlet {

    public GameCanvas canvas;
    public static byte screenState; // id of the current screen
    public static byte nextState;
    public static boolean paused;
    private boolean started;

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onPoundKey();

    // screen handlers
    public abstract void showMenu(byte id);

    public abstract void showPage(byte page);

    public abstract void onLoadScreen(byte id);

    public abstract void onBackKey(byte id);

    public abstract void onFireKey(byte id);

    public GameMidlet() {
    }

    public void startApp() throws MIDletStateChangeException {
        // Resuming after a pause, or any call after the first, skips setup, so the canvas and its
        // static wiring are built once per run.
        if (paused || started) {
            paused = false;
        } else {
            started = true;
            initCanvas();
            onStart();
        }
    }

    public GameCanvas getCanvas() {
        return this.canvas; 
     }

    public void pauseApp() {
        if (!paused) {
            paused = true;
            // Only screens whose state id is 10 or higher open the select menu when paused.
            if (screenState >= 10) canvas.screen.showSelectMenu();
        }
    }

    public void destroyApp(boolean forced) {
        onStop();
        clearCanvas();
        notifyDestroyed();
    }

    private void initCanvas() {
        canvas = new GameCanvas();
        Sprite.canvas = canvas;
        Display.getDisplay(this).setCurrent(canvas);
        GameScreen.midlet = this;
        GameScreen.canvas = canvas;
        GameScreen.width = canvas.getWidth();
        GameScreen.height = canvas.getHeight();
        GameScreen.textList = GameScreen.createBorderedTextList();
        GameScreen.textList.setVisible();
        GameScreen.textList.centerX();
        GameScreen.textList.setBorderColor(0);
        GameScreen.textList.setFillColorIndexed(0, 0xFF0000); 
    }

    private void clearCanvas() {
        canvas = null;
    }

    public void releaseScreen(GameScreen screen) {
        screen.releaseScreen();
        screen.ready = false;
        System.gc();
    }

    public void exit() {
        destroyApp(true);
    }
}
