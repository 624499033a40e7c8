// Stand-in for Minecraft 1.21.1: world/CollisionView (class_1941).
package net.minecraft;

/** A block view with a world border and collision checks. */
public interface class_1941 extends class_1922 {

    /** getWorldBorder */
    class_2784 method_8621();
}
