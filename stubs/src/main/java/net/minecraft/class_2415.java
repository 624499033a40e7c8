// Stand-in for Minecraft 1.21.1: util/BlockMirror (class_2415).
package net.minecraft;

/** Mirroring of a block: LEFT_RIGHT swaps north and south, FRONT_BACK swaps east and west. */
public enum class_2415 {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    /** getRotation(direction): the rotation that mirrors this direction. */
    public class_2470 method_10345(class_2350 direction) {
        boolean alongZ = direction.getOffsetZ() != 0;
        boolean alongX = direction.getOffsetX() != 0;
        return this == LEFT_RIGHT && alongZ || this == FRONT_BACK && alongX ? class_2470.CLOCKWISE_180 : class_2470.NONE;
    }
}
