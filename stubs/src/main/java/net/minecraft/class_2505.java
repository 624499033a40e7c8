// Stand-in for Minecraft 1.21.1: nbt/NbtSizeTracker (class_2505).
package net.minecraft;

/** Limits the bytes and nesting depth read from NBT input. */
public class class_2505 {

    private final long maxBytes;
    private final int maxDepth;
    private long allocated;

    public class_2505(long maxBytes, int maxDepth) {
        this.maxBytes = maxBytes;
        this.maxDepth = maxDepth;
    }

    /** of(maxBytes) with the game's default depth of 512 */
    public static class_2505 method_53899(long maxBytes) {
        return new class_2505(maxBytes, 512);
    }

    public static class_2505 ofUnlimitedBytes() {
        return new class_2505(Long.MAX_VALUE, 512);
    }

    public void add(long bytes) {
        allocated += bytes;
        if (allocated > maxBytes) {
            // This stub throws a plain RuntimeException. The game throws its own
            // NbtSizeValidationException.
            throw new RuntimeException("Tried to read NBT tag that was too big; tried to allocate: "
                    + allocated + " bytes where max allowed: " + maxBytes);
        }
    }

    public void checkDepth(int depth) {
        if (depth > maxDepth) {
            throw new RuntimeException("Tried to read NBT tag with too high complexity, depth > " + maxDepth);
        }
    }
}
