package dev.kian.chronoshift.entity;

import dev.kian.chronoshift.ChronoShift;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1923;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_3218;

/**
 * Restores the entities of one chunk in a past.
 *
 * <p>Before anything is spawned, every existing non-player entity in that
 * chunk is removed. A chunk the keyframe does not cover is left untouched.
 */
public final class PastEntityStamper {

    private PastEntityStamper() {
    }

    /**
     * Brings {@code keyframe}'s condition for {@code pos} into {@code timeline}.
     *
     * @param timeline the world to restore the entities in
     * @param pos      the chunk to restore
     * @param keyframe the keyframe; may be {@link EntityKeyframe#EMPTY}
     * @return the number of entities spawned
     */
    public static int stamp(class_3218 timeline, class_1923 pos, EntityKeyframe keyframe) {
        // An uncovered chunk keeps its current entities; a covered but empty chunk is still
        // cleared.
        if (!keyframe.covers(pos)) {
            return 0;
        }
        try {
            // Clearing comes first so old entities do not stay next to the restored ones, and the
            // restored ones are not removed with them.
            clear(timeline, pos);
            return spawn(timeline, pos, keyframe.forChunk(pos));
        } catch (Exception e) {
            // One broken chunk must not take the rest down with it.
            ChronoShift.LOGGER.error("Tierwelt in Chunk {} konnte nicht wiederhergestellt werden", pos, e);
            return 0;
        }
    }

    /**
     * Removes every non-player entity standing in the chunk.
     */
    private static void clear(class_3218 timeline, class_1923 pos) {
        class_238 box = new class_238(
                pos.method_8326(), timeline.method_31607(), pos.method_8328(),
                pos.method_8327() + 1, timeline.method_31600(), pos.method_8329() + 1);
        // The box only narrows the search; the chunk test in the predicate decides which entities
        // go, and players are never removed.
        List<class_1297> present = timeline.method_8390(
                class_1297.class,
                box,
                entity -> !(entity instanceof class_1657) && entity.method_31476().equals(pos));
        for (class_1297 entity : present) {
            entity.method_31472();
        }
    }

    /**
     * Spawns the saved entities. An entity that fails to load is tried once
     * more with a fresh UUID.
     */
    private static int spawn(class_3218 timeline, class_1923 pos, List<class_2487> records) {
        int placed = 0;
        for (class_2487 record : records) {
            // Each attempt loads from a copy, so the keyframe's record stays unchanged for later
            // stamps.
            class_1297 entity = load(timeline, record.method_10553());
            if (entity == null) {
                // The UUID may already be taken in this world; retry with a new one.
                class_2487 retry = record.method_10553();
                // Only the retry copy gets the new UUID.
                retry.method_25927("UUID", UUID.randomUUID());
                entity = load(timeline, retry);
            }
            if (entity != null) {
                // An entity that fails both attempts is dropped without a log entry and is not
                // counted.
                placed++;
            }
        }
        return placed;
    }

    private static class_1297 load(class_3218 timeline, class_2487 record) {
        // An entity the world refuses to add yields null, which counts as a failed attempt.
        return class_1299.method_17842(record, timeline,
                (entity) -> timeline.method_30736(entity) ? entity : null);
    }
}
