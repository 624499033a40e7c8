// Stand-in for Minecraft 1.21.1: world/HeightLimitView (class_5539).
package net.minecraft;

/** The vertical range of a world: bottom Y (inclusive) and height. */
public interface class_5539 {

    /** getBottomY */
    int method_31607();

    int getHeight();

    /** getTopY: first Y above the world. */
    default int method_31600() {
        return method_31607() + getHeight();
    }

    default boolean isOutOfHeightLimit(int y) {
        return y < method_31607() || y >= method_31600();
    }
}
