/*
 * A minimal GameScreen counts its ticks. The test checks that starting a second screen's loop
 * stops the first loop, and that stop ends the latest loop. GameScreen.thread holds the loop
 * started most recently.
 */
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TickLoopTest {

    static class Screen extends GameScreen {
        /**
         * Written by the loop thread and read by the test thread, so it is volatile.
         */
        volatile int ticks;

        public void onTick() {
            ticks++;
        }

        public void onEnter() {
        }

        public void releaseScreen() {
        }

        public void handleKey(int keyCode) {
        }

        public void renderScreen(Graphics graphics) {
        }
    }

    @Test
    public void onlyTheLatestStartedLoopTicksAndItSeesStop() {
        final Screen intro = new Screen();
        final Screen level = new Screen();
        intro.start(10);
        Thread introLoop = GameScreen.thread;
        Emulator.waitFor("the intro's loop to tick", new Emulator.Condition() {
            public boolean holds() {
                return intro.ticks > 0;
            }
        });
        int ticks;
        synchronized (intro) { // no intro tick is under way
            level.start(10); // started while the intro's loop still runs
            // Read inside the block, this is the intro's count as level.start returns.
            ticks = intro.ticks;
        }
        Thread levelLoop = GameScreen.thread;
        Emulator.ended(introLoop);
        // Only after the old loop has ended can an equal count show it stopped ticking.
        assertEquals("the older loop ticks no more", ticks, intro.ticks);
        Emulator.waitFor("the latest loop to tick", new Emulator.Condition() {
            public boolean holds() {
                return level.ticks > 0;
            }
        });
        level.stop();
        // The count is taken after stop; once levelLoop has ended it must be unchanged.
        ticks = level.ticks;
        Emulator.ended(levelLoop);
        assertEquals("no tick after stop", ticks, level.ticks);
    }
}
