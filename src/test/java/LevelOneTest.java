import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LevelOneTest {

    @Test
    public void countdownJumpWebLivesAndGameOver() {
        GameCanvas canvas = Emulator.start();
        Emulator.rootMenu();
        Emulator.select(); // new game
        Emulator.select(); // story
        LevelScreen level = LevelOne.enter();
        assertEquals(11, GameMidlet.screenState);
        AnimSprite[] icons = (AnimSprite[]) Emulator.field(SpiderManMobile.class, "webs");
        assertEquals(3, icons.length);

        level.onTick();
        assertArrayEquals(Emulator.record("/h.ctx", 0), Emulator.message()); // get ready
        for (int i = 0; i < 4; i++) {
            level.onTick();
        }
        assertArrayEquals(Emulator.record("/h.ctx", 1), Emulator.message()); // go
        for (int i = 0; i < 7; i++) {
            level.onTick();
        }
        assertNull(Emulator.message());
        assertEquals(3, level.hero.frameIndex);

        int ground = level.hero.getPosY();
        Emulator.press(Canvas.KEY_NUM1);
        level.onTick();
        assertEquals(4, level.hero.frameIndex);
        level.onTick();
        assertTrue(level.hero.getPosY() < ground);

        // A foe ahead is knocked out by a web.
        AnimSprite foe = null;
        for (int i = 0; i < 2000 && foe == null; i++) {
            AnimSprite enemy = LevelOne.firstEnemy(level);
            if (enemy != null && enemy.originX == 14 && enemy.getPosX() - level.hero.getRight() < 90
                    && level.hero.frameIndex == 3) {
                foe = enemy;
            } else {
                level.onTick();
            }
        }
        assertNotNull(foe);
        Emulator.key(Canvas.RIGHT);
        for (int i = 0; i < 12 && foe.frameIndex != 2; i++) {
            level.onTick();
        }
        assertEquals("knocked out", 2, foe.frameIndex);

        // What is not cleared costs a life, and its icon changes.
        int lives = SpiderManMobile.lives;
        while (SpiderManMobile.lives == lives) {
            level.onTick();
        }
        assertEquals(lives - 1, SpiderManMobile.lives);
        assertEquals(16, icons[lives - 1].frameOffset);
        level.onTick();
        assertEquals(32, icons[lives - 1].frameOffset);

        for (int i = 0; i < 5000 && SpiderManMobile.lives > 0; i++) {
            level.onTick();
        }
        level.onTick();
        assertArrayEquals(Emulator.record("/h.ctx", 3), Emulator.message()); // game over
        assertEquals("OK", canvas.selectCommand.getLabel());
        Emulator.select();
        assertTrue(canvas.screen instanceof MapScreen);
        assertEquals(0, ((MapScreen) canvas.screen).state);
        Emulator.assertNoErrors();
    }
}
