// Stand-in for Minecraft 1.21.1: client/sound/SoundInstance (class_1113).
package net.minecraft;

/** A sound to play: event, category, volume, pitch and where. */
public interface class_1113 {

    class_3414 getSound();

    class_3419 getCategory();

    float getVolume();

    float getPitch();

    /** False for sounds heard the same everywhere (no distance falloff). */
    boolean isPositioned();

    double getX();

    double getY();

    double getZ();
}
