package dev.kian.chronoshift.timeline;

import dev.kian.chronoshift.entity.EntityKeyframe;
import dev.kian.chronoshift.journal.BlockChangeRecord;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2338;

/**
 * Die Vergangenheit eines Zeitpunkts: fuer jede seither veraenderte Position der Zustand von
 * damals, nach Chunks geordnet, plus das Entity-Standbild. Nach dem Bauen nur noch lesbar.
 */
public final class PastSnapshot {

    private final int snapshotId;
    private final long worldTick;
    private final long computedAt;
    private final long timeOfDay;
    private final EntityKeyframe entities;
    /** One record per position, in the order they were added. */
    private final List<BlockChangeRecord> records;
    /**
     * Packed chunk position to that chunk's records, in the same order as records.
     */
    private final Long2ObjectMap<List<BlockChangeRecord>> byChunk;

    private PastSnapshot(int snapshotId, long worldTick, long computedAt, long timeOfDay, EntityKeyframe entities,
                         List<BlockChangeRecord> records, Long2ObjectMap<List<BlockChangeRecord>> byChunk) {
        this.snapshotId = snapshotId;
        this.worldTick = worldTick;
        this.computedAt = computedAt;
        this.timeOfDay = timeOfDay;
        this.entities = entities;
        this.records = records;
        this.byChunk = byChunk;
    }

    public int snapshotId() {
        return snapshotId;
    }

    /** World time when the snapshot was taken. */
    public long worldTick() {
        return worldTick;
    }

    /** World time when this past was computed; a later one replaces an earlier one. */
    public long computedAt() {
        return computedAt;
    }

    public long timeOfDay() {
        return timeOfDay;
    }

    /** How many positions differ from the present. */
    public int entryCount() {
        return records.size();
    }

    public int changedChunkCount() {
        return byChunk.size();
    }

    public EntityKeyframe entities() {
        return entities;
    }

    /** Every record, one per position. */
    public List<BlockChangeRecord> allRecords() {
        // A read-only view; records is already an immutable copy made in build.
        return Collections.unmodifiableList(records);
    }

    /** The records that fall into {@code chunk}; empty when nothing there changed. */
    public List<BlockChangeRecord> recordsIn(class_1923 chunk) {
        // The key is the packed chunk position, matching the key build computes from each record's
        // x and z.
        List<BlockChangeRecord> found = byChunk.get(chunk.method_8324());
        return found == null ? List.of() : found;
    }

    /** Gathers records oldest first. */
    public static final class Builder {
        /**
         * Tracks packed positions already taken, so each position keeps only its oldest record.
         */
        private final LongSet positions = new LongOpenHashSet();
        private final List<BlockChangeRecord> records = new ArrayList<>();

        /**
         * The first record for a position wins: it is the oldest, so it holds the state before
         * every later change.
         */
        public void add(BlockChangeRecord record) {
            // LongSet.add returns false for a position already seen. If P changes in segments 3
            // and 5, only the record from 3 stays.
            if (positions.add(record.packedPos())) {
                records.add(record);
            }
        }

        /** Distinct positions so far. */
        public int size() {
            // Counts distinct positions, not every record passed to add.
            return records.size();
        }

        public PastSnapshot build(int snapshotId, long worldTick, long computedAt, long timeOfDay,
                                  EntityKeyframe entities) {
            Long2ObjectMap<List<BlockChangeRecord>> byChunk = new Long2ObjectOpenHashMap<>();
            for (BlockChangeRecord record : records) {
                class_2338 pos = record.pos();
                // >> 4 floors negative coordinates, so x = -1 lies in chunk -1, as recordsIn
                // expects.
                long chunk = class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4);
                byChunk.computeIfAbsent(chunk, key -> new ArrayList<>()).add(record);
            }
            return new PastSnapshot(snapshotId, worldTick, computedAt, timeOfDay, entities,
                    List.copyOf(records), byChunk);
        }
    }
}
