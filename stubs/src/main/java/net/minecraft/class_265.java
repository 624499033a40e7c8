// Stand-in for Minecraft 1.21.1: util/shape/VoxelShape (class_265).
package net.minecraft;

/** A block's shape; here either the full cube or empty. */
public final class class_265 {

    public static final class_265 EMPTY = new class_265(null);
    public static final class_265 FULL_CUBE = new class_265(new class_238(0, 0, 0, 1, 1, 1));

    private final class_238 box;

    private class_265(class_238 box) {
        this.box = box;
    }

    /** isEmpty */
    public boolean method_1110() {
        return box == null;
    }

    /** The bounding box in block coordinates, or null when empty. */
    public class_238 getBoundingBox() {
        return box;
    }
}
