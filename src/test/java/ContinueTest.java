/*
 * Plays a story through level one and the OverScene that follows, quits from the pause menu, and
 * checks that the record store holds the stage and round and that Continue on the root menu
 * resumes them. The record store is kept in a file under a fresh user.home. A second JVM running
 * main with the same home must therefore continue at that stage from the file alone.
 */
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ContinueTest {

    @Test
    public void quittingAStorySavesTheStageAndContinueResumesItAlsoAfterARestart() throws Exception {
        File home = File.createTempFile("home", "");
        // createTempFile only yields a unique name, so deleting it and making a directory there
        // gives an empty home.
        assertTrue(home.delete() && home.mkdir());
        System.setProperty("user.home", home.getPath()); // where the record store's file is kept
        Emulator.newStory("--rms", "file");
        GameCanvas canvas = Emulator.canvas;
        LevelScreen one = LevelOne.enter();
        LevelOne.survive(one);
        Emulator.tick(one);
        Emulator.select();
        LevelThree.win(Emulator.<OverScene>selectAndHold());
        Emulator.select();
        assertEquals(10, GameMidlet.screenState);
        assertEquals(5, SpiderManMobile.round);

        Emulator.back(); // pause
        // Three steps down reach Quit on the pause menu.
        Emulator.key(Canvas.DOWN);
        Emulator.key(Canvas.DOWN);
        Emulator.key(Canvas.DOWN);
        Emulator.select(); // quit
        MapScreen menu = (MapScreen) canvas.screen;
        assertEquals(0, menu.state);
        assertArrayEquals(new byte[] {1, 11, 5, 0}, Emulator.savedGame()); // sound, stage, round, progress

        continueAtTheSavedStage(menu);
        Emulator.back();
        Emulator.key(Canvas.DOWN);
        Emulator.key(Canvas.DOWN);
        Emulator.key(Canvas.DOWN);
        Emulator.select(); // quit
        Emulator.back(); // exit
        // Exit on the root menu ends the MIDlet, which clears its canvas.
        assertNull(GameScreen.midlet.canvas);
        Emulator.assertNoErrors();

        // The MIDlet started again, in a JVM of its own, continues from the record store.
        Process again = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Duser.home=" + home.getPath(), "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), "ContinueTest").redirectErrorStream(true)
                .redirectOutput(new File(home, "second-start.log")).start();
        // waitFor returns false if the process still runs at the bound, so a second start that
        // hangs fails here instead of blocking the test.
        assertTrue("the second start ends", again.waitFor(Emulator.BOUND_MILLIS, TimeUnit.MILLISECONDS));
        // main reaches System.exit(0) only after its checks pass, and the log named in the message
        // holds its output.
        assertEquals("see " + home + "/second-start.log", 0, again.exitValue());
    }

    /**
     * Runs in the second JVM: it starts with the file record store and checks Continue without
     * playing first.
     */
    public static void main(String[] args) {
        Emulator.start("--rms", "file");
        continueAtTheSavedStage(Emulator.rootMenu());
        Emulator.assertNoErrors();
        System.exit(0);
    }

    /** Continue is open on the root menu and leads to the panel of the stage saved. */
    private static void continueAtTheSavedStage(MapScreen menu) {
        assertFalse(menu.menu.greyed[1]);
        Emulator.key(Canvas.DOWN);
        Emulator.select(); // continue
        assertTrue(Emulator.canvas.screen instanceof MenuScreen);
        assertEquals(10, GameMidlet.screenState);
        assertEquals(5, SpiderManMobile.round);
    }
}
