import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LevelOneEndTest {

    @Test
    public void survivingShowsLevelCompleteAndSelectLeadsToThePanelBeforeLevelThree() {
        GameCanvas canvas = Emulator.start();
        Emulator.rootMenu();
        Emulator.select(); // new game
        Emulator.select(); // story
        LevelScreen level = LevelOne.enter();
        LevelOne.survive(level);
        level.onTick();
        assertEquals(3, SpiderManMobile.lives);
        assertArrayEquals(Emulator.record("/h.ctx", 4), Emulator.message()); // level complete
        assertEquals("OK", canvas.selectCommand.getLabel());
        Emulator.select();
        assertTrue(canvas.screen instanceof MenuScreen);
        assertEquals(14, GameMidlet.screenState);
        Emulator.assertNoErrors();
    }
}
