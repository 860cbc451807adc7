/*
 * Plays level one of a story by ticking it by hand: the countdown messages, a jump, a web that
 * knocks out a foe, a life lost with its icon changing, and game over once no lives are left.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LevelOneTest {

    @Test
    public void countdownJumpWebLivesAndGameOver() {
        Emulator.newStory();
        GameCanvas canvas = Emulator.canvas;
        LevelScreen level = LevelOne.enter();
        assertEquals(11, GameMidlet.screenState);
        AnimSprite[] icons = (AnimSprite[]) Emulator.field(SpiderManMobile.class, "lifeIcons");
        assertEquals(3, icons.length);

        // Counted in ticks, get ready shows after 1, go after 5, and the box is closed after 12,
        // with the hero in frame 3.
        Emulator.tick(level);
        assertArrayEquals(Emulator.record("/h.ctx", 0), Emulator.message()); // get ready
        for (int i = 0; i < 4; i++) {
            Emulator.tick(level);
        }
        assertArrayEquals(Emulator.record("/h.ctx", 1), Emulator.message()); // go
        for (int i = 0; i < 7; i++) {
            Emulator.tick(level);
        }
        assertNull(Emulator.message());
        assertEquals(3, level.hero.frameIndex);

        int ground = level.hero.getPosY();
        // Key 1 jumps: frame 4 on the next tick and, a tick later, a smaller y, since screen y
        // grows downward.
        Emulator.press(Canvas.KEY_NUM1);
        Emulator.tick(level);
        assertEquals(4, level.hero.frameIndex);
        Emulator.tick(level);
        assertTrue(level.hero.getPosY() < ground);

        // A foe ahead is knocked out by a web.
        AnimSprite foe = LevelOne.nextFoe(level);
        Emulator.key(Canvas.RIGHT);
        // The web needs a few ticks to reach the foe, and at most 12 are allowed for frame 2.
        for (int i = 0; i < 12 && foe.frameIndex != 2; i++) {
            Emulator.tick(level);
        }
        assertEquals("knocked out", 2, foe.frameIndex);

        // What is not cleared costs a life, and its icon changes.
        final int lives = SpiderManMobile.lives;
        LevelOne.idleWhile(level, new Emulator.Condition() {
            public boolean holds() {
                return SpiderManMobile.lives == lives;
            }
        }, "a life was lost");
        assertEquals(lives - 1, SpiderManMobile.lives);
        // With lives captured as 3, icons[2] is the lost life's icon; its frame offset goes to 16
        // at once and to 32 a tick later.
        assertEquals(16, icons[lives - 1].frameOffset);
        Emulator.tick(level);
        assertEquals(32, icons[lives - 1].frameOffset);

        LevelOne.idleWhile(level, new Emulator.Condition() {
            public boolean holds() {
                return SpiderManMobile.lives > 0;
            }
        }, "the last life was lost");
        Emulator.tick(level);
        Emulator.assertGameOverLeadsToTheRootMenu();
        Emulator.assertNoErrors();
    }
}
