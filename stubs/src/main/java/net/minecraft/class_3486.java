// Stand-in for Minecraft 1.21.1: registry/tag/FluidTags (class_3486).
package net.minecraft;

/** Fluid tags of the game. */
public final class class_3486 {

    private class_3486() {
    }

    public static final class_6862<class_3611> WATER = class_6862.method_40092(class_7924.FLUID, class_2960.method_60654("water"));
    /** LAVA */
    public static final class_6862<class_3611> field_15518 = class_6862.method_40092(class_7924.FLUID, class_2960.method_60654("lava"));
}
