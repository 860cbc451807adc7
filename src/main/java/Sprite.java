/*
 * A screen rectangle drawn as an optional fill, image and one-pixel border, with its behaviour set
 * through bits in flags: 1 visible, 2 and 8 centring, 0x10 border, 0x20 fill and 0x40 gradient.
 * Flags and colours must be set before setBounds or loadImage, which read them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    public int x;
    public int y;
    public int width;
    public int height;
    public int flags;

    public int fillColor;
    public int secondaryColor;
    public int borderColor;

    /**
     * Shared by every sprite, and it must be set before any loadImage call.
     */
    public static GameCanvas canvas;
    private Image image = null;

    public Sprite() {
        x      = 0;
        y      = 0;
        // A new sprite covers the whole screen until setBounds or loadImage changes it.
        width  = GameScreen.width;
        height = GameScreen.height;
    }

    public void setBounds(int posX, int posY, int w, int h) {
        x = posX;
        y = posY;
        width = w;
        height = h;
        // The gradient is built only here, so setColors must come first; the new image replaces
        // any loaded one.
        if ((flags & 0x40) != 0) {
            image = GameCanvas.createGradientImage(width, height, fillColor, secondaryColor);
        }
    }

    public void setVisible() {
        flags |= 1;
    }

    public void centerX() {
        flags |= 2;
    }

    public void centerY() {
        flags |= 8;
    }

    public void setBorderColor(int color) {
        borderColor = color;
        flags |= 0x10;
    }

    public void setFillColor(int color) {
        fillColor = color;
        flags |= 0x20;
    }

    public void setFillColorIndexed(int colorIdx1, int colorIdx2) {
        flags |= 0x20;
        fillColor = colorIdx2;
    }

    /**
     * Fills with the first colour and, through the 0x40 flag, a gradient to the second.
     */
    public void setColors(int color, int second) {
        fillColor = color;
        secondaryColor = second;
        flags |= 0x40;
    }

    public void loadImage(String resource) {
        if (image != null) {
            image = null;
        }
        image = canvas.loadImage(resource);
        width = image.getWidth();
        height = image.getHeight();
        // A 176-wide screen and a 128-wide image give x = 24 when centred, and 0 otherwise.
        x = (flags & 2) != 0 ? (GameScreen.width - width) / 2 : 0;
        y = (flags & 8) != 0 ? (GameScreen.height - height) / 2 : 0;
    }

    public void paint(Graphics g) {
        // The clip extends one pixel past each side so that the border drawn outside the rectangle
        // shows; the clip is not restored afterwards.
        g.setClip(x - 1, y - 1, width + 2, height + 2);

        if ((flags & 0x20) != 0) {
            g.setColor(fillColor);
            g.fillRect(x, y, width, height);
        }

        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }

        if ((flags & 0x10) != 0) {
            g.setColor(borderColor);
            g.drawRect(x - 1, y - 1, width + 1, height + 1);
        }
    }
}
