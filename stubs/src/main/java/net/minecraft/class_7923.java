// Stand-in for Minecraft 1.21.1: registry/Registries (class_7923).
package net.minecraft;

/** The static registries. The game's own entries are registered before the first lookup. */
public final class class_7923 {

    private class_7923() {
    }

    /** BLOCK */
    public static final class_7922<class_2248> field_41175 =
            new StandInRegistry<>(class_7924.field_41254, class_2960.method_60654("air"), class_2246::bootstrap);
    /** ITEM */
    public static final class_7922<class_1792> field_41178 =
            new StandInRegistry<>(class_7924.ITEM, class_2960.method_60654("air"), class_1802::bootstrap);
    public static final class_7922<class_3611> FLUID =
            new StandInRegistry<>(class_7924.FLUID, class_2960.method_60654("empty"), class_3611::bootstrap);
    /** BLOCK_ENTITY_TYPE */
    public static final class_2378<class_2591<?>> field_41181 =
            new StandInRegistry<>(class_7924.BLOCK_ENTITY_TYPE, null, () -> class_2591.CHEST.getClass());
    /** SCREEN_HANDLER */
    public static final class_2378<class_3917<?>> field_41187 = new StandInRegistry<>(class_7924.SCREEN_HANDLER);
    /** ITEM_GROUP */
    public static final class_2378<class_1761> field_44687 = new StandInRegistry<>(class_7924.ITEM_GROUP);
}
