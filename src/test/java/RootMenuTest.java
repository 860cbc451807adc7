/*
 * Checks the root menu cursor. It starts at 0, and entry 1 is greyed, so selecting it leaves the
 * screen and state as they were. The cursor clamps at 0 when moved up and at the last entry when
 * moved down, and selecting that entry leaves the midlet without a canvas.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class RootMenuTest {

    @Test
    public void cursorMovesContinueIsGreyedAndExitEnds() {
        Emulator.start();
        MapScreen menu = Emulator.rootMenu();
        assertEquals(0, menu.menu.cursor);
        assertTrue("continue is greyed with no saved game", menu.menu.greyed[1]);

        Emulator.key(Canvas.DOWN);
        assertEquals(1, menu.menu.cursor);
        Emulator.select();
        assertSame(menu, Emulator.canvas.screen);
        assertEquals(0, menu.state);

        Emulator.key(Canvas.UP);
        assertEquals(0, menu.menu.cursor);
        Emulator.key(Canvas.UP);
        assertEquals(0, menu.menu.cursor);
        // Five downs from index 0 would pass index 4; the next assertion shows the cursor stops
        // there and does not wrap.
        for (int i = 0; i < 5; i++) {
            Emulator.key(Canvas.DOWN);
        }
        assertEquals("the cursor stops on the last entry", 4, menu.menu.cursor);

        Emulator.select();
        assertNull(GameScreen.midlet.canvas);
        Emulator.assertNoErrors();
    }
}
