// Stand-in for Minecraft 1.21.1: util/math/BlockBox (class_3341).
package net.minecraft;

/** An integer box, both corners inclusive. */
public class class_3341 {

    private final int minX;
    private final int minY;
    private final int minZ;
    private final int maxX;
    private final int maxY;
    private final int maxZ;

    /**
     * Corners in either order are sorted here without a word, whereas the game's BlockBox also
     * sorts them but first reports the inconsistent bounds as an error.
     */
    public class_3341(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    /** create(a, b) from two corners */
    public static class_3341 method_34390(class_2382 a, class_2382 b) {
        return new class_3341(a.method_10263(), a.method_10264(), a.method_10260(),
                b.method_10263(), b.method_10264(), b.method_10260());
    }

    /** expand(offset) on every side */
    public class_3341 method_35410(int d) {
        return new class_3341(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d);
    }

    /** offset(dx, dy, dz) */
    public class_3341 method_19311(int dx, int dy, int dz) {
        return new class_3341(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    /** intersects(other) */
    public boolean method_14657(class_3341 o) {
        return maxX >= o.minX && minX <= o.maxX && maxZ >= o.minZ && minZ <= o.maxZ && maxY >= o.minY && minY <= o.maxY;
    }

    /** contains(pos) */
    public boolean method_14662(class_2382 p) {
        return p.method_10263() >= minX && p.method_10263() <= maxX && p.method_10260() >= minZ
                && p.method_10260() <= maxZ && p.method_10264() >= minY && p.method_10264() <= maxY;
    }

    /** getMinX */
    public int method_35415() {
        return minX;
    }

    /** getMinY */
    public int method_35416() {
        return minY;
    }

    /** getMinZ */
    public int method_35417() {
        return minZ;
    }

    /** getMaxX */
    public int method_35418() {
        return maxX;
    }

    /** getMaxY */
    public int method_35419() {
        return maxY;
    }

    /** getMaxZ */
    public int method_35420() {
        return maxZ;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_3341 b && minX == b.minX && minY == b.minY && minZ == b.minZ
                && maxX == b.maxX && maxY == b.maxY && maxZ == b.maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public String toString() {
        return "BlockBox{minX=" + minX + ", minY=" + minY + ", minZ=" + minZ
                + ", maxX=" + maxX + ", maxY=" + maxY + ", maxZ=" + maxZ + "}";
    }
}
