// Stand-in for Minecraft 1.21.1: recipe/Recipe (class_1860).
package net.minecraft;

/** A recipe; only its result is needed here. */
public interface class_1860<I> {

    /** getResult */
    class_1799 method_8110(class_7225.class_7874 registries);
}
