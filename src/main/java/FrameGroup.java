/*
 * An animation made of child animations that shows one child at a time. setFrame picks a child,
 * moves it to the group's position and restarts it, while seekFrame only records the wanted child,
 * which nextFrame applies once the current child wraps to frame 0. Position and bounds are read
 * through the current child, and translate moves group and child together.
 */
import javax.microedition.lcdui.Graphics;

public class FrameGroup extends AnimSprite {

    public AnimSprite current;
    public AnimSprite[] children;
    private int pendingIndex;

    public FrameGroup(byte capacity) {
        super(null, 0);
        // -1 marks that no child is chosen yet; current stays null until setFrame runs, so the
        // getters and paint need a setFrame call first.
        frameIndex = -1;
        visible = true;
        children = new AnimSprite[capacity];
    }

    public AnimSprite copy() {
        FrameGroup copy = new FrameGroup((byte) children.length);
        copy.id = id;
        copy.posX = posX;
        copy.posY = posY;
        copy.frameOffset = frameOffset;
        copy.frameWidth = frameWidth;
        copy.frameHeight = frameHeight;
        // These three tables are shared by reference with the original; only the children are
        // copied deeply.
        copy.dxTable = dxTable;
        copy.dyTable = dyTable;
        copy.offsetTable = offsetTable;
        for (int i = 0; i < children.length; i++) {
            copy.children[i] = children[i].copy();
        }
        // setFrame runs last so that the chosen copied child takes the position copied above.
        copy.setFrame(frameIndex);
        return copy;
    }

    public int getPosX() {
        return current.posX;
    }

    public int getPosY() {
        return current.posY;
    }

    public int getRight() {
        return current.posX + current.frameWidth;
    }

    public int getBottom() {
        return current.posY + current.frameHeight;
    }

    public void setFrame(int index) {
        frameIndex = index;
        pendingIndex = frameIndex;
        current = children[frameIndex];
        current.posX = posX;
        current.posY = posY;
        current.seekFrame(0);
    }

    public void seekFrame(int index) {
        pendingIndex = index;
    }

    public void translate(int dx, int dy) {
        posX += dx;
        posY += dy;
        current.posX += dx;
        current.posY += dy;
    }

    public void nextFrame() {
        current.nextFrame();
        // The switch happens only at a wrap and only when the held index differs from the child's
        // id.
        if (pendingIndex != current.id && current.frameIndex == 0) {
            setFrame(pendingIndex);
        }
    }

    public void paint(Graphics g) {
        current.paint(g);
    }
}
