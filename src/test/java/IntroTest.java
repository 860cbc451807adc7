/*
 * Checks that the intro shows its three images in turn, told apart by the background's width, and
 * moves on by timeout or by key. The root menu follows the last image, and its Exit ends the
 * MIDlet.
 */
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

        Emulator.waitFor("the second image, on the first one's timeout", new Emulator.Condition() {
            public boolean holds() {
                return intro.background.width == 110; // /xc
            }
        });

        // Taken just before the key, so the check below measures only the time spent on the third
        // image.
        long pressed = System.currentTimeMillis();
        Emulator.key(Canvas.FIRE);
        assertEquals(100, intro.background.width); // /xd

        Emulator.awaitRootMenu();
        // At least 2500 ms on the third image shows the menu came by its timeout, with no key
        // pressed.
        assertTrue("the last image timed out", System.currentTimeMillis() - pressed >= 2500);
        assertEquals("Select", canvas.selectCommand.getLabel());

        // The root menu's Exit soft key ends the MIDlet.
        Emulator.back();
        assertNull(GameScreen.midlet.canvas);
        Emulator.assertNoErrors();
    }
}
