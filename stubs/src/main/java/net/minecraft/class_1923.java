// Stand-in for Minecraft 1.21.1: util/math/ChunkPos (class_1923).
package net.minecraft;

/** The position of a 16x16 chunk column. */
public class class_1923 {

    /** x */
    public final int field_9181;
    /** z */
    public final int field_9180;

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    public class_1923(class_2338 pos) {
        this(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    public class_1923(long packed) {
        this(method_8325(packed), method_8332(packed));
    }

    /** toLong(x, z) */
    public static long method_8331(int x, int z) {
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }

    /** toLong */
    public long method_8324() {
        return method_8331(field_9181, field_9180);
    }

    /** getPackedX */
    public static int method_8325(long packed) {
        return (int) (packed & 0xFFFFFFFFL);
    }

    /** getPackedZ */
    public static int method_8332(long packed) {
        return (int) (packed >>> 32 & 0xFFFFFFFFL);
    }

    /** getStartX */
    public int method_8326() {
        return field_9181 << 4;
    }

    /** getStartZ */
    public int method_8328() {
        return field_9180 << 4;
    }

    /** getEndX */
    public int method_8327() {
        return (field_9181 << 4) + 15;
    }

    /** getEndZ */
    public int method_8329() {
        return (field_9180 << 4) + 15;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_1923 c && c.field_9181 == field_9181 && c.field_9180 == field_9180;
    }

    @Override
    public int hashCode() {
        // The hash comes from the packed long rather than the game's own mixing of x and z, so
        // hash values differ from the game's.
        return Long.hashCode(method_8324());
    }

    @Override
    public String toString() {
        return "[" + field_9181 + ", " + field_9180 + "]";
    }
}
