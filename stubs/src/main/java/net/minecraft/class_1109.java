// Stand-in for Minecraft 1.21.1: client/sound/PositionedSoundInstance (class_1109).
package net.minecraft;

/** A one-shot sound, either at a position or heard everywhere. */
public class class_1109 implements class_1113 {

    private final class_3414 sound;
    private final class_3419 category;
    private final float volume;
    private final float pitch;
    private final boolean positioned;
    private final double x;
    private final double y;
    private final double z;

    /** A sound at a position, falling off with distance; the random would pick among variants, of which there are none here. */
    public class_1109(class_3414 sound, class_3419 category, float volume, float pitch, class_5819 random,
                      double x, double y, double z) {
        this(sound, category, volume, pitch, true, x, y, z);
    }

    private class_1109(class_3414 sound, class_3419 category, float volume, float pitch, boolean positioned,
                       double x, double y, double z) {
        this.sound = sound;
        this.category = category;
        this.volume = volume;
        this.pitch = pitch;
        this.positioned = positioned;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** master: heard everywhere at full strength, in the MASTER category. */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound, class_3419.MASTER, volume, pitch, false, 0.0, 0.0, 0.0);
    }

    @Override
    public class_3414 getSound() {
        return sound;
    }

    @Override
    public class_3419 getCategory() {
        return category;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    @Override
    public boolean isPositioned() {
        return positioned;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }
}
