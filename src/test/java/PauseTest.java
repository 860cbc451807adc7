/*
 * Drives the pause menu through the Emulator helper. A back key on a story panel opens the menu,
 * down and select toggles sound, a second down opens help, and two ups then select resume. It then
 * enters level one and checks that pausing clears the loop thread, so the level's remaining length
 * stops falling, and that resuming lets it fall again. Hiding and showing the canvas leaves the
 * menu open until select. Every step works on shared static state, so each assertion relies on the
 * steps before it.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PauseTest {

    @Test
    public void pauseMenuResumesTogglesSoundShowsHelpAndOpensWhenHidden() {
        MenuScreen panel = Emulator.newStory();
        GameCanvas canvas = Emulator.canvas;
        assertEquals("Pause", canvas.backCommand.getLabel());
        Emulator.back();
        WrappedTextList pause = GameScreen.textList;
        assertTrue(GameScreen.selectOpen);
        assertArrayEquals(Emulator.record("/mp.ctx", 2), pause.prefixText);
        assertArrayEquals(Emulator.record("/mp.ctx", 0), pause.textData);
        assertNull(canvas.backCommand);

        Emulator.key(Canvas.DOWN);
        Emulator.select(); // sound
        assertTrue(GameScreen.selectOpen);
        assertFalse(SpiderManMobile.soundOn);
        // With sound off the menu text matches record 1 instead of record 0, so the list is
        // rebuilt when sound is toggled.
        assertArrayEquals(Emulator.record("/mp.ctx", 1), pause.textData);

        Emulator.key(Canvas.DOWN);
        Emulator.select(); // help
        assertEquals("the help page of level one", 0, ((GameScreen2) canvas.screen).stage);
        Emulator.back();
        assertSame(panel, canvas.screen);
        // Back from help returns to the very same panel object, with the pause menu still open
        // over it.
        assertEquals(10, GameMidlet.screenState);
        assertTrue(GameScreen.selectOpen);

        // The cursor sits on the help entry at index 2, so two ups reach resume at index 0.
        Emulator.key(Canvas.UP);
        Emulator.key(Canvas.UP);
        Emulator.select(); // resume
        assertFalse(GameScreen.selectOpen);
        assertSame(panel, canvas.screen);
        assertEquals("Pause", canvas.backCommand.getLabel());

        Emulator.select();
        Emulator.select();
        Emulator.select();
        final LevelScreen level = (LevelScreen) canvas.screen;
        // The loop thread is captured before back, because back sets GameScreen.thread to null.
        Thread timer = GameScreen.thread;
        Emulator.back(); // level one has no select command to take away
        assertTrue(GameScreen.selectOpen);
        assertNull(GameScreen.thread);
        final int left = ((Integer) Emulator.field(level, "levelLength")).intValue();
        Emulator.ended(timer); // no tick while paused
        // Only after the captured loop has ended can an unchanged levelLength show that no tick
        // ran while paused.
        assertEquals(left, ((Integer) Emulator.field(level, "levelLength")).intValue());
        Emulator.select(); // resume
        assertFalse(GameScreen.selectOpen);
        // A new loop is running once levelLength drops below the paused value.
        Emulator.waitFor("play to go on", new Emulator.Condition() {
            public boolean holds() {
                return ((Integer) Emulator.field(level, "levelLength")).intValue() < left;
            }
        });

        canvas.hideNotify(); // the app is hidden, as by a call
        assertTrue(GameScreen.selectOpen);
        canvas.showNotify();
        assertTrue(GameScreen.selectOpen);
        Emulator.select(); // resume
        assertFalse(GameScreen.selectOpen);
        assertSame(level, canvas.screen);
        Emulator.assertNoErrors();
    }
}
