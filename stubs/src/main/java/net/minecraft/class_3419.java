// Stand-in for Minecraft 1.21.1: sound/SoundCategory (class_3419).
package net.minecraft;

/** Volume categories of sounds. */
public enum class_3419 {
    /**
     * Only four categories exist here, so ordinals differ from Minecraft's.
     */
    MASTER,
    /** BLOCKS */
    field_15245,
    PLAYERS,
    AMBIENT
}
