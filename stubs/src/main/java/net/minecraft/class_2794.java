// Stand-in for Minecraft 1.21.1: world/gen/chunk/ChunkGenerator (class_2794).
package net.minecraft;

import java.util.List;

/** Flat generation: the given layers from the bottom of the world up, air above. */
public class class_2794 {

    private final List<class_2680> layers;

    public class_2794(List<class_2680> layers) {
        this.layers = List.copyOf(layers);
    }

    public void generate(class_2818 chunk) {
        class_2338.class_2339 pos = new class_2338.class_2339();
        int x0 = chunk.method_12004().method_8326();
        int z0 = chunk.method_12004().method_8328();
        for (int i = 0; i < layers.size() && chunk.method_31607() + i < chunk.method_31600(); i++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    chunk.setBlockState(pos.method_10103(x0 + x, chunk.method_31607() + i, z0 + z), layers.get(i));
                }
            }
        }
    }
}
