// Stand-in for Minecraft 1.21.1: util/ItemActionResult (class_9062).
package net.minecraft;

/** The result of using an item on a block. */
public enum class_9062 {
    /** SUCCESS */
    field_47728,
    CONSUME,
    /** PASS_TO_DEFAULT_BLOCK_INTERACTION: go on with the block's empty-hand use */
    field_47731,
    SKIP_DEFAULT_BLOCK_INTERACTION,
    FAIL;
}
