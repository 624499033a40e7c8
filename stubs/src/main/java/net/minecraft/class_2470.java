// Stand-in for Minecraft 1.21.1: util/BlockRotation (class_2470).
package net.minecraft;

/** Rotation of a block around the vertical axis. */
public enum class_2470 {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    /** rotate(direction): vertical directions stay. */
    public class_2350 method_10503(class_2350 direction) {
        if (!direction.isHorizontal()) return direction;
        switch (this) {
            case CLOCKWISE_90: return direction.method_10170();
            case CLOCKWISE_180: return direction.method_10153();
            case COUNTERCLOCKWISE_90: return direction.rotateYCounterclockwise();
            default: return direction;
        }
    }
}
