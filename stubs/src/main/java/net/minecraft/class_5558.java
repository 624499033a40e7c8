// Stand-in for Minecraft 1.21.1: block/entity/BlockEntityTicker (class_5558).
package net.minecraft;

/** Runs every tick for a block entity of a loaded chunk. */
@FunctionalInterface
public interface class_5558<T extends class_2586> {

    void tick(class_1937 world, class_2338 pos, class_2680 state, T blockEntity);
}
