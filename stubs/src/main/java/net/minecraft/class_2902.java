// Stand-in for Minecraft 1.21.1: world/Heightmap (class_2902).
package net.minecraft;

import java.util.function.Predicate;

/** Column heights, computed from the chunk's block states. */
public final class class_2902 {

    private class_2902() {
    }

    /** The first Y above the highest block in the column that the type counts (bottom Y when none). */
    public static int topY(class_2791 chunk, class_2903 type, int x, int z) {
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int y = chunk.method_31600() - 1; y >= chunk.method_31607(); y--) {
            // Only air is skipped; Minecraft's MOTION_BLOCKING also skips blocks that neither
            // block motion nor hold fluid.
            if (type.blocks.test(chunk.method_8320(pos.method_10103(x, y, z)))) {
                return y + 1;
            }
        }
        return chunk.method_31607();
    }

    /** Type: which blocks a heightmap counts. */
    public enum class_2903 {
        /** MOTION_BLOCKING; plainly: every block that is not air. */
        field_13203(state -> !state.method_26215());

        final Predicate<class_2680> blocks;

        class_2903(Predicate<class_2680> blocks) {
            this.blocks = blocks;
        }
    }
}
