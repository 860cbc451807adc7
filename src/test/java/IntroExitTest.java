import org.junit.Test;

import static org.junit.Assert.assertNull;

public class IntroExitTest {

    @Test
    public void exitSoftKeyQuitsAndStopsTheIntroTimer() {
        Emulator.start();
        Emulator.back();
        assertNull(GameScreen.midlet.canvas);
        // A timer left running would move on to the next image of a destroyed MIDlet and fail.
        Emulator.sleep(3500);
        Emulator.assertNoErrors();
    }
}
