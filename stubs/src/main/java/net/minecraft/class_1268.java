// Stand-in for Minecraft 1.21.1: util/Hand (class_1268).
package net.minecraft;

/** The hands of a living entity. */
public enum class_1268 {
    /** MAIN_HAND */
    field_5808,
    /** OFF_HAND */
    field_5810
}
