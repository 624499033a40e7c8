/*
 * Builds the block entity type for the time machine core, bound to ModBlocks.TIME_MACHINE_CORE,
 * and registers it under time_machine_core. The type is a static field that reads ModBlocks, so
 * the core block exists before this type is built.
 */
package dev.kian.chronoshift.registry;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.block.entity.TimeMachineCoreBlockEntity;

import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_7923;

public final class ModBlockEntities {

    public static final class_2591<TimeMachineCoreBlockEntity> TIME_MACHINE_CORE =
            class_2591.class_2592.method_20528(TimeMachineCoreBlockEntity::new,
                    ModBlocks.TIME_MACHINE_CORE).build();

    private ModBlockEntities() {}

    public static void registerAll() {
        class_2378.method_10230(class_7923.field_41181,
                ChronoShift.id("time_machine_core"), TIME_MACHINE_CORE);
    }
}
