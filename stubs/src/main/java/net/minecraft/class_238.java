// Stand-in for Minecraft 1.21.1: util/math/Box (class_238).
package net.minecraft;

/** An axis-aligned box of doubles. */
public class class_238 {

    /** minX */
    public final double field_1323;
    /** minY */
    public final double field_1322;
    /** minZ */
    public final double field_1321;
    /** maxX */
    public final double field_1320;
    /** maxY */
    public final double field_1325;
    /** maxZ */
    public final double field_1324;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    /** The unit box of a block. */
    public class_238(class_2338 pos) {
        this(pos.method_10263(), pos.method_10264(), pos.method_10260(),
                pos.method_10263() + 1, pos.method_10264() + 1, pos.method_10260() + 1);
    }

    /** enclosing(a, b): the blocks between both positions, inclusive. */
    public static class_238 method_54784(class_2338 a, class_2338 b) {
        return new class_238(Math.min(a.method_10263(), b.method_10263()), Math.min(a.method_10264(), b.method_10264()),
                Math.min(a.method_10260(), b.method_10260()), Math.max(a.method_10263(), b.method_10263()) + 1,
                Math.max(a.method_10264(), b.method_10264()) + 1, Math.max(a.method_10260(), b.method_10260()) + 1);
    }

    /** expand(value) on every side */
    public class_238 method_1014(double v) {
        return new class_238(field_1323 - v, field_1322 - v, field_1321 - v, field_1320 + v, field_1325 + v, field_1324 + v);
    }

    /** getCenter */
    public class_243 method_1005() {
        return new class_243((field_1323 + field_1320) / 2, (field_1322 + field_1325) / 2, (field_1321 + field_1324) / 2);
    }

    /** contains(point) */
    public boolean method_1006(class_243 p) {
        return contains(p.field_1352, p.field_1351, p.field_1350);
    }

    public boolean contains(double x, double y, double z) {
        return x >= field_1323 && x < field_1320 && y >= field_1322 && y < field_1325 && z >= field_1321 && z < field_1324;
    }

    public boolean intersects(class_238 o) {
        return field_1323 < o.field_1320 && field_1320 > o.field_1323 && field_1322 < o.field_1325
                && field_1325 > o.field_1322 && field_1321 < o.field_1324 && field_1324 > o.field_1321;
    }

    @Override
    public String toString() {
        return "AABB[" + field_1323 + ", " + field_1322 + ", " + field_1321 + "] -> ["
                + field_1320 + ", " + field_1325 + ", " + field_1324 + "]";
    }
}
