// Stand-in for Minecraft 1.21.1: block/MapColor (class_3620).
package net.minecraft;

/** The colour a block shows on maps. */
public final class class_3620 {

    public static final class_3620 CLEAR = new class_3620(0, 0x000000);
    public static final class_3620 STONE = new class_3620(11, 0x707070);
    /** ORANGE */
    public static final class_3620 field_15987 = new class_3620(15, 0xD87F33);
    /** LIGHT_BLUE */
    public static final class_3620 field_16024 = new class_3620(17, 0x6699D8);
    /** CYAN */
    public static final class_3620 field_16026 = new class_3620(23, 0x4C7F99);
    /** PURPLE */
    public static final class_3620 field_16014 = new class_3620(24, 0x7F3FB2);

    public final int id;
    public final int color;

    private class_3620(int id, int color) {
        this.id = id;
        this.color = color;
    }
}
