// Stand-in for Minecraft 1.21.1: inventory/LootableInventory (class_8934).
package net.minecraft;

/** An inventory at a block position. */
public interface class_8934 extends class_1263 {

    /** getPos */
    class_2338 method_11016();
}
