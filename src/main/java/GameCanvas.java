/*
 * Hosts the active GameScreen. It turns commands and key events into small integer codes for that
 * screen, and it paints the screen, or the shared text list while GameScreen.selectOpen is set.
 * setScreen runs the old screen's onExit, runs the new screen's onEnter once, and then runs
 * onPause on every switch. The transitioning and inputLocked flags block input from the moment of
 * a switch or a command until the next paint clears them. The class also builds gradient images
 * and loads images and length-prefixed records from application resources.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameCanvas extends Canvas implements CommandListener {
    
    public GameScreen screen;
    public Command selectCommand;
    public Command backCommand;
    public DataArchive resources;
    /**
     * Set by setScreen and cleared by paint, so keys and commands are dropped while a new screen
     * waits for its first paint.
     */
    public boolean transitioning = false;
    /**
     * Set when a command is accepted and cleared by paint, so at most one command is handled per
     * repaint.
     */
    public boolean inputLocked = false;
    
    public GameCanvas() {
        setCommandListener(this);
        resources = new DataArchive();
    }
    
    public synchronized void paint(Graphics g) {
        if (screen != null) {
            if (GameScreen.selectOpen) {
                GameScreen.textList.paint(g);
            } else {
                screen.renderScreen(g);
            }
            screen.clearDirty();
            transitioning = false;
            inputLocked = false;
            System.gc();
        }
    }
    
    public void showNotify() {
        try {
            // startApp is called on every showNotify once a screen and a midlet exist; a
            // MIDletStateChangeException is ignored.
            if (screen != null && GameScreen.midlet != null) {
                GameScreen.midlet.startApp();
            }
        } catch (MIDletStateChangeException e) {}
    }
    
    public void hideNotify() {
        if (screen != null && GameScreen.midlet != null) {
            GameScreen.midlet.pauseApp();
        }
    }
    
    public synchronized void setScreen(GameScreen nextScreen) {
        transitioning = true;
        if (screen != null) {
            screen.onExit();
        }
        screen = nextScreen;
        // ready makes onEnter a one-time setup per screen object, while onPause below runs on
        // every switch and is where the screens add their commands.
        if (!screen.ready) {
            screen.onEnter();
            screen.ready = true;
        }
        screen.onPause();
        repaint();
    }
    
    public void setSelectCommand(String label) {
        // Each setter builds a new Command and overwrites the field, so removeSelectCommand and
        // removeBackCommand can remove only the latest one.
        selectCommand = new Command(label, Command.SCREEN, 0);
        addCommand(selectCommand);
    }
    
    public void setBackCommand(String label) {
        backCommand = new Command(label, Command.BACK, 0);
        addCommand(backCommand);
    }
    
    public void setSelectDefault() {
        selectCommand = new Command("Select", Command.SCREEN, 0);
        addCommand(selectCommand);
    }
    
    public void setBackDefault() {
        backCommand = new Command("Back", Command.BACK, 0);
        addCommand(backCommand);
    }
    
    public void setExitCommand() {
        backCommand = new Command("Exit", Command.BACK, 0);
        addCommand(backCommand);
    }
    
    public void removeSelectCommand() {
        if (selectCommand != null) removeCommand(selectCommand);
        selectCommand = null;
    }
    
    public void removeBackCommand() {
        if (backCommand != null) removeCommand(backCommand);
        backCommand = null;
    }
    
    public void removeAllCommands() {
        removeSelectCommand();
        removeBackCommand();
    }
    
    public void commandAction(Command cmd, Displayable d) {
        if (!transitioning && !inputLocked) {
            inputLocked = true;
            // BACK gives 13, SCREEN gives 11, and any other command type passes 0.
            int key = 0;
            switch (cmd.getCommandType()) {
                case Command.BACK:
                    key = 13;
                    break;
                case Command.SCREEN:
                    key = 11;
                    break;
            }
            if (GameScreen.selectOpen) {
                screen.dispatchKey(key);
            } else {
                screen.handleKey(key);
            }
            // Unlike key events, a command always repaints, and that paint releases inputLocked.
            repaint();
        }
    }
    
    public void keyPressed(int keyCode) {
        if (!transitioning) {
            // On press, game actions become odd codes: up 1, down 3, left 5, right 7, fire 9. A
            // key with no game action passes its raw keyCode.
            int action = getGameAction(keyCode);
            int key = keyCode;
            
            switch (action) {
                case Canvas.UP:
                    key = 1;
                    break;
                case Canvas.DOWN:
                    key = 3;
                    break;
                case Canvas.LEFT:
                    key = 5;
                    break;
                case Canvas.RIGHT:
                    key = 7;
                    break;
                case Canvas.FIRE:
                    key = 9;
                    break;
            }

            // Keys 0 to 3 override any game action on the same key; star is ignored and pound
            // calls onPoundKey without reaching the screen.
            switch (keyCode) {
                case KEY_STAR:
                    return;
                // MIDP defines KEY_NUM0 to KEY_NUM3 as 48 to 51, so these cases put back the raw
                // keyCode in place of any game action the device maps to them.
                case KEY_NUM0:
                    key = 48;
                    break;
                case KEY_NUM1:
                    key = 49;
                    break;
                case KEY_NUM2:
                    key = 50;
                    break;
                case KEY_NUM3:
                    key = 51;
                    break;
                case KEY_POUND:
                    GameScreen.midlet.onPoundKey();
                    return;
            }
            if (GameScreen.selectOpen) {
                screen.dispatchKey(key);
            } else {
                screen.handleKey(key);
            }
            if (screen.dirty) {
                repaint();
            }
        }
    }
    
    public void keyReleased(int keyCode) {
        if (!transitioning) {
            int action = getGameAction(keyCode);
            int key = keyCode;
            
            // Releases use the press code plus one: up 2, down 4, left 6, right 8, fire 10.
            switch (action) {
                case Canvas.UP:
                    key = 2;
                    break;
                case Canvas.DOWN:
                    key = 4;
                    break;
                case Canvas.LEFT:
                    key = 6;
                    break;
                case Canvas.RIGHT:
                    key = 8;
                    break;
                case Canvas.FIRE:
                    key = 10;
                    break;
            }

            switch (keyCode) {
                case KEY_STAR:
                case KEY_NUM0:
                case KEY_NUM2:
                case KEY_POUND:
                    return;
                // Keys 1 and 3 map to their keyCode plus 10, so 49 becomes 59 and 51 becomes 61.
                // Keys 0, 2, star and pound send nothing on release.
                case KEY_NUM1:
                    key = 59;
                    break;
                case KEY_NUM3:
                    key = 61;
                    break;
            }
            // Releases are not passed on while the select menu is open.
            if (!GameScreen.selectOpen) {
                screen.handleKey(key);
            }
            if (screen.dirty) {
                repaint();
            }
        }
    }
    
    public DataArchive getResources() {
        return resources;
    }
    
    public static Image createGradientImage(int width, int height, int startColor, int endColor) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        // Slots 0 to 2 hold the start colour's red, green and blue, and slots 3 to 5 hold the end
        // colour's; Graphics splits each 0xRRGGBB value into these parts.
        int[] rgb = new int[6];

        g.setColor(startColor);
        rgb[0] = g.getRedComponent();
        rgb[1] = g.getGreenComponent();
        rgb[2] = g.getBlueComponent();
        g.setColor(endColor);
        rgb[3] = g.getRedComponent();
        rgb[4] = g.getGreenComponent();
        rgb[5] = g.getBlueComponent();

        for (int i = 0; i < height; i++) {
            // Row i gets start + i*(end-start)/height for each channel. With red going from 0 to
            // 255 over 100 rows, row 50 gets 127 and the last row gets 252, just short of the end
            // colour.
            int r = i * (rgb[3] - rgb[0]) / height + rgb[0];
            int gr = i * (rgb[4] - rgb[1]) / height + rgb[1];
            int b = i * (rgb[5] - rgb[2]) / height + rgb[2];
            g.setColor(r, gr, b);
            g.drawLine(0, i, width, i);
        }
        return image;
    }
    
    public Image loadImage(String resource) {
        Image image = null;
        try {
            // An IOException leaves the result null, so callers get null for any resource that
            // cannot be read.
            image = Image.createImage(resource);
        } catch (IOException e) {}
        return image;
    }
    
    public Image loadPaletteImage(String resource, int size, byte[] palette) {
        Image image = null;
        try {
            // size sets both how many bytes are read and how many are decoded. A resource shorter
            // than size throws EOFException, which is caught, and the method returns null.
            byte[] data = new byte[size];
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(resource));
            stream.readFully(data);
            stream.close();
            // find the "PLTE" chunk and overwrite its palette entries
            int pltOffset = -1;
            for (int i = 0; i < data.length - 3; i++) {
                if (data[i] == 80 && data[i + 1] == 76 && data[i + 2] == 84 && data[i + 3] == 69) {
                    // Writing starts right after the 4-byte chunk type, where PNG chunk data
                    // begins; if no tag is found, the bytes are decoded unchanged.
                    pltOffset = i + 4;
                    break;
                }
            }
            if (pltOffset != -1) {
                for (int i = 0; i < palette.length; i++) {
                    data[pltOffset + i] = palette[i];
                }
            }
            image = Image.createImage(data, 0, size);
        } catch (IOException e) {}
        return image;
    }
    
    public byte[] readResourceRecord(String resource, int recordIndex) {
        byte[] data = null;
        try {
            DataInputStream archive = new DataInputStream(getClass().getResourceAsStream(resource));
            // records are stored as length-prefixed blocks; skip up to the requested one
            for (int i = 0; i <= recordIndex; i++) {
                data = new byte[archive.readInt()];
                archive.readFully(data, 0, data.length);
            }
            archive.close();
        } catch (IOException e) {}
        return data;
    }
}
