package dev.kian.chronoshift.client.animation;

import dev.kian.chronoshift.network.TravelAnimationPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

/**
 * Sound design for the travel animation.
 *
 * <p>The effect is built from short one-shot layers, timed by the animation's progress and by
 * elapsed game ticks.</p>
 */
@Environment(EnvType.CLIENT)
public final class AnimationSound {
    private static final int DRONE_INTERVAL = 16;
    private static final int HUM_INTERVAL = 10;

    /**
     * Starting a hundred ticks back makes the first drone and heartbeat fire on the very first
     * tick, since the elapsed gap already exceeds every interval.
     */
    private static int lastDroneTick = -100;
    private static int lastHeartbeatTick = -100;

    private static boolean vortexPlayed;
    private static boolean whitePlayed;
    private static boolean bangPlayed;

    private AnimationSound() {
    }

    /**
     * Must run before each stage so the one-shot layers can sound again and the interval timers
     * restart from the new stage's elapsed ticks.
     */
    public static void reset() {
        lastDroneTick = -100;
        lastHeartbeatTick = -100;
        vortexPlayed = false;
        whitePlayed = false;
        bangPlayed = false;
    }

    public static void onStageStart(TravelAnimationPayload.Stage stage) {
        // Resetting here means a stage that restarts mid-animation replays its vortex, whiteout
        // and bang cues rather than staying silent.
        reset();

        switch (stage) {
            case DEPART, RETURN -> {
                play(class_3417.field_14703, 0.5F, 0.6F);
                play(class_3417.field_14669, 0.3F, 0.4F);
            }
            case ARRIVE -> {
                play(class_3417.field_19344, 0.4F, 1.4F);
                play(class_3417.field_14716, 0.25F, 1.6F);
            }
            case CANCEL -> {
            }
        }
    }

    /**
     * Only DEPART and RETURN drive the layered build-up; ARRIVE and CANCEL rely on the cues from
     * onStageStart alone.
     */
    public static void tick(TravelAnimationPayload.Stage stage, float progress, int elapsedTicks) {
        if (stage == TravelAnimationPayload.Stage.ARRIVE || stage == TravelAnimationPayload.Stage.CANCEL) {
            return;
        }

        drone(progress, elapsedTicks);
        hum(progress, elapsedTicks);
        heartbeat(progress, elapsedTicks);

        // Each one-shot is guarded by its flag, so a progress value that stays past the threshold
        // across many ticks still plays it only once per stage.
        if (!vortexPlayed && progress >= AnimationTuning.VORTEX_START) {
            vortexPlayed = true;
            play(class_3417.field_14802, 0.7F, 0.4F);
            play(class_3417.field_23117.comp_349(), 0.5F, 0.5F);
        }

        if (!whitePlayed && progress >= AnimationTuning.WHITE_START) {
            whitePlayed = true;
            play(class_3417.field_15203, 0.6F, 1.3F);
            play(class_3417.field_14716, 0.5F, 0.6F);
        }

        if (!bangPlayed && progress >= AnimationTuning.WHITE_FULL) {
            bangPlayed = true;
            play(class_3417.field_38830, 1.0F, 0.8F);
            play(class_3417.field_14865, 0.9F, 0.6F);
            play(class_3417.field_15152.comp_349(), 0.7F, 0.5F);
        }
    }

    private static void drone(float progress, int elapsedTicks) {
        // The drone stops at the full whiteout, leaving the bang to play without it.
        if (progress >= AnimationTuning.WHITE_FULL) {
            return;
        }
        // The drone is spaced by elapsed time since it last played rather than by a modulo, so a
        // skipped tick delays it instead of dropping it.
        if (elapsedTicks - lastDroneTick < DRONE_INTERVAL) {
            return;
        }
        lastDroneTick = elapsedTicks;

        // Quiet at the start, assertive by the end. Pitch tracks charge to sell a spinning-up coil.
        play(class_3417.field_38831, 0.35F + progress * 0.75F, 0.5F + progress * 0.4F);
    }

    /**
     * Plays only on ticks that are exact multiples of the interval, so a tick count that jumps
     * past a multiple skips that hum.
     */
    private static void hum(float progress, int elapsedTicks) {
        if (elapsedTicks % HUM_INTERVAL != 0) {
            return;
        }

        play(class_3417.field_15045, 0.2F + progress * 0.4F, 0.5F + progress * 1.2F);
    }

    /**
     * A heartbeat that quickens as the travel advances.
     *
     * <p>It is scheduled in game ticks, its interval shrinking from twenty ticks to six, and it
     * stops once the vortex begins.</p>
     */
    private static void heartbeat(float progress, int elapsedTicks) {
        if (progress >= AnimationTuning.VORTEX_START) {
            return;
        }

        // Charge is progress rescaled to the span before the vortex, one at VORTEX_START; the
        // floor guards against dividing by a zero start.
        float charge = progress / Math.max(0.01F, AnimationTuning.VORTEX_START);
        // Starts at a resting interval and closes the gap as the charge builds.
        int interval = Math.max(6, Math.round(20.0F - charge * 14.0F));

        if (elapsedTicks - lastHeartbeatTick < interval) {
            return;
        }
        lastHeartbeatTick = elapsedTicks;

        play(class_3417.field_38068, 0.35F + charge * 0.35F, 0.5F + charge * 0.5F);
    }

    /**
     * Does nothing without a player, so calls made outside a world are dropped silently.
     */
    private static void play(class_3414 event, float volume, float pitch) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return;
        }

        // The factory takes pitch before volume, the reverse of this method's own parameters.
        client.method_1483().method_4873(class_1109.method_4757(event, pitch, volume));
    }
}
