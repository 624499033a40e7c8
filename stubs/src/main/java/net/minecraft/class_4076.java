// Stand-in for Minecraft 1.21.1: util/math/ChunkSectionPos (class_4076).
package net.minecraft;

/** Positions of 16-block sections. */
public final class class_4076 {

    private class_4076() {
    }

    /** getSectionCoord(blockCoord) */
    public static int method_18675(int coord) {
        return coord >> 4;
    }
}
