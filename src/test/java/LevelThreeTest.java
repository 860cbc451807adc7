/*
 * Ticks by hand a level-three scene, opened from the arcade once savedProgress unlocks it, after a
 * detour through the pause menu's help page. It moves lanes by arrows and number keys, fires two
 * shots at once, sees the foe leave the player's lane, and loses a life to a drop, then the rest
 * until game over. The scene is kept in a field so that tick, idle and move can reach it. move
 * waits for the player's id to be 2 both before and after each key.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LevelThreeTest {

    private OverScene scene;

    @Test
    public void countdownMovesShotsDropsAndGameOver() {
        GameCanvas canvas = Emulator.start();
        SpiderManMobile.savedProgress = 3; // a saved game that has unlocked level three in the arcade
        Emulator.rootMenu();
        Emulator.select(); // new game
        Emulator.key(Canvas.DOWN);
        Emulator.select(); // arcade
        Emulator.key(Canvas.DOWN);
        Emulator.select(); // level three
        Emulator.select();
        scene = Emulator.selectAndHold();
        assertEquals(15, GameMidlet.screenState);

        assertArrayEquals(Emulator.record("/h.ctx", 0), Emulator.message()); // get ready
        tick(5);
        assertArrayEquals(Emulator.record("/h.ctx", 1), Emulator.message()); // go
        tick(5);
        assertNull(Emulator.message());

        Emulator.back(); // pause
        Emulator.key(Canvas.DOWN);
        Emulator.key(Canvas.DOWN);
        Emulator.select(); // help
        assertEquals("the help page of level three", 2, ((GameScreen2) canvas.screen).stage);
        Emulator.back();
        Emulator.key(Canvas.UP);
        Emulator.key(Canvas.UP);
        // Resume gives back the same scene: selectAndHold stops and reseeds it but rebuilds only a
        // LevelScreen, so the scene keeps its state.
        assertSame(scene, Emulator.selectAndHold()); // resume

        int[] columns = (int[]) Emulator.field(scene, "columnX");
        assertEquals(0, LevelThree.lane(scene));
        // Right and key 3 step one lane up, left and key 1 one lane down. The lane changes at
        // once, and the player's x reaches columnX of that lane once its id is 2 again.
        move(canvas.getKeyCode(Canvas.RIGHT), 1, columns);
        move(Canvas.KEY_NUM3, 2, columns);
        move(Canvas.KEY_NUM1, 1, columns);
        move(canvas.getKeyCode(Canvas.LEFT), 0, columns);
        move(canvas.getKeyCode(Canvas.LEFT), 0, columns); // no lane left of the first

        // Up and 2 shoot; two shots fly at once.
        byte[] shots = (byte[]) Emulator.field(scene, "webLane");
        Emulator.key(Canvas.UP);
        assertEquals(0, shots[0]);
        assertEquals(3, LevelThree.player(scene).id);
        idle();
        Emulator.press(Canvas.KEY_NUM2);
        // The second shot takes slot 1 while slot 0 still holds lane 0, so both fly at once.
        assertEquals(0, shots[0]);
        assertEquals(0, shots[1]);

        // The foe leaves the player's lane.
        for (int i = 0; i < 3 && LevelThree.lane(scene) < 3; i++) {
            move(canvas.getKeyCode(Canvas.RIGHT), LevelThree.lane(scene) + 1, columns);
        }
        assertEquals(3, LevelThree.lane(scene));
        tick(1);
        assertNotEquals(3, LevelThree.foeLane(scene));

        // A drop that reaches the player's lane costs a life.
        int lives = SpiderManMobile.lives;
        // Ticks until a drop costs a life, which leaves the player's id at 4 and sets flag bit 8
        // on a slot in lane 3.
        for (int i = 0; SpiderManMobile.lives == lives; i++) {
            assertTrue("a drop hits within 20000 ticks", i < 20000);
            tick(1);
        }
        assertEquals(4, LevelThree.player(scene).id);
        byte[] drops = (byte[]) Emulator.field(scene, "slotLane");
        byte[] flags = (byte[]) Emulator.field(scene, "slotFlags");
        boolean hit = false;
        for (int slot = 0; slot < 4; slot++) {
            hit |= drops[slot] == 3 && (flags[slot] & 8) != 0;
        }
        assertTrue("the drop in the player's lane hit", hit);

        // Ticks until finished, at most 20000 times, after which no lives may be left.
        for (int i = 0; i < 20000 && !((Boolean) Emulator.field(scene, "finished")).booleanValue(); i++) {
            tick(1);
        }
        assertEquals("game over within 20000 ticks", 0, SpiderManMobile.lives);
        Emulator.assertGameOverLeadsToTheRootMenu();
        Emulator.assertNoErrors();
    }

    private void idle() {
        for (int i = 0; i < 50 && LevelThree.player(scene).id != 2; i++) {
            tick(1);
        }
        assertEquals(2, LevelThree.player(scene).id);
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            Emulator.tick(scene);
        }
    }

    /** Waits for the player to stand idle, presses a key, and waits for it to stand in the lane. */
    private void move(int keyCode, int lane, int[] columns) {
        idle();
        Emulator.press(keyCode);
        assertEquals(lane, LevelThree.lane(scene));
        idle();
        assertEquals(columns[lane], LevelThree.player(scene).posX);
    }
}
