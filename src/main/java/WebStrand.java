/*
 * Draws a web line from (lineX1, lineY1) to (lineX2, lineY2) using an imageless sprite, as three
 * lines fanned from one start: white in the middle, grey on either side. Each nextFrame call
 * decrements frame. From frame 22 down to 3 it moves the start point by the owner's current dx/dy
 * entries 1 to 20, some with fixed corrections, and reshapes the end point; frame 2 applies its
 * own fixed shift. paint draws only while frame is between 21 and 2. frame and the coordinates
 * start at zero, so nothing moves or draws until they are assigned.
 */
import javax.microedition.lcdui.Graphics;

public class WebStrand extends AnimSprite
{
    public static LevelScreen level;
    /**
     * Its current sprite's dx/dy tables drive the start point.
     */
    public FrameGroup owner;
    public int lineX1;
    public int lineY1;
    public int lineX2;
    public int lineY2;
    /**
     * Countdown that selects each step; it is not tied to frameIndex.
     */
    public int frame;
    
    public WebStrand(int id, FrameGroup owner) {
        // A null image skips the width division, so the zero count is never divided by.
        super(null, 0);  // No image, no frames
        this.id = id;
        this.owner = owner;
    }
    
    /**
     * Counts down without wrapping. The moves only run while the strand is visible; with no image
     * it starts hidden, so that depends on visible being set elsewhere.
     */
    public void nextFrame() {
        frame--;
        
        if (visible) {
            switch (frame) {
                // Both ends shift by the owner's step-1 delta at 22, before the first drawn frame.
                case 22:
                    lineX1 += owner.current.dxTable[1];
                    lineY1 += owner.current.dyTable[1];
                    lineX2 += owner.current.dxTable[1];
                    lineY2 += owner.current.dyTable[1];
                    break;
                    
                case 21:
                    lineX1 += owner.current.dxTable[2];
                    lineY1 += owner.current.dyTable[2];
                    // From 21 to 19 the end's y shrinks to zero while x grows by 6, 5, 5. For
                    // example, y2 = 90 becomes 60, then 30, then 0.
                    lineX2 += 6;
                    lineY2 -= (lineY2 / 3);
                    break;
                    
                case 20:
                    lineX1 += owner.current.dxTable[3] - 1;
                    lineY1 += owner.current.dyTable[3] - 1;
                    lineX2 += 5;
                    lineY2 -= (lineY2 / 2);
                    break;
                    
                case 19:
                    lineX1 += owner.current.dxTable[4];
                    lineY1 += owner.current.dyTable[4];
                    lineX2 += 5;
                    lineY2 -= lineY2;
                    break;
                    
                case 18:
                    // Frames 18, 11 and 4 add fixed offsets to the owner's delta.
                    lineX1 += owner.current.dxTable[5] - 2;
                    lineY1 += owner.current.dyTable[5] - 3;
                    break;
                    
                case 17:
                    lineX1 += owner.current.dxTable[6];
                    lineY1 += owner.current.dyTable[6];
                    break;
                    
                case 16:
                    lineX1 += owner.current.dxTable[7];
                    lineY1 += owner.current.dyTable[7];
                    // From 16 down to 5 the end moves left one pixel per frame, twelve in all; at
                    // 4 and 3 it moves two per frame.
                    lineX2--;
                    break;
                    
                case 15:
                    lineX1 += owner.current.dxTable[8];
                    lineY1 += owner.current.dyTable[8];
                    lineX2--;
                    break;
                    
                case 14:
                    lineX1 += owner.current.dxTable[9];
                    lineY1 += owner.current.dyTable[9];
                    lineX2--;
                    break;
                    
                case 13:
                    lineX1 += owner.current.dxTable[10];
                    lineY1 += owner.current.dyTable[10];
                    lineX2--;
                    break;
                    
                case 12:
                    lineX1 += owner.current.dxTable[11];
                    lineY1 += owner.current.dyTable[11];
                    lineX2--;
                    break;
                    
                case 11:
                    lineX1 += owner.current.dxTable[12] - 5;
                    lineY1 += owner.current.dyTable[12] + 3;
                    lineX2--;
                    break;
                    
                case 10:
                    lineX1 += owner.current.dxTable[13];
                    lineY1 += owner.current.dyTable[13];
                    lineX2--;
                    break;
                    
                case 9:
                    lineX1 += owner.current.dxTable[14];
                    lineY1 += owner.current.dyTable[14];
                    lineX2--;
                    break;
                    
                case 8:
                    lineX1 += owner.current.dxTable[15];
                    lineY1 += owner.current.dyTable[15];
                    lineX2--;
                    break;
                    
                case 7:
                    lineX1 += owner.current.dxTable[16];
                    lineY1 += owner.current.dyTable[16];
                    lineX2--;
                    break;
                    
                case 6:
                    lineX1 += owner.current.dxTable[17];
                    lineY1 += owner.current.dyTable[17];
                    lineX2--;
                    break;
                    
                case 5:
                    lineX1 += owner.current.dxTable[18];
                    lineY1 += owner.current.dyTable[18];
                    lineX2--;
                    break;
                    
                case 4:
                    lineX1 += owner.current.dxTable[19] - 8;
                    lineY1 += owner.current.dyTable[19] - 1;
                    lineX2 -= 2;
                    break;
                    
                case 3:
                    lineX1 += owner.current.dxTable[20];
                    lineY1 += owner.current.dyTable[20];
                    lineX2 -= 2;
                    break;
                    
                case 2:
                    // Frame 2 is the last one drawn. It moves the start 4 left and 4 up and the
                    // end 4 left, without any owner delta.
                    lineX1 -= 4;
                    lineY1 -= 4;
                    lineX2 -= 4;
                    break;
            }
        }
    }
    
    public void paint(Graphics g) {
        // visible is not checked here; only the frame window decides drawing.
        if (this.frame < 22 && this.frame > 1) {
            g.setColor(0x00FFFFFF);
            g.drawLine(lineX1, lineY1, lineX2, lineY2);
            g.setColor(0x00A5A5A5);
            // The grey lines end one pixel to either side of the white one, widening the line
            // toward its end.
            g.drawLine(lineX1, lineY1, lineX2 + 1, lineY2);
            g.drawLine(lineX1, lineY1, lineX2 - 1, lineY2);
        }
    }
}
