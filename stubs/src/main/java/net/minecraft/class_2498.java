// Stand-in for Minecraft 1.21.1: sound/BlockSoundGroup (class_2498).
package net.minecraft;

/** The sounds of a block; nothing is played here, only the group is kept. */
public final class class_2498 {

    public static final class_2498 STONE = new class_2498("stone", 1.0F, 1.0F);
    public static final class_2498 WOOD = new class_2498("wood", 1.0F, 1.0F);
    public static final class_2498 GLASS = new class_2498("glass", 1.0F, 1.0F);
    /** AMETHYST_BLOCK */
    public static final class_2498 field_27197 = new class_2498("amethyst_block", 1.0F, 1.0F);
    /** COPPER */
    public static final class_2498 field_27204 = new class_2498("copper", 1.0F, 1.0F);

    /**
     * The game's sound group holds sound events, not a name.
     */
    public final String name;
    public final float volume;
    public final float pitch;

    private class_2498(String name, float volume, float pitch) {
        this.name = name;
        this.volume = volume;
        this.pitch = pitch;
    }
}
