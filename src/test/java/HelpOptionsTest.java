/*
 * Walks the root menu's help and options entries. The level-three help page opens and scrolls, and
 * a greyed entry leaves the menu in place. The sound option toggles soundOn, its label and the
 * sound byte of the saved record, and the about page returns to options. Each back lands on the
 * menu state, and the cursor, that the step came from.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class HelpOptionsTest {

    @Test
    public void helpPagesScrollAndOptionsToggleSoundAndShowAbout() {
        GameCanvas canvas = Emulator.start();
        MapScreen menu = Emulator.rootMenu();
        Emulator.key(Canvas.DOWN);
        Emulator.key(Canvas.DOWN);
        Emulator.select(); // help
        assertEquals(3, menu.state);
        assertTrue("the third page is greyed with no progress", menu.menu.greyed[2]);

        Emulator.key(Canvas.DOWN);
        Emulator.select(); // the help page for level three
        GameScreen2 page = (GameScreen2) canvas.screen;
        assertEquals(2, page.stage);
        // The page's text is record 2 of /mh.ctx, matching its stage of 2.
        assertArrayEquals(Emulator.record("/mh.ctx", 2), page.textList.textData);
        Emulator.key(Canvas.DOWN);
        Emulator.key(Canvas.DOWN);
        // Each down moves the top line by one, so two downs from the top give 2 and one up gives
        // 1.
        assertEquals(2, page.textList.topIndex);
        Emulator.key(Canvas.UP);
        assertEquals(1, page.textList.topIndex);
        Emulator.back();
        assertSame(menu, canvas.screen);
        assertEquals(3, menu.state);
        Emulator.key(Canvas.DOWN);
        Emulator.key(Canvas.DOWN);
        // This entry takes the select without opening a page.
        Emulator.select();
        assertSame(menu, canvas.screen);

        Emulator.back();
        assertEquals(0, menu.state);
        assertEquals(2, menu.menu.cursor);
        Emulator.key(Canvas.DOWN);
        Emulator.select(); // options
        assertEquals(4, menu.state);
        assertArrayEquals(Emulator.record("/mm.ctx", 4), menu.menu.textData);
        Emulator.select(); // sound
        assertFalse(SpiderManMobile.soundOn);
        assertArrayEquals(Emulator.record("/mm.ctx", 5), menu.menu.textData);
        // The option writes the record store at once: byte 0 of the saved record is 0 now and 1
        // after the second select.
        assertEquals(0, Emulator.savedGame()[0]);
        Emulator.select();
        assertTrue(SpiderManMobile.soundOn);
        assertArrayEquals(Emulator.record("/mm.ctx", 4), menu.menu.textData);
        assertEquals(1, Emulator.savedGame()[0]);

        Emulator.key(Canvas.DOWN);
        Emulator.select(); // about
        assertEquals(4, ((GameScreen2) canvas.screen).stage);
        Emulator.back();
        assertEquals(4, menu.state);
        Emulator.back();
        assertEquals(0, menu.state);
        assertEquals("the cursor is on options", 3, menu.menu.cursor);
        Emulator.assertNoErrors();
    }
}
