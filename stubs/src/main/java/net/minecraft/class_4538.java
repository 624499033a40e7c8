// Stand-in for Minecraft 1.21.1: world/WorldView (class_4538).
package net.minecraft;

/** A readable world: chunks, dimension, heightmaps, registries. */
public interface class_4538 extends class_1941 {

    /** getRegistryManager */
    class_5455 method_30349();

    /** getChunk(x, z, status, create): null when not loaded and create is false. */
    class_2791 method_8402(int chunkX, int chunkZ, class_2806 status, boolean create);

    /** getDimension */
    class_2874 method_8597();

    /** getTopY(heightmap, x, z): the first Y above the column's top block of that kind. */
    default int method_8624(class_2902.class_2903 type, int x, int z) {
        class_2791 chunk = method_8402(class_4076.method_18675(x), class_4076.method_18675(z), class_2806.field_12803, true);
        return class_2902.topY(chunk, type, x, z);
    }

    /** getChunk(pos): loads or generates the chunk of the position. */
    default class_2791 method_22350(class_2338 pos) {
        return method_8402(class_4076.method_18675(pos.method_10263()), class_4076.method_18675(pos.method_10260()),
                class_2806.field_12803, true);
    }

    @Override
    default int method_31607() {
        return method_8597().minY();
    }

    @Override
    default int getHeight() {
        return method_8597().height();
    }
}
