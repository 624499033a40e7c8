// Stand-in for Minecraft 1.21.1: state/property/Properties (class_2741).
package net.minecraft;

/** The shared block-state properties. */
public final class class_2741 {

    private class_2741() {
    }

    /** HORIZONTAL_FACING */
    public static final class_2753 field_12481 =
            class_2753.of("facing", class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039);
    public static final class_2754<class_2350.Axis> HORIZONTAL_AXIS =
            new class_2754<>("axis", class_2350.Axis.class, java.util.List.of(class_2350.Axis.X, class_2350.Axis.Z));
    public static final class_2754<class_2350.Axis> AXIS =
            new class_2754<>("axis", class_2350.Axis.class, java.util.List.of(class_2350.Axis.values()));
    public static final class_2754<DoubleBlockHalf> DOUBLE_BLOCK_HALF = class_2754.method_11850("half", DoubleBlockHalf.class);
    public static final class_2746 OPEN = class_2746.of("open");
    public static final class_2758 LEVEL_15 = class_2758.method_11867("level", 0, 15);
    public static final class_2758 AGE_15 = class_2758.method_11867("age", 0, 15);

    /** The upper or lower half of a two-block-tall block. */
    public enum DoubleBlockHalf implements class_3542 {
        UPPER, LOWER;

        @Override
        public String method_15434() {
            return this == UPPER ? "upper" : "lower";
        }
    }
}
