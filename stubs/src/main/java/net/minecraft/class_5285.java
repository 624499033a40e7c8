// Stand-in for Minecraft 1.21.1: world/gen/GeneratorOptions (class_5285).
package net.minecraft;

/** World generation options: the seed. */
public final class class_5285 {

    private final long seed;

    public class_5285(long seed) {
        this.seed = seed;
    }

    /** getSeed */
    public long method_28028() {
        return seed;
    }
}
