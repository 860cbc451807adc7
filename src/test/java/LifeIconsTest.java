/*
 * Plays ten arcade stages of level one in a row. Each win must raise the round by one, and the
 * lives, with as many life icons, must go 3, 3, 3, 4, 4, 4, 5, 5, 5, 5: one more life every third
 * stage, up to five.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LifeIconsTest {

    @Test
    public void arcadeWinsMoveOnAndEveryThirdStageGivesALifeUpToFive() {
        GameCanvas canvas = Emulator.start();
        SpiderManMobile.savedProgress = 1; // a saved game that has unlocked the arcade
        Emulator.rootMenu();
        Emulator.select(); // new game
        Emulator.key(Canvas.DOWN);
        Emulator.select(); // arcade
        Emulator.select(); // level one
        // Lives expected on entering each stage, indexed by stage minus one; stage 10 stays at 5
        // where one more life would make 6.
        int[] lives = {3, 3, 3, 4, 4, 4, 5, 5, 5, 5};
        for (int stage = 1; stage <= lives.length; stage++) {
            assertEquals(stage, SpiderManMobile.round);
            Emulator.select();
            if (stage == 1) {
                Emulator.select(); // the title page before the first arcade stage
            }
            LevelScreen level = Emulator.selectAndHold();
            assertEquals(lives[stage - 1], SpiderManMobile.lives);
            assertEquals(lives[stage - 1], ((AnimSprite[]) Emulator.field(SpiderManMobile.class, "lifeIcons")).length);
            LevelOne.survive(level);
            Emulator.tick(level);
            Emulator.select();
            assertTrue(canvas.screen instanceof MenuScreen);
            assertEquals(10, GameMidlet.screenState);
        }
        Emulator.assertNoErrors();
    }
}
