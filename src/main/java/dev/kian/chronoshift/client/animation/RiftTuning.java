package dev.kian.chronoshift.client.animation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Every number that shapes the machine rift.
 */
@Environment(EnvType.CLIENT)
public final class RiftTuning {
    /**
     * Where in its lifetime the flash peaks, per stage.
     */
    public static final float DEPART_FLASH = 0.68F;
    /**
     * RETURN flashes early, so most of its life is the outward eruption after the flash; DEPART
     * flashes late, after a long pull.
     */
    public static final float RETURN_FLASH = 0.26F;

    /**
     * The share of the time before the flash given to unfolding, and the time after the flash
     * during which the seam hangs open before it closes again.
     */
    public static final float OPEN_SHARE = 0.55F;
    /**
     * After the flash the seam stays fully open for this much of its lifetime, capped at the end
     * of the rift.
     */
    public static final float LINGER = 0.12F;

    /** Full height and width of the fully open seam. */
    public static final float HEIGHT = 7.0F;
    /**
     * These are in blocks; the renderer and particles use half of each as the seam's extent.
     */
    public static final float WIDTH = 0.55F;

    /** Width of the outer halo. */
    public static final float GLOW_WIDTH = 2.6F;

    /** Overall brilliance of the light, scaling both the halo and the flash. */
    public static final float GLOW_STRENGTH = 1.0F;

    /** Scales particle counts for the drawn matter. */
    public static final float PULL_STRENGTH = 1.0F;

    /**
     * Peak camera shake, before the config multiplier.
     */
    public static final double SHAKE_STRENGTH = 0.8;

    /** The distance from a rift at which the jump can still be felt. */
    public static final double SHAKE_RANGE = 24.0;

    /** Scales every rift sound. */
    public static final float VOLUME = 1.0F;

    private RiftTuning() {
    }
}
