/*
 * Checks that the pound key toggles sound on the intro, the root menu and inside a level. Each
 * toggle is written to byte 0 of the saved game. Events play only while sound is on, which is
 * measured by the play counters on the Sound objects in soundPlayer's array: element 0 for the
 * title tune and element 3 for the jump.
 */
import javax.microedition.lcdui.Canvas;

import com.nokia.mid.sound.Sound;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SoundTest {

    @Test
    public void poundTogglesSoundOnAnyScreenAndOnlyASoundOnGamePlaysEvents() {
        GameCanvas canvas = Emulator.start();
        // The array is read once at the start, and every later check counts plays on its elements.
        Sound[] sounds = (Sound[]) Emulator.field(SpiderManMobile.soundPlayer, "sounds");
        Emulator.press(Canvas.KEY_POUND); // on the intro
        assertFalse(SpiderManMobile.soundOn);
        assertEquals(0, Emulator.savedGame()[0]);
        assertArrayEquals(Emulator.record("/mp.ctx", 1), GameScreen.textList.textData);
        Emulator.press(Canvas.KEY_POUND);
        assertTrue(SpiderManMobile.soundOn);
        // Byte 0 of the saved game follows the toggle, 0 for off and 1 for on.
        assertEquals(1, Emulator.savedGame()[0]);

        Emulator.rootMenu();
        assertEquals("the title tune", 1, sounds[0].plays);
        Emulator.press(Canvas.KEY_POUND);
        assertFalse(SpiderManMobile.soundOn);
        Emulator.select();
        Emulator.back(); // the root menu opens again, silent
        // The root menu reopened with sound off, so the title tune count stays at one.
        assertEquals(1, sounds[0].plays);
        // Sound is switched back on before the game starts so the first jump can play.
        Emulator.press(Canvas.KEY_POUND);

        Emulator.select(); // new game
        Emulator.select(); // story
        LevelScreen level = LevelOne.enter();
        for (int i = 0; i < 12; i++) {
            Emulator.tick(level);
        }
        Emulator.key(Canvas.UP);
        // UP followed by one tick starts the jump, which plays element 3 once.
        Emulator.tick(level);
        assertEquals("the jump", 1, sounds[3].plays);
        Emulator.press(Canvas.KEY_POUND); // in the level
        assertFalse(SpiderManMobile.soundOn);
        // The 50-tick bound makes a jump that never ends fail the assertion below instead of
        // hanging the test.
        for (int i = 0; i < 50 && level.hero.frameIndex != 3; i++) {
            Emulator.tick(level);
        }
        assertEquals("the jump has ended", 3, level.hero.frameIndex);
        Emulator.key(Canvas.UP);
        Emulator.tick(level);
        assertEquals(4, level.hero.frameIndex);
        // The second jump reaches frame 4, but with sound off its count stays at one.
        assertEquals(1, sounds[3].plays);
        Emulator.assertNoErrors();
    }
}
