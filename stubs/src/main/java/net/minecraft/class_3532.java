// Stand-in for Minecraft 1.21.1: util/math/MathHelper (class_3532).
package net.minecraft;

/** Small math helpers. */
public final class class_3532 {

    private class_3532() {
    }

    /** clamp(int) */
    public static int method_15340(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** clamp(float) */
    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /** floor(double) */
    public static int method_15357(double value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }
}
