import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TickLoopTest {

    static class Screen extends GameScreen {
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
        Screen intro = new Screen();
        Screen level = new Screen();
        intro.start(10);
        level.start(10); // started while the intro's loop still runs
        Emulator.sleep(300);
        assertEquals("the older loop ticks no more", 0, intro.ticks);
        assertTrue(level.ticks > 10);
        level.stop();
        Emulator.sleep(50);
        int ticks = level.ticks;
        Emulator.sleep(100);
        assertEquals("no tick after stop", ticks, level.ticks);
    }
}
