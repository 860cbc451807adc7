import javax.microedition.lcdui.Canvas;

import static org.junit.Assert.assertTrue;

/**
 * Plays level three through the keys: shoots each drop that warns in the player's lane, which blocks
 * that lane, moves on to a free lane, and once three lanes are blocked shoots the foe in the last.
 */
public final class LevelThree {

    public static byte lane(OverScene scene) {
        return ((Byte) Emulator.field(scene, "lane")).byteValue();
    }

    public static boolean[] blocked(OverScene scene) {
        return (boolean[]) Emulator.field(scene, "laneBlocked");
    }

    public static byte foeLane(OverScene scene) {
        return ((Byte) Emulator.field(scene, "foeLane")).byteValue();
    }

    public static AnimSprite player(OverScene scene) {
        return (AnimSprite) Emulator.field(scene, "player");
    }

    public static AnimSprite foe(OverScene scene) {
        return (AnimSprite) Emulator.field(scene, "foe");
    }

    /** True while a drop warns in the lane and can still be blocked. */
    public static boolean warning(OverScene scene, int lane) {
        byte[] lanes = (byte[]) Emulator.field(scene, "slotLane");
        byte[] flags = (byte[]) Emulator.field(scene, "slotFlags");
        for (int slot = 0; slot < 4; slot++) {
            // Flag 2 set and flag 1 clear mean the slot warns and is not yet blocked.
            if (lanes[slot] == lane && (flags[slot] & 2) != 0 && (flags[slot] & 1) == 0) {
                return true;
            }
        }
        return false;
    }

    /** Ticks until the foe is beaten and the level can be left; returns the ticks taken. */
    public static int win(OverScene scene) {
        int ticks = 0;
        // Ticks on until the countdown has fallen to -36 or below.
        while (((Byte) Emulator.field(scene, "countdown")).byteValue() > -36) {
            assertTrue("the foe is beaten within 20000 ticks", ticks < 20000);
            // Keys go in only while the player is at id 2, where it takes them, and the foe is not
            // at id 19.
            if (player(scene).id == 2 && foe(scene).id != 19) {
                step(scene);
            }
            Emulator.tick(scene);
            ticks++;
        }
        return ticks;
    }

    private static void step(OverScene scene) {
        boolean[] blocked = blocked(scene);
        int lane = lane(scene);
        int free = 0;
        for (int i = 0; i < 4; i++) {
            free += blocked[i] ? 0 : 1;
        }
        int target = lane;
        // With one free lane left, the player goes to the foe's lane and shoots.
        if (free == 1) {
            target = foeLane(scene);
        } else if (blocked[lane]) {
            // The last free lane that is not the foe's is chosen. If there is none, the player
            // stays.
            for (int i = 0; i < 4; i++) {
                if (!blocked[i] && i != foeLane(scene)) {
                    target = i;
                }
            }
        }
        // One key per call moves one lane, and later calls carry on once the player is idle.
        if (target < lane) {
            Emulator.key(Canvas.LEFT);
        } else if (target > lane) {
            Emulator.key(Canvas.RIGHT);
        } else if (free == 1 && lane == foeLane(scene) || !blocked[lane] && warning(scene, lane)) {
            Emulator.key(Canvas.UP);
        }
    }
}
