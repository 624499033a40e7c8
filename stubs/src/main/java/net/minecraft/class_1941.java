// Stand-in for Minecraft 1.21.1: world/CollisionView (class_1941).
package net.minecraft;

/** A block view with a world border and collision checks. */
public interface class_1941 extends class_1922 {

    /** getWorldBorder */
    class_2784 method_8621();

    /** isSpaceEmpty: no block inside the box has a collision shape. */
    default boolean isSpaceEmpty(class_238 box) {
        for (class_2338 pos : class_2338.method_10094(class_3532.method_15357(box.field_1323), class_3532.method_15357(box.field_1322),
                class_3532.method_15357(box.field_1321), class_3532.method_15357(box.field_1320 - 1.0E-7),
                class_3532.method_15357(box.field_1325 - 1.0E-7), class_3532.method_15357(box.field_1324 - 1.0E-7))) {
            if (!method_8320(pos).method_26220(this, pos).method_1110()) {
                return false;
            }
        }
        return true;
    }
}
