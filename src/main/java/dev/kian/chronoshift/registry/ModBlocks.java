/*
 * Creates the four machine blocks as static fields and registers each one together with a block
 * item under the same id. All four share BLAST_RESISTANCE as the second strength value and use
 * similar settings chains. Their light differs: the core's follows its MACHINE_STATE property, the
 * conduit always gives 5, the tank defers to LavaTankBlock.luminance, and the stabilizer sets
 * none. ModBlockEntities and ModItemGroups read these fields, so this class loads before them.
 */
package dev.kian.chronoshift.registry;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.block.LavaTankBlock;
import dev.kian.chronoshift.block.MachinePartBlock;
import dev.kian.chronoshift.block.TimeMachineCoreBlock;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

public final class ModBlocks {

    private static final float BLAST_RESISTANCE = 1200.0F;

    /**
     * The light function reads MACHINE_STATE from each block state and asks it for its luminance,
     * so the glow changes as that property changes.
     */
    public static final class_2248 TIME_MACHINE_CORE = new TimeMachineCoreBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16026)
            .method_9629(3.5F, BLAST_RESISTANCE)
            .method_29292()
            .method_9626(class_2498.field_27204)
            .method_9631(state -> state.method_11654(TimeMachineCoreBlock.MACHINE_STATE).getLuminance()));

    public static final class_2248 CHRONAL_CONDUIT = new MachinePartBlock(
            class_4970.class_2251.method_9637()
                    .method_31710(class_3620.field_16024)
                    .method_9629(3.0F, BLAST_RESISTANCE)
                    .method_29292()
                    .method_9626(class_2498.field_27204)
                    .method_9631(state -> 5));

    public static final class_2248 LAVA_TANK = new LavaTankBlock(
            class_4970.class_2251.method_9637()
                    .method_31710(class_3620.field_15987)
                    .method_9629(3.0F, BLAST_RESISTANCE)
                    .method_29292()
                    .method_9626(class_2498.field_27204)
                    .method_22488()
                    .method_9631(LavaTankBlock::luminance));

    public static final class_2248 TEMPORAL_STABILIZER = new MachinePartBlock(
            class_4970.class_2251.method_9637()
                    .method_31710(class_3620.field_16014)
                    .method_9629(3.0F, BLAST_RESISTANCE)
                    .method_29292()
                    .method_9626(class_2498.field_27197));

    private ModBlocks() {}

    /**
     * ContentSelfTest looks the blocks up by these same four ids for its recipe and loot table
     * checks.
     */
    public static void registerAll() {
        register("time_machine_core", TIME_MACHINE_CORE);
        register("chronal_conduit", CHRONAL_CONDUIT);
        register("temporal_stabilizer", TEMPORAL_STABILIZER);
        register("lava_tank", LAVA_TANK);
    }

    /**
     * Registers the block first and then a block item built from it under the same id, so every
     * block here also exists as an item.
     */
    private static void register(String id, class_2248 block) {
        class_2378.method_10230(class_7923.field_41175, ChronoShift.id(id), block);
        class_2378.method_10230(class_7923.field_41178, ChronoShift.id(id),
                new class_1747(block, new class_1792.class_1793()));
    }
}
