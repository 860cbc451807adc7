import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the MIDlet in MicroEmulator's headless mode, one per JVM, and drives its canvas as a
 * user's keys and soft keys would. What the game prints to the error stream is kept, so a test can
 * check that nothing went wrong on the way.
 */
public final class Emulator {

    /**
     * A state polled by waitFor from the test thread, not from the event thread.
     */
    public interface Condition {
        boolean holds();
    }

    /** How long a test waits for a state before it fails: far more than any step takes. */
    public static final long BOUND_MILLIS = 30000;

    /**
     * Set by start and kept after the MIDlet exits, so tests can still read the canvas.
     */
    public static GameCanvas canvas;
    /**
     * Everything written to System.err since start. assertNoErrors wants it empty.
     */
    private static final ByteArrayOutputStream errors = new ByteArrayOutputStream();

    public static GameCanvas start(String... options) {
        final PrintStream err = System.err;
        // A tee: the text is kept for assertNoErrors and still shows on the former error stream.
        System.setErr(new PrintStream(errors, true) {
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                err.write(b, off, len);
            }
        });
        // The options come first, then the emulator's flags, with the MIDlet class last.
        String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--appclassloader";
        // With the system class loader the game's classes are those the test sees, so static
        // fields it sets are the game's own.
        args[options.length + 1] = "system";
        args[options.length + 2] = "SpiderManMobile";
        org.microemu.app.Headless.main(args);
        canvas = GameScreen.midlet.canvas;
        return canvas;
    }

    /** Presses and releases the key of a game action, such as Canvas.UP. */
    public static void key(int gameAction) {
        press(canvas.getKeyCode(gameAction));
    }

    public static void press(final int keyCode) {
        // Settling first makes the key act on what is drawn. Settling after lets the caller assert
        // on the result.
        settle();
        onEventThread(new Runnable() {
            public void run() {
                canvas.keyPressed(keyCode);
                // Press and release in one event, so no key is left held down.
                canvas.keyReleased(keyCode);
            }
        });
        settle();
    }

    public static void select() {
        command(canvas.selectCommand, false);
    }

    public static void back() {
        command(canvas.backCommand, false);
    }

    /**
     * Selects, and takes the timer of the level that then opens or resumes: stops it before it
     * ticks, so the test ticks the level itself, and seeds its random numbers, so each run plays
     * the same. The side-scroller builds its first view with its random numbers in onEnter, so it
     * is built again once they are seeded.
     */
    @SuppressWarnings("unchecked")
    public static <T extends GameScreen> T selectAndHold() {
        command(canvas.selectCommand, true);
        return (T) canvas.screen;
    }

    private static void command(final Command command, final boolean hold) {
        settle();
        onEventThread(new Runnable() {
            public void run() {
                canvas.commandAction(command, canvas);
                if (hold) {
                    GameScreen screen = canvas.screen;
                    // The timer is stopped in the same event as the command, before the test ticks
                    // the screen itself.
                    screen.stop();
                    try {
                        // getDeclaredField looks only at the screen's own class, so a held screen
                        // must declare a field named random, or the run fails here.
                        Field random = screen.getClass().getDeclaredField("random");
                        random.setAccessible(true);
                        // The fixed seed 7 makes every run play the same.
                        random.set(screen, new Random(7));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    if (screen instanceof LevelScreen) {
                        screen.releaseScreen();
                        screen.onEnter();
                    }
                }
            }
        });
        settle();
    }

    /** Runs the action on the emulator's event thread, as the host delivers keys, and waits. */
    private static void onEventThread(final Runnable action) {
        // An array, so the inner class can set it. It is also the lock for wait and notify.
        final boolean[] done = {false};
        Display.getDisplay(GameScreen.midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    action.run();
                } finally {
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        // One deadline for the whole wait, so an early wakeup does not restart the bound.
        long end = System.currentTimeMillis() + BOUND_MILLIS;
        synchronized (done) {
            while (!done[0]) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    fail("waited " + BOUND_MILLIS + " ms in vain for the event thread to run a key or command");
                }
                try {
                    // wait gives up the lock, so the event thread can take it and set done.
                    done.wait(left);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /** Waits for the canvas to draw the last change, after which it takes input again, or for the end. */
    public static void settle() {
        waitFor("the canvas to draw the last change", new Condition() {
            public boolean holds() {
                // A null canvas means the MIDlet has ended and nothing will draw again. && binds
                // before ||.
                return GameScreen.midlet.canvas == null || !canvas.transitioning && !canvas.inputLocked;
            }
        });
    }

    /** Waits for the condition to hold, and fails, saying what it waited for, past the bound. */
    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + BOUND_MILLIS;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("waited " + BOUND_MILLIS + " ms in vain for " + what);
            }
            // Polls every 10 ms until the condition holds or the bound passes.
            sleep(10);
        }
    }

    /** Waits for a timer's loop to end. */
    public static void ended(final Thread loop) {
        waitFor("the timer's loop to end", new Condition() {
            public boolean holds() {
                return !loop.isAlive();
            }
        });
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Leaves the intro for the root menu by selecting through its images, those its timer has not left. */
    public static MapScreen rootMenu() {
        final GameScreen intro = canvas.screen;
        // At most three selects, one per image. Each one is skipped once the intro is no longer
        // the screen.
        for (int i = 0; i < 3 && intro instanceof IntroScreen; i++) {
            settle();
            onEventThread(new Runnable() {
                public void run() {
                    synchronized (intro) { // its timer does not move on meanwhile
                        // A select sent after the timer had moved on would act on the next image
                        // or on the menu.
                        if (canvas.screen == intro) {
                            canvas.commandAction(canvas.selectCommand, canvas);
                        }
                    }
                }
            });
        }
        // An empty block that only waits until the intro's lock is free.
        synchronized (intro) {
            // a timeout that opened the menu has run to its end
        }
        return awaitRootMenu();
    }

    /** Waits for the root menu: the menu screen at state 0, with its Exit soft key. */
    public static MapScreen awaitRootMenu() {
        waitFor("the root menu", new Condition() {
            public boolean holds() {
                // The Exit label tells the root menu apart from a state 0 still showing other soft
                // keys.
                return canvas.screen instanceof MapScreen && ((MapScreen) canvas.screen).state == 0
                        && canvas.backCommand != null && "Exit".equals(canvas.backCommand.getLabel());
            }
        });
        return (MapScreen) canvas.screen;
    }

    /** Reads a field the game keeps to itself; a Class reads a static field. */
    public static Object field(Object owner, String name) {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        try {
            // Only fields declared by the class itself are found, not inherited ones.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Ticks the screen once, as its timer would, while no frame is being drawn. */
    public static void tick(GameScreen screen) {
        synchronized (canvas) {
            screen.onTick();
        }
    }

    /** The text the message box shows, or null while it is closed. */
    public static byte[] message() {
        // A messageIndex of -1 marks the box as closed.
        if (((Byte) field(SpiderManMobile.class, "messageIndex")).byteValue() == -1) {
            return null;
        }
        return ((WrappedTextList) field(SpiderManMobile.class, "messageBox")).textData;
    }

    /** The record of the saved game: sound, saved stage, saved round and progress. */
    public static byte[] savedGame() {
        try {
            // With false the store must exist already, and a missing one throws. Record ids start
            // at 1.
            RecordStore store = RecordStore.openRecordStore("SMM", false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] record(String file, int index) {
        return canvas.readResourceRecord(file, index);
    }

    /** Starts the MIDlet and opens "New game > Story"; returns the story panel. */
    public static MenuScreen newStory(String... options) {
        start(options);
        rootMenu();
        select(); // new game
        select(); // story
        return (MenuScreen) canvas.screen;
    }

    /** The message box shows game over, and its OK leads back to the root menu. */
    public static void assertGameOverLeadsToTheRootMenu() {
        // Record 3 of /h.ctx is the game over text the box must show.
        assertArrayEquals(record("/h.ctx", 3), message());
        assertEquals("OK", canvas.selectCommand.getLabel());
        select();
        assertTrue(canvas.screen instanceof MapScreen);
        assertEquals(0, ((MapScreen) canvas.screen).state);
    }

    public static void assertNoErrors() {
        // Compared with the empty string, so a failure prints what was written.
        assertEquals("", errors.toString());
    }
}
