// Stand-in for Minecraft 1.21.1: util/math/Position (class_2374).
package net.minecraft;

/** A point in space. */
public interface class_2374 {

    double getX();

    double getY();

    double getZ();
}
