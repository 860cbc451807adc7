import javax.microedition.lcdui.Canvas;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Plays level one through the keys: jumps the gaps and fires at the foes ahead. */
public final class LevelOne {

    public static LevelScreen enter() {
        Emulator.select();
        Emulator.select();
        return Emulator.selectAndHold();
    }

    public static boolean over(LevelScreen level) {
        return ((Boolean) Emulator.field(level, "levelComplete")).booleanValue();
    }

    public static AnimSprite firstEnemy(LevelScreen level) {
        int count = ((Integer) Emulator.field(level, "enemyCount")).intValue();
        // An enemyCount below 0 means there are no foes. Otherwise only slot 0 is looked at.
        return count < 0 ? null : ((AnimSprite[]) Emulator.field(level, "enemies"))[0];
    }

    /** Ticks to the level's end, clearing what comes. */
    public static void survive(LevelScreen level) {
        for (int ticks = 0; !over(level); ticks++) {
            assertTrue("the level ends within 5000 ticks", ticks < 5000);
            AnimSprite foe = foeAhead(level);
            // Only a foe at frame 0 is fired at. A knocked-out foe shows frame 2.
            if (foe != null && foe.frameIndex == 0) {
                Emulator.key(Canvas.RIGHT);
            }
            Emulator.tick(level);
        }
    }

    /** Ticks until a foe comes within a web's reach, jumping the gaps; returns that foe. */
    public static AnimSprite nextFoe(LevelScreen level) {
        for (int ticks = 0; ticks < 5000 && !over(level); ticks++) {
            AnimSprite foe = foeAhead(level);
            // Only while the hero is at frame 3, as after the countdown, and not at 4 in the
            // middle of a jump.
            if (foe != null && foe.frameIndex == 0 && level.hero.frameIndex == 3) {
                return foe;
            }
            Emulator.tick(level);
        }
        fail("no foe came within a web's reach before the level's end");
        // fail throws, so this return is never reached.
        return null;
    }

    /** Ticks, not playing, while the condition holds; fails if the level ends first. */
    public static void idleWhile(LevelScreen level, Emulator.Condition condition, String until) {
        for (int ticks = 0; condition.holds(); ticks++) {
            assertTrue("the level ended before " + until, !over(level));
            assertTrue("5000 ticks passed before " + until, ticks < 5000);
            Emulator.tick(level);
        }
    }

    /** Jumps a gap right ahead; returns the foe ahead within a web's reach, if there is one. */
    private static AnimSprite foeAhead(LevelScreen level) {
        AnimSprite enemy = firstEnemy(level);
        if (enemy == null) {
            return null;
        }
        // From the hero's right edge to the foe's left edge. It is negative once the foe is
        // passed.
        int distance = enemy.getPosX() - level.hero.getRight();
        // Id 3 within 12 px is jumped, and id 14 within 90 px is returned for a web.
        if (enemy.id == 3 && distance > 0 && distance < 12) {
            // Jumping here means every caller also clears gaps while it looks for foes.
            Emulator.key(Canvas.UP);
        }
        return enemy.id == 14 && distance > 0 && distance < 90 ? enemy : null;
    }
}
