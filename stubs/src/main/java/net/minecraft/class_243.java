// Stand-in for Minecraft 1.21.1: util/math/Vec3d (class_243).
package net.minecraft;

/** A double vector. */
public class class_243 implements class_2374 {

    /** ZERO */
    public static final class_243 field_1353 = new class_243(0, 0, 0);

    /** x */
    public final double field_1352;
    /** y */
    public final double field_1351;
    /** z */
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    /** ofCenter(vec) */
    public static class_243 method_24953(class_2382 v) {
        return new class_243(v.method_10263() + 0.5, v.method_10264() + 0.5, v.method_10260() + 0.5);
    }

    /** ofBottomCenter(vec) */
    public static class_243 method_24955(class_2382 v) {
        return new class_243(v.method_10263() + 0.5, v.method_10264(), v.method_10260() + 0.5);
    }

    /** add(x, y, z) */
    public class_243 method_1031(double x, double y, double z) {
        return new class_243(field_1352 + x, field_1351 + y, field_1350 + z);
    }

    public class_243 add(class_243 v) {
        return method_1031(v.field_1352, v.field_1351, v.field_1350);
    }

    /** subtract(vec) */
    public class_243 method_1020(class_243 v) {
        return method_1031(-v.field_1352, -v.field_1351, -v.field_1350);
    }

    /** multiply(factor) */
    public class_243 method_1021(double f) {
        return new class_243(field_1352 * f, field_1351 * f, field_1350 * f);
    }

    /** normalize */
    public class_243 method_1029() {
        double length = Math.sqrt(field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350);
        return length < 1.0E-5 ? field_1353 : new class_243(field_1352 / length, field_1351 / length, field_1350 / length);
    }

    /** squaredDistanceTo(vec) */
    public double method_1025(class_243 v) {
        double dx = v.field_1352 - field_1352;
        double dy = v.field_1351 - field_1351;
        double dz = v.field_1350 - field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    public double length() {
        return Math.sqrt(field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350);
    }

    @Override
    public double getX() {
        return field_1352;
    }

    @Override
    public double getY() {
        return field_1351;
    }

    @Override
    public double getZ() {
        return field_1350;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_243 v && Double.compare(v.field_1352, field_1352) == 0
                && Double.compare(v.field_1351, field_1351) == 0 && Double.compare(v.field_1350, field_1350) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(field_1352) * 961 + Double.hashCode(field_1351) * 31 + Double.hashCode(field_1350);
    }

    @Override
    public String toString() {
        return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")";
    }
}
