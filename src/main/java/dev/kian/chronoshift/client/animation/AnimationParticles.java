/*
 * Spawns client particles around the local player on each tick of the travel animation. The caller
 * passes in the stage and progress. ARRIVE gets a fading burst, while CANCEL, or a missing world
 * or player, spawns nothing. Every other stage builds up in layers once progress passes the
 * VORTEX, WHITE and RIFT thresholds.
 */
package dev.kian.chronoshift.client.animation;

import dev.kian.chronoshift.network.TravelAnimationPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Client-side particle effects of the travel animation, spawned around the local player.
 */
@Environment(EnvType.CLIENT)
public final class AnimationParticles {

    /**
     * The generator is unseeded, unlike the fixed seeds in AnimationOverlay, so particle positions
     * differ from tick to tick.
     */
    private static final class_5819 RANDOM = class_5819.method_43047();

    private AnimationParticles() {}

    /** Per-tick spawn for the active {@link TravelAnimation} stage. */
    public static void tick(class_310 client, TravelAnimationPayload.Stage stage, float progress) {
        class_638 world = client.field_1687;
        class_746 player = client.field_1724;
        if (world == null || player == null || stage == TravelAnimationPayload.Stage.CANCEL) {
            return;
        }

        if (stage == TravelAnimationPayload.Stage.ARRIVE) {
            arrival(world, player, progress);
            return;
        }

        // Emission density scales with the progress: sparse sparks at the start,
        // a dense aura at the end.
        int sparks = (int) (1 + progress * 12);
        // For example, progress 0.5 gives (int)(1 + 6) = 7 sparks per tick, each rising at 0.05 +
        // 0.15 = 0.2.
        for (int i = 0; i < sparks; i++) {
            class_243 pos = around(player, 1.6, 2.4);
            world.method_8406(class_2398.field_29644,
                    pos.field_1352, pos.field_1351, pos.field_1350,
                    0.0, 0.05 + progress * 0.3, 0.0);
        }

        if (progress > AnimationTuning.VORTEX_START) {
            // The count ramps up from zero at the threshold: 40 per unit of progress beyond
            // VORTEX_START, truncated, so progress just above the threshold can still yield 0.
            int motes = (int) ((progress - AnimationTuning.VORTEX_START) * 40);
            for (int i = 0; i < motes; i++) {
                class_243 pos = around(player, 2.5, 3.5);
                // The velocity points from the spawn position toward a spot one block above the
                // player's position, normalized to speed 0.6, so motes converge inward.
                class_243 toPlayer = player.method_19538().method_1031(0, 1, 0).method_1020(pos).method_1029().method_1021(0.6);
                world.method_8406(class_2398.field_11214, pos.field_1352, pos.field_1351, pos.field_1350,
                        toPlayer.field_1352, toPlayer.field_1351, toPlayer.field_1350);
            }
        }

        if (progress > AnimationTuning.WHITE_START) {
            for (int i = 0; i < 8; i++) {
                class_243 pos = around(player, 0.4, 1.2);
                // The player's facing vector at partial tick 1, reversed and scaled by 1.4, makes
                // these particles stream backwards.
                class_243 forward = player.method_5828(1f).method_1021(-1.4);
                world.method_8406(class_2398.field_11207, pos.field_1352, pos.field_1351, pos.field_1350,
                        forward.field_1352, forward.field_1351, forward.field_1350);
            }
        }

        if (progress > AnimationTuning.RIFT_START) {
            for (int i = 0; i < 6; i++) {
                class_243 pos = around(player, 0.5, 2.0);
                world.method_8406(class_2398.field_17909, pos.field_1352, pos.field_1351, pos.field_1350, 0.0, 0.0, 0.0);
            }
        }
    }

    private static void arrival(class_638 world, class_1657 player, float progress) {
        // The count shrinks linearly: progress 0 gives 14 per tick, 0.5 gives 7, and above 0.6
        // nothing spawns.
        if (progress > 0.6f) {
            return;
        }

        int count = (int) (14 * (1 - progress));
        for (int i = 0; i < count; i++) {
            class_243 pos = around(player, 0.8, 2.6);
            world.method_8406(class_2398.field_23190,
                    pos.field_1352, pos.field_1351, pos.field_1350, 0.0, 0.08, 0.0);
        }
    }

    private static class_243 around(class_1657 player, double minRadius, double maxRadius) {
        // A uniform radius and a uniform angle place points in a horizontal ring around the
        // player.
        double radius = minRadius + RANDOM.method_43058() * (maxRadius - minRadius);
        double theta = RANDOM.method_43058() * Math.PI * 2;
        // The height offset spans -0.48 to 1.92 blocks, biased upward by the 0.2 shift.
        double height = (RANDOM.method_43058() - 0.2) * 2.4;
        return player.method_19538().method_1031(
                Math.cos(theta) * radius,
                height,
                Math.sin(theta) * radius);
    }
}
