package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia sound device, which no registry serves. It holds the tune it is given and
 * counts the times it is played and stopped; it makes no sound.
 */
public class Sound {

    public byte[] data;
    public int type;
    public boolean playing;
    public int plays;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    /**
     * Ignores loop and plays nothing, unlike Nokia's Sound.
     */
    public void play(int loop) {
        playing = true;
        plays++;
    }

    public void stop() {
        playing = false;
    }
}
