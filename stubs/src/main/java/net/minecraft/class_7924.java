// Stand-in for Minecraft 1.21.1: registry/RegistryKeys (class_7924).
package net.minecraft;

/** Keys of the registries. */
public final class class_7924 {

    private class_7924() {
    }

    /** BLOCK */
    public static final class_5321<class_2378<class_2248>> field_41254 = class_5321.ofRegistry(id("block"));
    /** WORLD */
    public static final class_5321<class_2378<class_1937>> field_41223 = class_5321.ofRegistry(id("dimension"));
    /** DIMENSION_TYPE */
    public static final class_5321<class_2378<class_2874>> field_41241 = class_5321.ofRegistry(id("dimension_type"));
    public static final class_5321<class_2378<class_1792>> ITEM = class_5321.ofRegistry(id("item"));
    public static final class_5321<class_2378<class_3611>> FLUID = class_5321.ofRegistry(id("fluid"));
    /**
     * This stub keys the item group registry as minecraft:item_group, whereas the game names it
     * minecraft:creative_mode_tab.
     */
    public static final class_5321<class_2378<class_1761>> ITEM_GROUP = class_5321.ofRegistry(id("item_group"));
    public static final class_5321<class_2378<class_2591<?>>> BLOCK_ENTITY_TYPE = class_5321.ofRegistry(id("block_entity_type"));
    public static final class_5321<class_2378<class_3917<?>>> SCREEN_HANDLER = class_5321.ofRegistry(id("menu"));
    public static final class_5321<class_2378<class_52>> LOOT_TABLE = class_5321.ofRegistry(id("loot_table"));

    private static class_2960 id(String path) {
        return class_2960.method_60655("minecraft", path);
    }
}
