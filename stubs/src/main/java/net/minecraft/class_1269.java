// Stand-in for Minecraft 1.21.1: util/ActionResult (class_1269).
package net.minecraft;

/** The result of using something. */
public enum class_1269 {
    /** SUCCESS */
    field_5812,
    /**
     * The game's enum also has SUCCESS_NO_ITEM_USED and CONSUME_PARTIAL.
     */
    CONSUME,
    PASS,
    FAIL;
}
