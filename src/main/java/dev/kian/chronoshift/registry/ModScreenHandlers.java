/*
 * Creates and registers the time_machine screen handler type. Its factory builds a
 * TimeMachineScreenHandler from the sync id, inventory and opening data decoded with
 * TimeMachineOpenData.PACKET_CODEC, the same codec ContentSelfTest round-trips.
 */
package dev.kian.chronoshift.registry;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.screen.TimeMachineOpenData;
import dev.kian.chronoshift.screen.TimeMachineScreenHandler;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.class_2378;
import net.minecraft.class_3917;
import net.minecraft.class_7923;

public final class ModScreenHandlers {

    public static final class_3917<TimeMachineScreenHandler> TIME_MACHINE =
            new ExtendedScreenHandlerType<>((syncId, inventory, data) -> new TimeMachineScreenHandler(syncId, inventory, data),
            TimeMachineOpenData.PACKET_CODEC);

    private ModScreenHandlers() {}

    public static void registerAll() {
        class_2378.method_10230(class_7923.field_41187, ChronoShift.id("time_machine"), TIME_MACHINE);
    }
}
