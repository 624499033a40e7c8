// Stand-in for Minecraft 1.21.1: world/BlockView (class_1922).
package net.minecraft;

/** Read access to block states, block entities and fluids. */
public interface class_1922 extends class_5539 {

    /** getBlockState */
    class_2680 method_8320(class_2338 pos);

    /** getBlockEntity, or null */
    class_2586 method_8321(class_2338 pos);

    /** getFluidState: the fluid the block state holds. */
    default class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).getFluidState();
    }
}
