/*
 * Tests WrappedTextList wrapping at a width of 60, appending of text longer than 127 bytes, and
 * the digit glyph for zero. Emulator.start runs once before all tests so the canvas resources
 * exist. A helper maps ASCII to the text byte format.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class TextTest {

    @BeforeClass
    public static void start() {
        Emulator.start();
    }

    @Test
    public void aWideWordKeepsItsLineAndTrailingSpacesEndTheText() {
        WrappedTextList list = GameScreen.createTextList();
        list.setBounds(0, 0, 60, 60);
        list.setText(text("AAAAAAAAAA B"));
        assertEquals(3, list.entryCount);
        // Index 10 holds the space, so offset 11 is the B, and the over-wide word of ten As keeps
        // the first line to itself.
        assertEquals("the next line starts after the wide word", 11, list.entryOffsets[1]);
        assertEquals(Emulator.canvas.getResources().widths['B'], list.entryWidths[1]);

        list.clear();
        list.setText(text("AB  "));
        assertEquals(2, list.entryCount);
        list.clear();
        list.setText(text("AB|  "));
        // Trailing spaces after AB leave two entries; a line break before them makes three.
        assertEquals(3, list.entryCount);
    }

    @Test
    public void appendedTextLongerThan127BytesFollowsTheOldAfterALineBreak() {
        WrappedTextList list = GameScreen.createTextList();
        list.setBounds(0, 0, 60, 60);
        String words = "ABCD";
        // One word plus 25 more gives 4 + 25 × 5 = 129 bytes, over 127.
        for (int i = 0; i < 25; i++) {
            words += " ABCD";
        }
        list.setText(text(words));
        list.setText(text(words));
        // The second setText appends rather than replaces, joining old and new with a line break.
        assertArrayEquals(text(words + "|" + words), list.textData);
    }

    @Test
    public void zeroIsTheDigitGlyphForZero() {
        DataArchive font = Emulator.canvas.getResources();
        assertArrayEquals(new byte[] {font.digitMap[0]}, font.digits(0));
    }

    /** Text bytes: a space is -113 and '|' a line break (-112). */
    private static byte[] text(String s) {
        byte[] bytes = s.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = bytes[i] == ' ' ? -113 : bytes[i] == '|' ? -112 : bytes[i];
        }
        return bytes;
    }
}
