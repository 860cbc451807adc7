/*
 * Checks that the new-game menu's arcade entry and the arcade's level-three entry stay greyed and
 * ignore a select until SpiderManMobile.savedProgress reaches 1 and then 3. It then checks that
 * winning the held level-three scene raises the round from 1 to 2 and opens a MenuScreen.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ArcadeTest {

    @Test
    public void greyedUntilProgressAllowsThenAWinMovesOnToAHarderStage() {
        GameCanvas canvas = Emulator.start();
        MapScreen menu = Emulator.rootMenu();
        Emulator.select(); // new game
        assertTrue("arcade is greyed with no progress", menu.menu.greyed[1]);
        Emulator.key(Canvas.DOWN);
        // The greyed entry takes the select without effect, so the menu stays at state 1.
        Emulator.select();
        assertEquals(1, menu.state);

        Emulator.back();
        SpiderManMobile.savedProgress = 1; // progress a story saves when it unlocks the arcade
        // Once the menu is opened again after the change, the arcade entry is no longer greyed.
        Emulator.select();
        assertFalse(menu.menu.greyed[1]);
        Emulator.key(Canvas.DOWN);
        Emulator.select();
        assertEquals(2, menu.state);
        assertTrue("level three is greyed until the story is through", menu.menu.greyed[1]);
        Emulator.key(Canvas.DOWN);
        Emulator.select();
        // Selecting the greyed level three leaves the same menu on screen.
        assertSame(menu, canvas.screen);

        Emulator.back();
        SpiderManMobile.savedProgress = 3;
        Emulator.select(); // arcade again
        assertFalse(menu.menu.greyed[1]);
        Emulator.key(Canvas.DOWN);
        Emulator.select(); // level three
        Emulator.select();
        OverScene scene = Emulator.selectAndHold();
        assertEquals(1, SpiderManMobile.round);
        // selectAndHold stopped the scene's timer, so LevelThree.win is what ticks it until the
        // foe is beaten.
        LevelThree.win(scene);
        Emulator.select();
        assertTrue(canvas.screen instanceof MenuScreen);
        assertEquals(14, GameMidlet.screenState);
        assertEquals(2, SpiderManMobile.round);
        Emulator.assertNoErrors();
    }
}
