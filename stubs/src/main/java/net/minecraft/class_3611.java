// Stand-in for Minecraft 1.21.1: fluid/Fluid (class_3611).
package net.minecraft;

/** A fluid: empty, water or lava (still or flowing). */
public final class class_3611 {

    public static final class_3611 EMPTY = register("empty");
    public static final class_3611 FLOWING_WATER = register("flowing_water");
    public static final class_3611 WATER = register("water");
    public static final class_3611 FLOWING_LAVA = register("flowing_lava");
    public static final class_3611 LAVA = register("lava");

    private static class_3611 register(String path) {
        return class_2378.method_10230(class_7923.FLUID, class_2960.method_60654(path), new class_3611());
    }

    private class_3611() {
    }

    /** Registers the fluids (runs the static initializer). */
    static void bootstrap() {
    }

    @Override
    public String toString() {
        return "Fluid{" + class_7923.FLUID.getId(this) + "}";
    }
}
