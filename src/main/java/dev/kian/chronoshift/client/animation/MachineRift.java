package dev.kian.chronoshift.client.animation;

import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.network.MachineRiftPayload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/**
 * Client-side bookkeeping for the rift events delivered by {@link MachineRiftPayload}.
 *
 * <p>Events are kept in arrival order and timed entirely on the client.</p>
 */
@Environment(EnvType.CLIENT)
public final class MachineRift {
    /**
     * Bounds how many rifts may render at once. When it is reached, the oldest rift is dropped to
     * make room for the new one.
     */
    private static final int MAX_ACTIVE = 8;

    /**
     * Kept in arrival order, so index zero is always the oldest rift when the cap evicts.
     */
    private static final List<Rift> ACTIVE = new ArrayList<>();

    private MachineRift() {
    }

    /**
     * One live rift, timed in client ticks.
     */
    @Environment(EnvType.CLIENT)
    public static final class Rift {
        private final MachineRiftPayload.Stage stage;
        private final class_2338 corePos;
        private final class_238 box;
        private final class_243 center;
        private final int duration;

        private int elapsed;
        private boolean flashPlayed;
        private boolean closePlayed;

        private Rift(MachineRiftPayload payload) {
            this.stage = payload.stage();
            this.corePos = payload.corePos();
            // The max corner is pushed out by one in each axis so the box covers the whole last
            // block rather than ending at its corner.
            this.box = new class_238(
                    payload.boxMin().method_10263(), payload.boxMin().method_10264(), payload.boxMin().method_10260(),
                    payload.boxMax().method_10263() + 1.0, payload.boxMax().method_10264() + 1.0, payload.boxMax().method_10260() + 1.0
            );
            this.center = box.method_1005();
            // A duration of at least one keeps progress from dividing by zero.
            this.duration = Math.max(1, payload.durationTicks());
        }

        public MachineRiftPayload.Stage stage() {
            return stage;
        }

        public class_243 center() {
            return center;
        }

        public class_238 box() {
            return box;
        }

        /**
         * Linear progress in {@code [0, 1]}; the rift is removed once it passes one.
         */
        public float progress(float tickDelta) {
            // Example: elapsed 10 with tickDelta 0.5 over a duration of 40 gives about 0.26.
            return class_3532.method_15363((elapsed + tickDelta) / duration, 0.0F, 1.0F);
        }

        /**
         * Where in its lifetime the flash peaks, when the matter crosses the seam.
         */
        public float flashAt() {
            return stage == MachineRiftPayload.Stage.DEPART
                    ? RiftTuning.DEPART_FLASH
                    : RiftTuning.RETURN_FLASH;
        }

        /**
         * How open the rift is, in {@code [0, 1]}: it unfolds, holds while matter moves through it,
         * and closes.
         */
        public float open(float tickDelta) {
            float time = progress(tickDelta);
            float flashAt = flashAt();

            // Example for DEPART: opening finishes at 0.68 × 0.55, about 0.37, and closing begins
            // at 0.68 + 0.12 = 0.80.
            float openBy = flashAt * RiftTuning.OPEN_SHARE;
            float closeFrom = Math.min(1.0F, flashAt + RiftTuning.LINGER);

            if (time <= openBy) {
                // The tiny floor keeps a zero flash point from dividing by zero.
                return ease(time / Math.max(0.0001F, openBy));
            }
            if (time <= closeFrom) {
                return 1.0F;
            }
            return ease(1.0F - (time - closeFrom) / Math.max(0.0001F, 1.0F - closeFrom));
        }

        /**
         * How much the matter is drawn through the seam, in {@code [0, 1]}. On DEPART it builds up
         * until the flash and then stops; on RETURN it starts at full strength after the flash and
         * fades out.
         */
        public float pull(float tickDelta) {
            float time = progress(tickDelta);
            float flashAt = flashAt();

            if (stage == MachineRiftPayload.Stage.DEPART) {
                if (time >= flashAt) {
                    return 0.0F;
                }
                return ease(time / Math.max(0.0001F, flashAt));
            }

            if (time <= flashAt) {
                return 0.0F;
            }
            // RETURN starts at full pull just after the flash and eases to zero by the end of the
            // rift's life.
            return 1.0F - ease((time - flashAt) / Math.max(0.0001F, 1.0F - flashAt));
        }

        /**
         * The bright pop when matter meets open space.
         */
        public float flash(float tickDelta) {
            float time = progress(tickDelta);
            float flashAt = flashAt();
            // The flash rises linearly over this window before the peak and decays over 0.22 after
            // it, so it lasts longer than it builds.
            float window = 0.04F;

            if (time < flashAt - window) {
                return 0.0F;
            }
            if (time <= flashAt) {
                return (time - (flashAt - window)) / window;
            }
            return Math.max(0.0F, 1.0F - (time - flashAt) / 0.22F);
        }

        /**
         * Marks the flash as spoken for, so the client tick fires it exactly once.
         */
        boolean claimFlash() {
            if (flashPlayed) {
                return false;
            }
            flashPlayed = true;
            return true;
        }

        boolean claimClose() {
            if (closePlayed) {
                return false;
            }
            closePlayed = true;
            return true;
        }

        private static float ease(float t) {
            float clamped = class_3532.method_15363(t, 0.0F, 1.0F);
            // Cosine easing, the same shape at both ends as smooth-step.
            return (float) (0.5 - 0.5 * Math.cos(clamped * Math.PI));
        }

        private boolean finished() {
            // Strictly greater, so the rift survives the tick on which elapsed equals duration and
            // its closing phase reaches progress one.
            return elapsed > duration;
        }
    }

    /**
     * Registers an incoming rift, replacing any earlier rift for the same machine.
     */
    public static void start(MachineRiftPayload payload) {
        // A payload with no duration is ignored here, before the Rift constructor would raise it
        // to one tick.
        if (payload.durationTicks() <= 0) {
            return;
        }

        // One rift per machine: a newer rift replaces the older one instead of stacking.
        ACTIVE.removeIf(rift -> rift.corePos.equals(payload.corePos()));

        // The eviction runs after the replacement, so the list never grows past MAX_ACTIVE.
        if (ACTIVE.size() >= MAX_ACTIVE) {
            ACTIVE.remove(0);
        }

        Rift rift = new Rift(payload);
        ACTIVE.add(rift);
        RiftSound.onStart(rift);
    }

    public static void reset() {
        ACTIVE.clear();
    }

    /**
     * Advances every rift by one client tick, and drops the ones that have finished.
     */
    public static void tick() {
        if (ACTIVE.isEmpty()) {
            return;
        }

        class_310 client = class_310.method_1551();
        // No world or player means the client has left; clearing then keeps stale rifts out of the
        // next world.
        if (client.field_1687 == null || client.field_1724 == null) {
            reset();
            return;
        }

        Iterator<Rift> iterator = ACTIVE.iterator();
        while (iterator.hasNext()) {
            Rift rift = iterator.next();
            // Elapsed is advanced before the finished check, so a rift leaves on the first tick
            // that takes it past its duration.
            rift.elapsed++;

            if (rift.finished()) {
                iterator.remove();
                continue;
            }

            RiftParticles.tick(client, rift);
            RiftSound.tick(client, rift);
        }
    }

    /**
     * Returns the live list itself; callers iterate it during render, so it must not be changed
     * from there.
     */
    public static List<Rift> active() {
        return ACTIVE;
    }

    /**
     * The camera shake caused by proximity to the active rifts, scaled by the configured
     * strength.
     */
    public static double shake(float tickDelta) {
        if (ACTIVE.isEmpty()) {
            return 0.0;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return 0.0;
        }

        class_243 eye = client.field_1724.method_5836(tickDelta);
        double strongest = 0.0;

        for (Rift rift : ACTIVE) {
            // Squared distance is converted to metres before comparing with the range.
            double distance = Math.sqrt(rift.center().method_1025(eye));
            if (distance >= RiftTuning.SHAKE_RANGE) {
                continue;
            }

            // Quadratic falloff, so it is felt at the machine and gone well before the range ends.
            double nearness = 1.0 - distance / RiftTuning.SHAKE_RANGE;
            // Shake follows the flash only, so a rift is felt just around the moment matter
            // crosses. Example: at 12 blocks nearness is 0.5, giving a quarter of full strength.
            double shake = rift.flash(tickDelta) * nearness * nearness * RiftTuning.SHAKE_STRENGTH;
            // The strongest nearby rift wins rather than summing, so overlapping rifts never
            // exceed a single rift's peak.
            strongest = Math.max(strongest, shake);
        }

        return strongest * ChronoConfig.get().cameraShakeStrength;
    }
}
