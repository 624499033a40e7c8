// Stand-in for Minecraft 1.21.1: world/chunk/ChunkManager (class_2802).
package net.minecraft;

/** Hands out the chunks of a world. */
public abstract class class_2802 {

    /** getChunk(x, z, status, create): null when not loaded and create is false. */
    public abstract class_2791 getChunk(int x, int z, class_2806 status, boolean create);

    /** getWorldChunk(x, z): only an already loaded chunk, else null. */
    public class_2818 method_21730(int x, int z) {
        return (class_2818) getChunk(x, z, class_2806.field_12803, false);
    }
}
