// Stand-in for Minecraft 1.21.1: sound/SoundEvents (class_3417).
package net.minecraft;

/** The game's sounds used by the mod (taken and dropped, nothing plays). */
public final class class_3417 {

    private class_3417() {
    }

    /** ITEM_BUCKET_EMPTY_LAVA */
    public static final class_3414 field_15010 = of("item.bucket.empty_lava");
    /** ITEM_BUCKET_FILL_LAVA */
    public static final class_3414 field_15202 = of("item.bucket.fill_lava");
    /** BLOCK_FIRE_EXTINGUISH */
    public static final class_3414 field_19198 = of("block.fire.extinguish");
    /** BLOCK_BEACON_ACTIVATE */
    public static final class_3414 field_14703 = of("block.beacon.activate");
    /** BLOCK_BEACON_AMBIENT */
    public static final class_3414 field_14669 = of("block.beacon.ambient");
    /** BLOCK_RESPAWN_ANCHOR_CHARGE */
    public static final class_3414 field_19344 = of("block.respawn_anchor.charge");
    /** BLOCK_AMETHYST_BLOCK_CHIME */
    public static final class_3414 field_14716 = of("block.amethyst_block.chime");
    /** BLOCK_PORTAL_TRAVEL */
    public static final class_3414 field_14802 = of("block.portal.travel");
    /** AMBIENT_CAVE (a registry entry) */
    public static final class_6880<class_3414> field_23117 = class_6880.of(of("ambient.cave"));
    /** ENTITY_ENDERMAN_TELEPORT */
    public static final class_3414 field_15203 = of("entity.enderman.teleport");
    /** BLOCK_BEACON_POWER_SELECT */
    public static final class_3414 field_38830 = of("block.beacon.power_select");
    /** ENTITY_GENERIC_EXPLODE */
    public static final class_3414 field_14865 = of("entity.generic.explode");
    /** BLOCK_NOTE_BLOCK_BELL (a registry entry) */
    public static final class_6880<class_3414> field_15152 = class_6880.of(of("block.note_block.bell"));
    /** BLOCK_SCULK_CHARGE */
    public static final class_3414 field_38831 = of("block.sculk.charge");
    /** BLOCK_PORTAL_AMBIENT */
    public static final class_3414 field_15045 = of("block.portal.ambient");
    /** BLOCK_BEACON_DEACTIVATE */
    public static final class_3414 field_38068 = of("block.beacon.deactivate");

    /**
     * Each sound is only built here and never added to a registry, unlike the game's SoundEvents,
     * which registers each one.
     */
    private static class_3414 of(String path) {
        return class_3414.of(class_2960.method_60654(path));
    }
}
