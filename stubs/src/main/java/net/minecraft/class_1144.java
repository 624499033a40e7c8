// Stand-in for Minecraft 1.21.1: client/sound/SoundManager (class_1144).
package net.minecraft;

/** Plays sounds: there is no audio device, so each sound is only counted and dropped. */
public class class_1144 {

    private int played;

    /** play */
    public void method_4873(class_1113 sound) {
        played++;
    }

    public int getPlayedCount() {
        return played;
    }
}
