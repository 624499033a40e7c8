// Stand-in for Minecraft 1.21.1: fluid/FluidState (class_3610).
package net.minecraft;

/** The fluid held by a block state. */
public final class class_3610 {

    public static final class_3610 EMPTY = new class_3610(null);
    public static final class_3610 WATER = new class_3610("water");
    public static final class_3610 LAVA = new class_3610("lava");

    private final String fluidPath;

    private class_3610(String fluidPath) {
        this.fluidPath = fluidPath;
    }

    public class_3611 getFluid() {
        return fluidPath == null ? class_3611.EMPTY : class_7923.FLUID.method_10223(class_2960.method_60654(fluidPath));
    }

    /** isEmpty */
    public boolean method_15769() {
        return fluidPath == null;
    }

    /** isIn(tag): the fluid is in the tag as loaded from data */
    public boolean method_15767(class_6862<class_3611> tag) {
        return !method_15769() && class_7923.FLUID.getEntry(getFluid()).isIn(tag);
    }

    @Override
    public String toString() {
        return "FluidState{" + (fluidPath == null ? "empty" : fluidPath) + "}";
    }
}
