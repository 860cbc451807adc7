import org.junit.Test;

import static org.junit.Assert.assertNull;

public class IntroExitTest {

    @Test
    public void exitSoftKeyQuitsAndStopsTheIntroTimer() {
        Emulator.start();
        // Taken before exit, since exit clears GameScreen.thread.
        Thread timer = GameScreen.thread;
        Emulator.back();
        assertNull(GameScreen.midlet.canvas);
        // A timer left running would move on to the next image of a destroyed MIDlet.
        assertNull("the intro's timer is stopped", GameScreen.thread);
        // A cleared field is not enough: the thread itself must also finish.
        Emulator.ended(timer);
        Emulator.assertNoErrors();
    }
}
