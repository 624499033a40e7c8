// Stand-in for Minecraft 1.21.1: item/Items (class_1802).
package net.minecraft;

/** The game's items used here; every vanilla block of Blocks with an item form gets its block item. */
public final class class_1802 {

    private class_1802() {
    }

    public static final class_1792 AIR = register("air", new class_1747(class_2246.field_10124, new class_1792.class_1793()));

    static {
        // Each block item here is a plain one with default settings, stacking to 64, while in
        // Minecraft some block items stack to fewer, such as beds to 1.
        for (class_2248 block : class_2246.withItems()) {
            register(class_7923.field_41175.getId(block).method_12832(), new class_1747(block, new class_1792.class_1793()));
        }
    }

    /** BUCKET */
    public static final class_1792 field_8550 = register("bucket", new class_1792(new class_1792.class_1793().maxCount(16)));
    public static final class_1792 WATER_BUCKET = register("water_bucket", new class_1792(new class_1792.class_1793().maxCount(1)));
    /** LAVA_BUCKET */
    public static final class_1792 field_8187 = register("lava_bucket", new class_1792(new class_1792.class_1793().maxCount(1)));
    /** DIAMOND */
    public static final class_1792 field_8477 = register("diamond", new class_1792(new class_1792.class_1793()));
    /** EMERALD */
    public static final class_1792 field_8687 = register("emerald", new class_1792(new class_1792.class_1793()));
    /** STICK */
    public static final class_1792 field_8600 = register("stick", new class_1792(new class_1792.class_1793()));
    public static final class_1792 QUARTZ = register("quartz", new class_1792(new class_1792.class_1793()));
    public static final class_1792 COPPER_INGOT = register("copper_ingot", new class_1792(new class_1792.class_1793()));
    public static final class_1792 AMETHYST_SHARD = register("amethyst_shard", new class_1792(new class_1792.class_1793()));
    public static final class_1792 ENDER_PEARL = register("ender_pearl", new class_1792(new class_1792.class_1793().maxCount(16)));
    /**
     * There is no durability here, while Minecraft gives flint and steel 64 uses.
     */
    public static final class_1792 FLINT_AND_STEEL = register("flint_and_steel", new class_1792(new class_1792.class_1793().maxCount(1)));

    /** Registers the items (runs the static initializer). */
    static void bootstrap() {
    }

    private static class_1792 register(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60654(id), item);
    }
}
