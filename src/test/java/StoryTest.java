import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LevelThreeWinTest {

    @Test
    public void storyBeatsTheFoeAndMovesOnToTheNextCycle() {
        GameCanvas canvas = Emulator.start();
        Emulator.rootMenu();
        Emulator.select(); // new game
        Emulator.select(); // story
        LevelScreen one = LevelOne.enter();
        LevelOne.survive(one);
        one.onTick();
        Emulator.select();
        Emulator.select(); // the panel before level three
        OverScene scene = Emulator.holdTicks((OverScene) canvas.screen);
        assertEquals(15, GameMidlet.screenState);
        LevelThree.win(scene);
        assertEquals(19, LevelThree.foe(scene).originX);
        int blocked = 0;
        for (boolean lane : LevelThree.blocked(scene)) {
            blocked += lane ? 1 : 0;
        }
        assertEquals("shots at live drops blocked three lanes", 3, blocked);
        assertArrayEquals(Emulator.record("/h.ctx", 2), Emulator.message()); // won
        Emulator.select();
        assertTrue(canvas.screen instanceof MenuScreen);
        assertEquals(10, GameMidlet.screenState);
        assertEquals(5, SpiderManMobile.tick);
        Emulator.assertNoErrors();
    }
}
