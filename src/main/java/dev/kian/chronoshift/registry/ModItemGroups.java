/*
 * Defines one item group, registered under the id main, whose icon is the time machine core and
 * whose title comes from the itemGroup.chronoshift.main translation key. Its entries callback
 * lists the four ModBlocks explicitly in a fixed order, so a block added to ModBlocks does not
 * show up here until it is listed.
 */
package dev.kian.chronoshift.registry;

import dev.kian.chronoshift.ChronoShift;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_7923;

public final class ModItemGroups {

    public static final class_1761 MAIN = FabricItemGroup.builder()
            .method_47320(() -> new class_1799(ModBlocks.TIME_MACHINE_CORE))
            .method_47321(class_2561.method_43471("itemGroup.chronoshift.main"))
            .method_47317((displayContext, entries) -> {
                entries.method_45421(ModBlocks.TIME_MACHINE_CORE);
                entries.method_45421(ModBlocks.CHRONAL_CONDUIT);
                entries.method_45421(ModBlocks.TEMPORAL_STABILIZER);
                entries.method_45421(ModBlocks.LAVA_TANK);
            })
            .method_47324();

    private ModItemGroups() {}

    public static void registerAll() {
        class_2378.method_10230(class_7923.field_44687, ChronoShift.id("main"), MAIN);
    }
}
