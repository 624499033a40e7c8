package dev.kian.chronoshift.client.animation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;

/**
 * Every number that shapes the travel animation.
 *
 * <p>The effect reads as one continuous event rather than a succession of transitions, so these
 * boundaries overlap deliberately: the whiteout begins before the vortex has reached full
 * strength.</p>
 */
@Environment(EnvType.CLIENT)
public final class AnimationTuning {
    /**
     * These are fractions of the animation's progress from zero to one; the sound and visual cues
     * compare progress against them directly.
     */
    public static final float VORTEX_START = 0.4F;
    public static final float VORTEX_FULL = 0.88F;
    /**
     * WHITE_START sits below VORTEX_FULL on purpose, so the whiteout overlaps the vortex's final
     * build.
     */
    public static final float WHITE_START = 0.75F;
    public static final float WHITE_FULL = 0.97F;
    public static final float TINT_START = 0.3F;
    public static final float STREAK_START = 0.55F;
    public static final float RIFT_START = 0.86F;
    public static final float RIFT_END = 0.95F;
    public static final float RETURN_SKIP = 0.35F;

    public static final float PULL_STRENGTH = 1.0F;
    public static final float SWIRL_STRENGTH = 1.0F;

    public static final double FOV_ZOOM_IN = -26.0;

    public static final double FOV_KICK_OUT = 16.0;

    public static final float BLUR_STRENGTH = 1.0F;

    public static final float SHAKE_STRENGTH = 1.0F;

    public static final float TINT_STRENGTH = 0.4F;

    public static final float STREAK_STRENGTH = 0.55F;

    public static final float OVERLAY_WITH_SHADER = 0.35F;

    private AnimationTuning() {
    }

    /**
     * Progress {@code t} expressed as local progress through the window {@code [start, end]}.
     *
     * @return a value clamped to zero and one
     */
    public static float ramp(float t, float start, float end) {
        // A window with no width acts as a step at end, avoiding a division by zero.
        if (end <= start) {
            return t >= end ? 1.0F : 0.0F;
        }

        // Example: t 0.6 in the window 0.4 to 0.8 gives 0.5; values outside the window clamp to
        // zero or one.
        return class_3532.method_15363((t - start) / (end - start), 0.0F, 1.0F);
    }

    /**
     * Smooth-step easing, so no element of the effect begins or ends abruptly.
     */
    public static float ease(float t) {
        float clamped = class_3532.method_15363(t, 0.0F, 1.0F);
        // Smooth-step has zero slope at both ends; t 0.5 maps to 0.5 and t 0.25 to about 0.16.
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }
}
