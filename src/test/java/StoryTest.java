/*
 * Plays story mode from a fresh panel. It goes through two panels, survives level one, wins level
 * three, and reaches panels showing round 5 and the arcade unlock. The unlock is stored both in
 * SpiderManMobile.savedProgress and in byte 3 of the saved game. The second cycle shows a level
 * line numbered 2 with title record 11 and enters a LevelScreen at tier 1. Expected texts are
 * records of /t.ctx, /h.ctx and /newsline.ctx.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StoryTest {

    @Test
    public void panelsLeadThroughBothLevelsIntoAHarderCycleAndTheUnlockIsSaved() {
        MenuScreen panel = Emulator.newStory();
        GameCanvas canvas = Emulator.canvas;
        assertEquals(10, GameMidlet.screenState);
        Emulator.select();
        assertArrayEquals(Emulator.record("/t.ctx", 0), text(panel));
        Emulator.select();
        assertArrayEquals(levelLine(1, 11), text(panel));

        LevelScreen one = Emulator.selectAndHold();
        assertEquals(0, one.tier);
        LevelOne.survive(one);
        // One more tick after surviving is needed before the completion message shows.
        Emulator.tick(one);
        assertArrayEquals(Emulator.record("/h.ctx", 4), Emulator.message()); // level complete
        Emulator.select();
        // The panel is read from the canvas again, so later text checks look at whatever screen is
        // now shown.
        panel = (MenuScreen) canvas.screen;
        assertEquals(14, GameMidlet.screenState);
        assertArrayEquals(levelLine(1, 13), text(panel));

        OverScene three = Emulator.selectAndHold();
        assertEquals(15, GameMidlet.screenState);
        LevelThree.win(three);
        assertEquals(19, LevelThree.foe(three).id);
        int blocked = 0;
        // Counts the lanes flagged true; the win must leave exactly three of them.
        for (boolean lane : LevelThree.blocked(three)) {
            blocked += lane ? 1 : 0;
        }
        assertEquals("shots at live drops blocked three lanes", 3, blocked);
        assertArrayEquals(Emulator.record("/h.ctx", 2), Emulator.message()); // won

        Emulator.select();
        panel = (MenuScreen) canvas.screen;
        assertEquals(10, GameMidlet.screenState);
        assertEquals(5, SpiderManMobile.round);
        assertArrayEquals(Emulator.record("/t.ctx", 3), text(panel));
        Emulator.select();
        assertArrayEquals(Emulator.record("/t.ctx", 14), text(panel)); // the arcade is unlocked
        assertEquals(1, SpiderManMobile.savedProgress);
        assertEquals(1, Emulator.savedGame()[3]);

        Emulator.select();
        Emulator.select();
        assertArrayEquals(Emulator.record("/t.ctx", 2), text(panel));
        Emulator.select();
        assertArrayEquals(levelLine(2, 11), text(panel));
        Emulator.select();
        assertTrue(canvas.screen instanceof LevelScreen);
        assertEquals("a harder tier", 1, ((LevelScreen) canvas.screen).tier);
        Emulator.assertNoErrors();
    }

    /**
     * Reads the panel's private "panel" field by reflection to get its wrapped text bytes.
     */
    private static byte[] text(MenuScreen panel) {
        return ((WrappedTextList) Emulator.field(panel, "panel")).textData;
    }

    /** The word of /newsline.ctx, the level number, a line break and the title record. */
    private static byte[] levelLine(int level, int title) {
        byte[] word = Emulator.record("/newsline.ctx", 0);
        byte[] name = Emulator.record("/t.ctx", title);
        // The line holds the word, three separator and digit bytes, then the title; a 5-byte word
        // and a 10-byte title give 18 bytes.
        byte[] line = new byte[word.length + 3 + name.length];
        System.arraycopy(word, 0, line, 0, word.length);
        line[word.length] = -113;
        // '0' plus level gives the ASCII digit, so level 2 gives 50, which is '2'.
        line[word.length + 1] = (byte) ('0' + level);
        line[word.length + 2] = -112;
        System.arraycopy(name, 0, line, word.length + 3, name.length);
        return line;
    }
}
