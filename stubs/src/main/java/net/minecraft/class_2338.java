// Stand-in for Minecraft 1.21.1: util/math/BlockPos (class_2338).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** A block position. */
public class class_2338 extends class_2382 {

    /** ORIGIN */
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    /** PACKET_CODEC: the position as its packed long */
    public static final class_9139<io.netty.buffer.ByteBuf, class_2338> field_48404 = class_9139.method_56438(
            (pos, buf) -> buf.writeLong(pos.method_10063()), buf -> method_10092(buf.readLong()));

    // Packing of asLong: 26 bits x, 26 bits z, 12 bits y.
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1;
    private static final long Y_MASK = (1L << Y_BITS) - 1;

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public class_2338(class_2382 pos) {
        this(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    /** ofFloored(position) */
    public static class_2338 method_49638(class_2374 pos) {
        return ofFloored(pos.getX(), pos.getY(), pos.getZ());
    }

    public static class_2338 ofFloored(double x, double y, double z) {
        return new class_2338(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z));
    }

    /** asLong */
    public long method_10063() {
        return asLong(x, y, z);
    }

    public static long asLong(int x, int y, int z) {
        return ((x & XZ_MASK) << (XZ_BITS + Y_BITS)) | ((z & XZ_MASK) << Y_BITS) | (y & Y_MASK);
    }

    /** fromLong */
    public static class_2338 method_10092(long packed) {
        int x = (int) (packed << (64 - XZ_BITS - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        int z = (int) (packed << (64 - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        return new class_2338(x, y, z);
    }

    /** add(dx, dy, dz) */
    public class_2338 method_10069(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new class_2338(x + dx, y + dy, z + dz);
    }

    /** add(vec) */
    public class_2338 method_10081(class_2382 v) {
        return method_10069(v.method_10263(), v.method_10264(), v.method_10260());
    }

    /** subtract(vec) */
    public class_2338 method_10059(class_2382 v) {
        return method_10069(-v.method_10263(), -v.method_10264(), -v.method_10260());
    }

    /** up */
    public class_2338 method_10084() {
        return method_10086(1);
    }

    /** up(n) */
    public class_2338 method_10086(int n) {
        return method_10069(0, n, 0);
    }

    /** down */
    public class_2338 method_10074() {
        return method_10087(1);
    }

    /** down(n) */
    public class_2338 method_10087(int n) {
        return method_10069(0, -n, 0);
    }

    /** north(n) */
    public class_2338 method_10076(int n) {
        return method_10069(0, 0, -n);
    }

    /** offset(direction) */
    public class_2338 offset(class_2350 direction) {
        return method_10079(direction, 1);
    }

    /** offset(direction, n) */
    public class_2338 method_10079(class_2350 direction, int n) {
        return method_10069(direction.getOffsetX() * n, direction.getOffsetY() * n, direction.getOffsetZ() * n);
    }

    /** toImmutable */
    public class_2338 method_10062() {
        return this;
    }

    /** iterate(from, to): every position of the box between the two corners. */
    public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
        return method_10094(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z),
                Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z));
    }

    /** iterate(minX, minY, minZ, maxX, maxY, maxZ), x fastest, then y, then z. */
    public static Iterable<class_2338> method_10094(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // Builds a list of separate new positions up front, unlike the game, whose iterate walks
        // lazily and hands back one mutable position changed at each step, so callers there must
        // copy it with toImmutable before keeping it.
        List<class_2338> list = new ArrayList<>();
        for (int z = minZ; z <= maxZ; z++) {
            for (int y = minY; y <= maxY; y++) {
                for (int x = minX; x <= maxX; x++) {
                    list.add(new class_2338(x, y, z));
                }
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }

    /** Mutable: a position that can be moved. */
    public static class class_2339 extends class_2338 {

        public class_2339() {
            super(0, 0, 0);
        }

        public class_2339(int x, int y, int z) {
            super(x, y, z);
        }

        /** set(x, y, z) */
        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public class_2338 method_10069(int dx, int dy, int dz) {
            return new class_2338(x + dx, y + dy, z + dz);
        }

        @Override
        public class_2338 method_10062() {
            return new class_2338(x, y, z);
        }
    }
}
