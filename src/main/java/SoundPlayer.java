/*
 * Turns a list of hex strings into byte arrays, wraps each in a Sound, and plays them one at a
 * time: play stops the last index played before starting the new one, and enabled switches
 * playback off.
 */
import com.nokia.mid.sound.Sound;

public final class SoundPlayer {

    public byte[][] soundData;
    public int currentIndex;
    private Sound[] sounds;
    public boolean enabled = true;

    private static byte[] hexToBytes(String hexString) {
        // Two hex characters make one byte, so "FF" gives -1; a trailing odd character is ignored
        // and a pair that does not parse becomes 0.
        byte[] result = new byte[hexString.length() / 2];
        for (int i = 0; i < result.length; i++) {
            String byteString = hexString.substring(i * 2, i * 2 + 2);
            int parsedInt = 0;
            try {
                parsedInt = Integer.parseInt(byteString, 16);
            } catch (NumberFormatException e) {}
            result[i] = (byte)parsedInt;
        }
        return result;
    }


    public void load(String[] hexSoundList) {
        this.soundData = new byte[hexSoundList.length][];
        this.sounds = new Sound[hexSoundList.length];
        for (int i = 0; i < hexSoundList.length; i++) {
            soundData[i] = hexToBytes(hexSoundList[i]);
            sounds[i] = new Sound(soundData[0], 1);
            sounds[i].init(soundData[i], 1);
        }
    }

   

    public void release() {

    }

    public void play(int index) {
        if (enabled) {
            stop();
            currentIndex = index;
            sounds[currentIndex].play(1);
        }
    }

    public void stop() {
        if (currentIndex > -1) sounds[currentIndex].stop();
    }
}
