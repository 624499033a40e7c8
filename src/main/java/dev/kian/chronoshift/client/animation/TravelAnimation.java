package dev.kian.chronoshift.client.animation;

import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.network.TravelAnimationPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side state for the wormhole travel animation. The server triggers it by
 * telling us which stage is starting and how long it lasts; this class just keeps
 * time and turns that into the individual effect strengths (camera shake, field of
 * view, shader pull/swirl/blur/tint, flash, tunnel and rift), and drives the
 * per-tick sound and particle callbacks.
 */
@Environment(EnvType.CLIENT)
public final class TravelAnimation {

    /**
     * Extra ticks to keep the state alive after its nominal {@link #durationTicks},
     * as a safety net for a {@code CANCEL} packet that never arrives. Without this,
     * a lost cancel packet would leave {@link #isRunning()} true forever.
     */
    private static final int MAX_OVERRUN_TICKS = 40;

    /**
     * Which stage of the wormhole trip is running right now, as told to us by the
     * server. Null means nothing is playing, so every strength the methods below
     * return is zero. The value is set by {@link #start} and cleared by
     * {@link #stop}.
     */
    @Nullable
    private static TravelAnimationPayload.Stage stage;
    /** How many ticks the current stage is supposed to last, straight from the server. */
    private static int durationTicks;
    /** Ticks elapsed since the stage began. Advanced in {@link #tick}, read everywhere. */
    private static int elapsedTicks;

    private TravelAnimation() {}

    /**
     * Starts (or restarts) an animation stage with the duration the server chose.
     * A {@code CANCEL} stage stops the running animation instead.
     *
     * @param newStage the stage to begin
     * @param duration stage length in ticks, clamped to at least one tick
     */
    public static void start(TravelAnimationPayload.Stage newStage, int duration) {
        // CANCEL never becomes the active stage; it only tears down, so a cancel with any duration
        // still ends the animation at once.
        if (newStage == TravelAnimationPayload.Stage.CANCEL) {
            stop();
            return;
        }
        stage = newStage;
        // A zero or negative duration would divide by zero or flip the sign in rawProgress, so one
        // tick is the floor.
        durationTicks = Math.max(1, duration);
        // Restarting mid-stage resets the clock, so a repeated start replays the stage from the
        // beginning.
        elapsedTicks = 0;
        AnimationSound.onStageStart(newStage);
    }

    /**
     * Clears the running stage to its idle state and resets the sound, so every
     * strength method returns zero again. Triggered by a {@code CANCEL} packet or
     * a failsafe below.
     */
    public static void stop() {
        stage = null;
        elapsedTicks = 0;
        AnimationSound.reset();
    }

    /**
     * Runs once per client tick. Advances the elapsed counter, then drives the
     * per-tick callbacks: {@code AnimationSound} plays its cues and
     * {@code AnimationParticles} spawns its bursts, both keyed to the same progress
     * value. The rest of the class is only pure lookup math.
     */
    public static void tick() {
        // Nothing running means nothing to advance: the early bails keep the idle
        // tick path free and let start() bring us out of idle just by setting stage.
        if (stage == null) {
            return;
        }
        class_310 client = class_310.method_1551();
        // Leaving a world or disconnecting mid-trip clears the player or level; stopping here
        // keeps the effects from outliving the session.
        if (client.field_1724 == null || client.field_1687 == null) {
            stop();
            return;
        }
        elapsedTicks++;
        // ARRIVE reads linear progress while the other stages use the shaped curve, so the sound
        // and particle cues match the curve each stage draws with.
        float progress = stage == TravelAnimationPayload.Stage.ARRIVE ? rawProgress(0f) : shaped(0f);
        // Sound and particles read the same progress value as the visual ramps,
        // so they stay in sync with them.
        AnimationSound.tick(stage, progress, elapsedTicks);
        AnimationParticles.tick(client, stage, progress);
        // Safety net: if the matching CANCEL packet never arrives, the state would
        // stick. After the nominal duration plus a small overrun grace we give up.
        if (elapsedTicks > durationTicks + MAX_OVERRUN_TICKS) {
            // Example: with a 60-tick stage, this fires on tick 101, that is 60 plus 40 plus one.
            stop();
            return;
        }
        // The ARRIVE stage ends on its own once its duration has elapsed.
        if (stage == TravelAnimationPayload.Stage.ARRIVE && elapsedTicks > durationTicks) {
            stop();
        }
    }

    /**
     * @return true while an animation stage is actively playing
     */
    public static boolean isRunning() {
        return stage != null;
    }

    /**
     * @return the active stage, or null when idle
     */
    @Nullable
    public static TravelAnimationPayload.Stage stage() {
        return stage;
    }

    /**
     * Linear 0-to-1 progress through the current stage, nudged forward by the
     * partial-tick value so motion stays smooth between game ticks. Clamped so it
     * never leaves the 0-to-1 range if a frame runs long. All the shaped helpers
     * below start from this.
     */
    private static float rawProgress(float tickDelta) {
        float ticks = elapsedTicks + tickDelta;
        // Clamping keeps partial ticks and overrun ticks from pushing progress past 1, so every
        // curve holds its end value during the grace period.
        return class_3532.method_15363(ticks / durationTicks, 0f, 1f);
    }

    /**
     * Remaps raw progress so the RETURN stage never starts from zero: it begins at
     * 35 percent, so the travel effects already have a visible amount of power and
     * ramp up from there.
     */
    private static float shaped(float tickDelta) {
        float p = rawProgress(tickDelta);
        if (stage == TravelAnimationPayload.Stage.RETURN) {
            // Example: raw 0 maps to 0.35, raw 0.5 to 0.675 and raw 1 to 1.0.
            return AnimationTuning.RETURN_SKIP + p * 0.65f;
        }
        return p;
    }

    /**
     * Rising vortex curve shared by the camera and shader effects: eases in between
     * 40 and 88 percent of the shaped progress. Returns zero when nothing is running.
     *
     * <p><b>Mirrored for {@code ARRIVE}:</b> the vortex starts at full strength and
     * eases back down to nothing a little past the middle of the stage, so the
     * effects unwind instead of building up.</p>
     */
    private static float vortexRamp(float tickDelta) {
        if (stage == null) {
            return 0f;
        }
        if (stage == TravelAnimationPayload.Stage.ARRIVE) {
            // Example: raw progress 0.3 times 1.8 gives 0.54 before easing; from raw 0.556 on the
            // product clamps to 1 and the vortex is zero.
            return 1f - AnimationTuning.ease(class_3532.method_15363(rawProgress(tickDelta) * 1.8f, 0f, 1f));
        }
        return AnimationTuning.ease(AnimationTuning.ramp(shaped(tickDelta), AnimationTuning.VORTEX_START, AnimationTuning.VORTEX_FULL));
    }

    /**
     * Camera shake used by {@code CameraMixin} to jolt the view. Grows steeply
     * toward the end of the stage and fades out as the flash comes in. The mixin
     * multiplies it by the configured strength.
     *
     * <p>During {@code ARRIVE} the shake is a single swing confined to the first half
     * of the stage; the view then settles.</p>
     */
    public static float shake(float tickDelta) {
        if (stage == null) {
            return 0f;
        }
        if (stage == TravelAnimationPayload.Stage.ARRIVE) {
            float p = rawProgress(tickDelta);
            // One full sine period over the first half, damped linearly to zero at p = 0.5, so the
            // swing ends exactly where the cutoff begins. At p = 0.125 it gives sin(pi/4) times
            // 0.25 times 0.75, about 0.13.
            return p > 0.50f ? 0f : (float) Math.sin(p * Math.PI * 2.0) * 0.25f * (1f - p * 2f);
        }
        float p = shaped(tickDelta);
        // p^4 means it barely moves until near the end, then snaps hard, and the
        // flash inversion cuts it to nothing as the flash hits so it does not
        // shake through the white-out. Max strength 1.0.
        float grow = p * p * p * p;
        float fade = 1f - flash(tickDelta);
        return grow * fade * AnimationTuning.SHAKE_STRENGTH;
    }

    /**
     * How much of the pull-toward-entrance warp the shader applies (0 to 1), using
     * the shared vortex curve. Zero outside a running animation. Maxed at 1 so
     * the screen bends into a proper tunnel suction.
     */
    public static float pull(float tickDelta) {
        return vortexRamp(tickDelta) * AnimationTuning.PULL_STRENGTH;
    }

    /**
     * How hard the shader spins the screen, same curve as {@link #pull}.
     * Maxed at 1 for a strong twist. During {@code ARRIVE} the sign flips so the
     * spin reverses as the view unwinds.
     */
    public static float swirl(float tickDelta) {
        float value = vortexRamp(tickDelta) * AnimationTuning.SWIRL_STRENGTH;
        return stage == TravelAnimationPayload.Stage.ARRIVE ? -value : value;
    }

    /**
     * Blur strength, which grows with the <em>square</em> of the vortex so it lags
     * the pull and swirl (stays soft while the screen already warps), maxed at 1.
     */
    public static float blur(float tickDelta) {
        float r = vortexRamp(tickDelta);
        return r * r * AnimationTuning.BLUR_STRENGTH;
    }

    /**
     * Global animation time in seconds, fed to the shader so the noise pattern
     * drifts and boils instead of sitting frozen.
     */
    public static float time(float tickDelta) {
        // Game ticks run at 20 per second, so 40 elapsed ticks give 2.0 seconds.
        return (elapsedTicks + tickDelta) / 20f;
    }

    /**
     * Portal-tunnel fill. It rises between 55 and 75 percent of the shaped progress,
     * then fades with the flash. Zero when idle and during {@code ARRIVE}.
     */
    public static float tunnel(float tickDelta) {
        if (stage == null || stage == TravelAnimationPayload.Stage.ARRIVE) {
            return 0f;
        }
        float p = shaped(tickDelta);
        float rise = AnimationTuning.ramp(p, AnimationTuning.STREAK_START, AnimationTuning.WHITE_START);
        // The 0.55 factor caps the tunnel at 0.55 even when rise reaches 1.
        return rise * (1f - flash(tickDelta)) * AnimationTuning.STREAK_STRENGTH;
    }

    /**
     * Strength of the shader's colour tint, at most 0.4. It ramps in between 30 and
     * 88 percent of the shaped progress; during {@code ARRIVE} it fades out over the
     * first half of the stage.
     */
    public static float tint(float tickDelta) {
        if (stage == null) {
            return 0f;
        }
        if (stage == TravelAnimationPayload.Stage.ARRIVE) {
            // Example: raw 0 gives 0.2 and raw 0.25 gives 0.1; from the midpoint on it is zero.
            return Math.max(0f, 0.5f - rawProgress(tickDelta)) * AnimationTuning.TINT_STRENGTH;
        }
        float p = shaped(tickDelta);
        return AnimationTuning.ramp(p, AnimationTuning.TINT_START, AnimationTuning.VORTEX_FULL) * AnimationTuning.TINT_STRENGTH;
    }

    /**
     * Camera field-of-view offset in degrees, layered onto the FOV calculation in
     * {@code GameRendererMixin}. Zero outside a running animation.
     *
     * <p>The vortex rises with {@link #pull} into a hard zoom-in, and the
     * {@link #flash} edge flips that into a widened kick-out.</p>
     *
     * <p>During {@code ARRIVE} it starts zoomed in and settles back to the player's
     * configured FOV as the vortex unwinds.</p>
     */
    public static double fovShift(float tickDelta) {
        if (stage == null) {
            return 0.0;
        }
        if (stage == TravelAnimationPayload.Stage.ARRIVE) {
            // ARRIVE uses half the zoom depth of the outbound stages and no kick-out, starting at
            // -13 degrees and easing to 0.
            return -13.0 * vortexRamp(tickDelta);
        }
        double zoomIn = AnimationTuning.FOV_ZOOM_IN * vortexRamp(tickDelta);
        double kickOut = AnimationTuning.FOV_KICK_OUT * flash(tickDelta);
        // Near the end both terms overlap: at full vortex and full flash the sum is -26 + 16 = -10
        // degrees.
        return zoomIn + kickOut;
    }

    /**
     * The configured camera-shake strength from the config file, read from
     * {@link dev.kian.chronoshift.config.ChronoConfig}. The camera mixin scales
     * {@link #shake} by this.
     */
    public static double shakeStrength() {
        return ChronoConfig.get().cameraShakeStrength;
    }

    /**
     * Brightness of the hard white flash (0 to 1), timed by stage. Stays dark
     * for most of the stage, then rises quadratically between 75 and 97 percent
     * of the shaped progress.
     *
     * <p>ARRIVE inverts this: it starts at full white, holds briefly, then fades
     * down to nothing.</p>
     */
    public static float flash(float tickDelta) {
        if (stage == null) {
            return 0f;
        }
        if (stage == TravelAnimationPayload.Stage.ARRIVE) {
            float p = rawProgress(tickDelta);
            // Full white up to 15 percent, then a linear fade reaching zero at 75 percent, since
            // 0.15 plus 0.60 is 0.75.
            return p < 0.15f ? 1f : class_3532.method_15363(1f - (p - 0.15f) / 0.60f, 0f, 1f);
        }
        float t = AnimationTuning.ramp(shaped(tickDelta), AnimationTuning.WHITE_START, AnimationTuning.WHITE_FULL);
        return t * t;
    }

    /**
     * A short intensity spike, 0 to 1: a single sine pulse between 86 and 95 percent
     * of the shaped progress, while the {@link #flash} ramp is under way. Zero when
     * idle and during {@code ARRIVE}.
     */
    public static float rift(float tickDelta) {
        if (stage == null || stage == TravelAnimationPayload.Stage.ARRIVE) {
            return 0f;
        }
        float p = shaped(tickDelta);
        // A narrow gate inside the flash() ramp (0.75 to 0.97).
        if (p < AnimationTuning.RIFT_START || p > AnimationTuning.RIFT_END) {
            // Outside the gate the ramp would clamp to 0 or 1, and sin(pi) only gives near zero,
            // so the explicit cut guarantees an exact zero.
            return 0f;
        }
        float t = AnimationTuning.ramp(p, AnimationTuning.RIFT_START, AnimationTuning.RIFT_END);
        // Half a sine period peaks at 1 in the middle of the gate, around 0.905.
        return (float) Math.sin(t * Math.PI);
    }
}
