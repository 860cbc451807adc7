import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class IntroTest {

    @Test
    public void imagesMoveOnByTimeoutOrKeyThenTheRootMenuOpens() {
        final GameCanvas canvas = Emulator.start();
        final IntroScreen intro = (IntroScreen) canvas.screen;
        assertEquals("Select", canvas.selectCommand.getLabel());
        assertEquals("Exit", canvas.backCommand.getLabel());
        assertEquals(120, intro.background.width); // /xb

        long shown = System.currentTimeMillis();
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return intro.background.width == 110; // /xc
            }
        }, 4000));
        assertTrue(System.currentTimeMillis() - shown >= 2500);

        Emulator.key(Canvas.FIRE);
        assertEquals(100, intro.background.width); // /xd

        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return canvas.screen instanceof MapScreen;
            }
        }, 4000));
        Emulator.settle();
        assertEquals(0, ((MapScreen) canvas.screen).state);
        assertEquals("Select", canvas.selectCommand.getLabel());
        assertEquals("Exit", canvas.backCommand.getLabel());

        // The root menu's Exit soft key ends the MIDlet.
        Emulator.back();
        assertNull(GameScreen.midlet.canvas);
        Emulator.assertNoErrors();
    }
}
