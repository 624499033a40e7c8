// Stand-in for Minecraft 1.21.1: world/chunk/ChunkStatus (class_2806).
package net.minecraft;

/** Generation stage of a chunk; chunks here are generated in one step, so only FULL exists. */
public final class class_2806 {

    /** FULL */
    public static final class_2806 field_12803 = new class_2806("full");

    private final String id;

    private class_2806(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
