// Stand-in for Minecraft 1.21.1: sound/SoundEvent (class_3414).
package net.minecraft;

/** A sound by id; there is no audio device, so it is never heard. */
public final class class_3414 {

    private final class_2960 id;

    private class_3414(class_2960 id) {
        this.id = id;
    }

    public static class_3414 of(class_2960 id) {
        return new class_3414(id);
    }

    public class_2960 getId() {
        return id;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + id + "]";
    }
}
