// Stand-in for Minecraft 1.21.1: block/Blocks (class_2246).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The game's blocks used here, registered under their vanilla ids. */
public final class class_2246 {

    private class_2246() {
    }

    /** Vanilla blocks that have an item form (registered by Items). */
    static final List<class_2248> WITH_ITEMS = new ArrayList<>();

    /** AIR */
    public static final class_2248 field_10124 = register("air", false, new class_2248(settings(0.0F, 0.0F).air().noCollision().replaceable()));
    /** STONE */
    public static final class_2248 field_10340 = register("stone", true, new class_2248(settings(1.5F, 6.0F).method_29292()));
    /**
     * The grass block here is a plain block with no snowy property and no spreading, unlike the
     * game's grass.
     */
    public static final class_2248 GRASS_BLOCK = register("grass_block", true, new class_2248(settings(0.6F, 0.6F)));
    public static final class_2248 DIRT = register("dirt", true, new class_2248(settings(0.5F, 0.5F)));
    /** OAK_PLANKS */
    public static final class_2248 field_10161 = register("oak_planks", true, new class_2248(settings(2.0F, 3.0F).method_9626(class_2498.WOOD)));
    /** BEDROCK */
    public static final class_2248 field_9987 = register("bedrock", true, new class_2248(settings(-1.0F, 3600000.0F)));
    /** WATER */
    public static final class_2248 field_10382 = register("water", false, new FluidBlock(settings(100.0F, 100.0F)
            .noCollision().replaceable().fluid(class_3610.WATER)));
    /** LAVA */
    public static final class_2248 field_10164 = register("lava", false, new FluidBlock(settings(100.0F, 100.0F)
            .noCollision().replaceable().fluid(class_3610.LAVA).method_9631(state -> 15)));
    public static final class_2248 GLASS = register("glass", true, new class_2248(settings(0.3F, 0.3F).method_22488().method_9626(class_2498.GLASS)));
    /** GOLD_BLOCK */
    public static final class_2248 field_10205 = register("gold_block", true, new class_2248(settings(3.0F, 6.0F).method_29292()));
    /** DIAMOND_BLOCK */
    public static final class_2248 field_10201 = register("diamond_block", true, new class_2248(settings(5.0F, 6.0F).method_29292()));
    /** OBSIDIAN */
    public static final class_2248 field_10540 = register("obsidian", true, new class_2248(settings(50.0F, 1200.0F).method_29292()));
    /** FIRE */
    public static final class_2248 field_10036 = register("fire", false, new class_4770(settings(0.0F, 0.0F)
            .noCollision().replaceable().method_9631(state -> 15)));
    /** CHEST */
    public static final class_2248 field_10034 = register("chest", true, new FacingChest(settings(2.5F, 2.5F).method_9626(class_2498.WOOD)));
    /**
     * The furnace here has no lit property, no light and no block entity, unlike the game's
     * furnace.
     */
    public static final class_2248 FURNACE = register("furnace", true, new FacingBlock(settings(3.5F, 3.5F).method_29292()));
    /** CACTUS */
    public static final class_2248 field_10029 = register("cactus", true, new AgeBlock(settings(0.4F, 0.4F).method_22488()));
    /** NETHER_PORTAL */
    public static final class_2248 field_10316 = register("nether_portal", false, new class_2423(settings(-1.0F, 0.0F)
            .noCollision().method_9631(state -> 11)));
    /** END_PORTAL */
    public static final class_2248 field_10027 = register("end_portal", false, new class_2334(settings(-1.0F, 3600000.0F)
            .noCollision().method_9631(state -> 15)));
    /** DIRT_PATH */
    public static final class_2248 field_10194 = register("dirt_path", true, new class_2248(settings(0.65F, 0.65F)));
    /** MAGMA_BLOCK */
    public static final class_2248 field_10092 = register("magma_block", true, new class_2248(settings(0.5F, 0.5F).method_29292()
            .method_9631(state -> 3)));
    public static final class_2248 QUARTZ_BLOCK = register("quartz_block", true, new class_2248(settings(0.8F, 0.8F).method_29292()));
    public static final class_2248 CHISELED_QUARTZ_BLOCK = register("chiseled_quartz_block", true, new class_2248(settings(0.8F, 0.8F).method_29292()));
    public static final class_2248 QUARTZ_BRICKS = register("quartz_bricks", true, new class_2248(settings(0.8F, 0.8F).method_29292()));
    public static final class_2248 SMOOTH_QUARTZ = register("smooth_quartz", true, new class_2248(settings(2.0F, 6.0F).method_29292()));
    public static final class_2248 COPPER_BLOCK = copper("copper_block");
    public static final class_2248 EXPOSED_COPPER = copper("exposed_copper");
    public static final class_2248 WEATHERED_COPPER = copper("weathered_copper");
    public static final class_2248 OXIDIZED_COPPER = copper("oxidized_copper");
    public static final class_2248 WAXED_COPPER_BLOCK = copper("waxed_copper_block");
    public static final class_2248 WAXED_EXPOSED_COPPER = copper("waxed_exposed_copper");
    public static final class_2248 WAXED_WEATHERED_COPPER = copper("waxed_weathered_copper");
    public static final class_2248 WAXED_OXIDIZED_COPPER = copper("waxed_oxidized_copper");
    public static final class_2248 QUARTZ_PILLAR = register("quartz_pillar", true, new AxisBlock(settings(0.8F, 0.8F).method_29292()));
    /**
     * Campfires here always give light 15 (soul 10) and have no lit or other properties, unlike
     * the game's, whose light follows the lit state.
     */
    public static final class_2248 CAMPFIRE = register("campfire", true, new class_2248(settings(2.0F, 2.0F).method_22488()
            .method_9631(state -> 15)));
    public static final class_2248 SOUL_CAMPFIRE = register("soul_campfire", true, new class_2248(settings(2.0F, 2.0F).method_22488()
            .method_9631(state -> 10)));

    static {
        for (String wood : new String[]{"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry",
                "bamboo", "crimson", "warped"}) {
            register(wood + "_door", true, new DoorBlock(settings(3.0F, 3.0F).method_22488().method_9626(class_2498.WOOD)));
        }
        register("iron_door", true, new DoorBlock(settings(5.0F, 5.0F).method_29292().method_22488()));
        for (String copper : new String[]{"copper_door", "exposed_copper_door", "weathered_copper_door", "oxidized_copper_door"}) {
            register(copper, true, new DoorBlock(settings(3.0F, 6.0F).method_29292().method_22488().method_9626(class_2498.field_27204)));
            register("waxed_" + copper, true, new DoorBlock(settings(3.0F, 6.0F).method_29292().method_22488()
                    .method_9626(class_2498.field_27204)));
        }
    }

    /** Registers the blocks (runs the static initializer). */
    static void bootstrap() {
    }

    static List<class_2248> withItems() {
        return Collections.unmodifiableList(WITH_ITEMS);
    }

    private static class_4970.class_2251 settings(float hardness, float resistance) {
        return class_4970.class_2251.method_9637().method_9629(hardness, resistance);
    }

    /**
     * Copper blocks here are plain blocks that never weather by random ticks, unlike the game's
     * oxidizable copper.
     */
    private static class_2248 copper(String id) {
        return register(id, true, new class_2248(settings(3.0F, 6.0F).method_29292().method_9626(class_2498.field_27204)));
    }

    private static class_2248 register(String id, boolean hasItem, class_2248 block) {
        class_2378.method_10230(class_7923.field_41175, class_2960.method_60654(id), block);
        if (hasItem) WITH_ITEMS.add(block);
        return block;
    }

    /** A block facing one horizontal way (placed facing the player), turned by rotation and mirroring. */
    static class FacingBlock extends class_2248 {

        FacingBlock(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12481);
        }

        @Override
        public class_2680 method_9605(class_1750 ctx) {
            return method_9564().method_11657(class_2741.field_12481, ctx.method_8042().method_10153());
        }

        @Override
        protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
            return state.method_11657(class_2741.field_12481, rotation.method_10503(state.method_11654(class_2741.field_12481)));
        }

        @Override
        protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
            return state.method_26186(mirror.method_10345(state.method_11654(class_2741.field_12481)));
        }
    }

    /** The chest: a facing block with its block entity. */
    static final class FacingChest extends FacingBlock implements class_2343 {

        /**
         * Unlike the game's chest, this one has no chest type or waterlogged property, so it
         * cannot form double chests.
         */
        FacingChest(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        public class_2586 method_10123(class_2338 pos, class_2680 state) {
            return new class_2595(pos, state);
        }
    }

    /** Water or lava with its level (0 = source). */
    static final class FluidBlock extends class_2248 {

        FluidBlock(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.LEVEL_15);
        }
    }

    /** A block lying along an axis (e.g. a pillar). */
    static final class AxisBlock extends class_2248 {

        AxisBlock(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.AXIS);
        }
    }

    /** A door: facing, which half, and whether it stands open. */
    static final class DoorBlock extends FacingBlock {

        DoorBlock(class_4970.class_2251 settings) {
            super(settings);
            method_9590(method_9564().method_11657(class_2741.DOUBLE_BLOCK_HALF, class_2741.DoubleBlockHalf.LOWER)
                    .method_11657(class_2741.OPEN, false));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            // Doors here lack the game's hinge and powered properties, so neither the hinge side
            // nor redstone power is kept in the state.
            builder.method_11667(class_2741.field_12481, class_2741.DOUBLE_BLOCK_HALF, class_2741.OPEN);
        }
    }

    /** A growing plant with an age. */
    static final class AgeBlock extends class_2248 {

        AgeBlock(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.AGE_15);
        }
    }
}
