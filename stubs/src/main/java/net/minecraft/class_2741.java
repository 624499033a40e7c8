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
            new class_2754<>("axis", class_2350.Axis.class, java.util.List.of(class_2350.Axis.X, class_2350.Axis.Z)) {
            };
    public static final class_2746 WATERLOGGED = class_2746.of("waterlogged");
    public static final class_2758 LEVEL_15 = class_2758.method_11867("level", 0, 15);
    public static final class_2758 AGE_15 = class_2758.method_11867("age", 0, 15);
}
