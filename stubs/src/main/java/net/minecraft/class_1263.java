// Stand-in for Minecraft 1.21.1: inventory/Inventory (class_1263).
package net.minecraft;

/** Slots of item stacks. */
public interface class_1263 {

    int size();

    /** getStack */
    class_1799 method_5438(int slot);

    /** setStack */
    void method_5447(int slot, class_1799 stack);

    /** markDirty */
    void method_5431();
}
