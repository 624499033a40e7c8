package dev.kian.chronoshift.entity;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.config.ChronoConfig;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1588;
import net.minecraft.class_2487;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

/**
 * Takes the entity picture of a keyframe.
 *
 * <p>The number of recorded entities is bounded by
 * {@code maxRecordedEntities}, and the bound is enforced while capturing.
 */
public final class EntityKeyframeRecorder {

    private EntityKeyframeRecorder() {
    }

    /**
     * Captures the entities in {@code world} that the config says to record.
     *
     * @param world the server world, at the moment of the capture
     */
    public static EntityKeyframe capture(class_3218 world) {
        return capture(world, null);
    }

    /**
     * Captures the entities in {@code world} that the config says to record,
     * with {@code exclude} recorded from its saved data instead of from the
     * world. Returns an empty keyframe when {@code recordEntities} is off.
     *
     * @param world   the server world, at the moment of the capture
     * @param exclude a dying pet to record in its revived form, or
     *                {@code null}
     */
    public static EntityKeyframe capture(class_3218 world, @Nullable DyingPet exclude) {
        ChronoConfig config = ChronoConfig.get();
        EntityKeyframe.Builder builder = new EntityKeyframe.Builder();
        if (!config.recordEntities) {
            // A keyframe that covers no chunk makes the stamper leave every chunk untouched.
            return builder.build();
        }

        // Elapsed nanoseconds are divided by 1_000_000 for the log; 2_500_000 ns logs as 2 ms.
        long started = System.nanoTime();
        // Every loaded chunk is covered, so loaded-and-empty can be told apart
        // from not loaded at all (see EntityKeyframe).
        LongSet loaded = LoadedChunkTracker.snapshotOf(world);
        for (LongIterator it = loaded.iterator(); it.hasNext(); ) {
            builder.cover(it.nextLong());
        }
        int skipped = 0;
        int failed = 0;

        for (class_1297 entity : world.method_27909()) {
            // Checked before each world entity, so at most maxRecordedEntities come from the
            // world; the excluded pet is added after the loop regardless of this limit.
            if (builder.entityCount() >= config.maxRecordedEntities) {
                ChronoShift.LOGGER.warn(
                        "Entity-Standbild bei {} Eintraegen abgeschnitten (maxRecordedEntities). "
                                + "Die Vergangenheit wird an manchen Stellen leerer sein.",
                        config.maxRecordedEntities);
                break;
            }
            // Filtered hostile mobs count as skipped, not as failed.
            if (!config.recordHostileMobs && entity instanceof class_1588) {
                skipped++;
                continue;
            }
            // The pet is added below from its revived data; saving it here as
            // well would record it twice.
            if (exclude != null && exclude.matches(entity)) {
                // The matched pet is counted neither as skipped nor as failed.
                continue;
            }

            class_2487 nbt = new class_2487();
            try {
                if (!entity.method_5662(nbt)) {
                    // Vanilla declines to save some entities; that is not an
                    // error.
                    skipped++;
                    continue;
                }
            } catch (Exception e) {
                // One broken entity must not void the whole keyframe.
                ChronoShift.LOGGER.error("Entity {} konnte nicht gesichert werden",
                        class_1299.method_5890(entity.method_5864()), e);
                failed++;
                continue;
            }
            // Filed under the chunk the entity stands in now; add also covers that chunk even when
            // it is not in the loaded set.
            builder.add(entity.method_31476().method_8324(), nbt);
        }

        if (exclude != null) {
            // Added after the loop, so the hostile filter and the entity limit do not apply to the
            // pet, and its chunk becomes covered.
            builder.add(exclude.chunkKey(), exclude.nbt());
        }

        EntityKeyframe keyframe = builder.build();
        ChronoShift.LOGGER.info(
                "Entity-Standbild aufgenommen: {} Entity(s) in {} geladenen Chunk(s), {} uebergangen, {} fehlerhaft, in {} ms.",
                keyframe.entityCount(), keyframe.coveredChunkCount(), skipped, failed,
                (System.nanoTime() - started) / 1_000_000L);
        return keyframe;
    }
}
