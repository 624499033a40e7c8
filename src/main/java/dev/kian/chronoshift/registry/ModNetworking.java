/*
 * Registers the payload types sent in each direction, the server receivers for the two
 * client-to-server payloads, and send helpers for the two server-to-client ones. Each receiver
 * defers its work through execute on the player's server. Both handlers first drop requests whose
 * core position is farther than MAX_DISTANCE_SQUARED allows. The settings handler also needs a
 * core block entity there, then renames the snapshot, applies the kept flag, reports the outcome
 * and reopens the core's menu.
 */
package dev.kian.chronoshift.registry;

import dev.kian.chronoshift.block.entity.TimeMachineCoreBlockEntity;
import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.network.MachineRiftPayload;
import dev.kian.chronoshift.network.TeleportRequestPayload;
import dev.kian.chronoshift.network.TimelineSettingsPayload;
import dev.kian.chronoshift.network.TravelAnimationPayload;
import dev.kian.chronoshift.timeline.TimelineRegistry;
import dev.kian.chronoshift.travel.MachineTeleport;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Paketkanaele und Empfaenger.
 */
public final class ModNetworking {

    /**
     * Compared against squared distance, so no square root is needed; 64 corresponds to 8 blocks.
     */
    private static final double MAX_DISTANCE_SQUARED = 64.0D;

    private ModNetworking() {}

    /**
     * Each ID is paired with its CODEC here. The two C2S types are registered before their
     * receivers below.
     */
    public static void registerAll() {
        PayloadTypeRegistry.playS2C().register(
                TravelAnimationPayload.ID, TravelAnimationPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(
                MachineRiftPayload.ID, MachineRiftPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(
                TeleportRequestPayload.ID, TeleportRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(
                TimelineSettingsPayload.ID, TimelineSettingsPayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(
                TeleportRequestPayload.ID,
                (payload, context) -> context.player().field_13995.execute(
                        () -> onTeleportRequest(context.player(), payload)));

        ServerPlayNetworking.registerGlobalReceiver(
                TimelineSettingsPayload.ID,
                (payload, context) -> context.player().field_13995.execute(
                        () -> onTimelineSettings(context.player(), payload)));
    }

    private static void onTimelineSettings(class_3222 player, TimelineSettingsPayload payload) {
        class_2338 corePos = payload.corePos();
        // Same 8-block limit as teleport requests, measured against the core position's vector.
        if (player.method_5707(class_243.method_24953(corePos)) > MAX_DISTANCE_SQUARED) {
            return;
        }
        class_3218 world = player.method_51469();
        // The position must still hold a core block entity. The pattern-matched core is needed at
        // the end to reopen its menu.
        if (!(world.method_8321(corePos) instanceof TimeMachineCoreBlockEntity core)) {
            return;
        }
        TimelineRegistry registry = TimelineRegistry.get(player.field_13995);
        // The label is sanitized before renaming. An empty cleaned label later selects the
        // rename_cleared message, with the snapshot id, instead of rename_done.
        String cleaned = TimelineRegistry.sanitizeLabel(payload.label());
        // Ist der Zeitpunkt nicht mehr vorhanden, bleibt alles unveraendert.
        if (!registry.rename(payload.snapshotId(), cleaned)) {
            player.method_7353(class_2561.method_43471("message.chronoshift.rename_gone")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        // Reached only after a successful rename, so a false result here still leaves the new
        // label in place. That case is reported with the configured keptTimelines limit.
        boolean keptApplied = registry.setKept(payload.snapshotId(), payload.kept());
        player.method_7353(cleaned.isEmpty()
                ? class_2561.method_43469("message.chronoshift.rename_cleared",
                payload.snapshotId()).method_27692(class_124.field_1080)
                : class_2561.method_43469("message.chronoshift.rename_done",
                        cleaned).method_27692(class_124.field_1075), true);
        if (!keptApplied) {
            // Die Bezeichnung gilt, nur die Kennzeichnung nicht.
            player.method_7353(class_2561.method_43469(
                            "message.chronoshift.kept_full",
                            ChronoConfig.get().keptTimelines)
                    .method_27692(class_124.field_1061), false);
        } else if (payload.kept()) {
            // Sent only when the flag was applied and set to true, showing the current kept count
            // against the configured limit. Clearing the flag sends no extra message.
            player.method_7353(class_2561.method_43469(
                            "message.chronoshift.kept_on",
                            registry.keptCount(), ChronoConfig.get().keptTimelines)
                    .method_27692(class_124.field_1060), false);
        }
        // Reopen the menu so it shows the updated entry.
        player.method_17355(core);
    }

    private static void onTeleportRequest(class_3222 player, TeleportRequestPayload payload) {
        class_2338 corePos = payload.corePos();
        // Requests from farther than 8 blocks from the core are ignored.
        if (player.method_5707(class_243.method_24953(corePos)) > MAX_DISTANCE_SQUARED) {
            return;
        }
        // The coordinates are handed on in the order x, z, y, as MachineTeleport.begin takes them.
        MachineTeleport.begin(player, corePos, payload.x(), payload.z(), payload.y());
    }

    /**
     * Sends one animation stage with its duration in ticks. Any exception from sending is
     * swallowed, so the caller always continues.
     */
    public static void sendAnimation(class_3222 player, TravelAnimationPayload.Stage stage,
                                     int durationTicks) {
        try {
            ServerPlayNetworking.send(player, new TravelAnimationPayload(stage, durationTicks));
        } catch (Exception ignored) {
            // A failed animation packet must not abort the jump.
        }
    }

    /**
     * Handles the rift payload the same way as sendAnimation: send errors are swallowed.
     */
    public static void sendRift(class_3222 player, MachineRiftPayload payload) {
        try {
            ServerPlayNetworking.send(player, payload);
        } catch (Exception ignored) {
            // Visual only.
        }
    }
}
