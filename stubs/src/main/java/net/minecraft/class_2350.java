// Stand-in for Minecraft 1.21.1: util/math/Direction (class_2350).
package net.minecraft;

/** The six directions. */
public enum class_2350 implements class_3542 {
    /** DOWN */
    field_11033("down", 0, -1, 0),
    /** UP */
    field_11036("up", 0, 1, 0),
    /** NORTH */
    field_11043("north", 0, 0, -1),
    /** SOUTH */
    field_11035("south", 0, 0, 1),
    /** WEST */
    field_11039("west", -1, 0, 0),
    /** EAST */
    field_11034("east", 1, 0, 0);

    private final String name;
    private final int offsetX;
    private final int offsetY;
    private final int offsetZ;

    class_2350(String name, int offsetX, int offsetY, int offsetZ) {
        this.name = name;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getOffsetZ() {
        return offsetZ;
    }

    public boolean isHorizontal() {
        return offsetY == 0;
    }

    /** getOpposite */
    public class_2350 method_10153() {
        switch (this) {
            case field_11033: return field_11036;
            case field_11036: return field_11033;
            case field_11043: return field_11035;
            case field_11035: return field_11043;
            case field_11039: return field_11034;
            default: return field_11039;
        }
    }

    /** rotateYClockwise (seen from above): north, east, south, west */
    public class_2350 method_10170() {
        switch (this) {
            case field_11043: return field_11034;
            case field_11034: return field_11035;
            case field_11035: return field_11039;
            case field_11039: return field_11043;
            default: throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        }
    }

    public class_2350 rotateYCounterclockwise() {
        // For up and down this throws with the clockwise message, whereas the game's own
        // counterclockwise rotation throws with a message of its own.
        return method_10170().method_10153();
    }

    /** The horizontal direction of a yaw angle in degrees (0 = south, 90 = west). */
    public static class_2350 fromHorizontalDegrees(double yaw) {
        int index = class_3532.method_15357(yaw / 90.0 + 0.5) & 3;
        return new class_2350[]{field_11035, field_11039, field_11043, field_11034}[index];
    }

    @Override
    public String method_15434() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** The three axes. */
    public enum Axis implements class_3542 {
        X, Y, Z;

        @Override
        public String method_15434() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
