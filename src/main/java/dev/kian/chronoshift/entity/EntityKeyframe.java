package dev.kian.chronoshift.entity;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2487;

/**
 * A picture of the entities in the overworld when a snapshot was taken,
 * grouped by the chunk they stood in, so that looking up one chunk is a map
 * lookup.
 *
 * <p>The set of covered chunks is recorded separately from the entities: a
 * chunk that was loaded but empty is still covered, unlike a chunk that was
 * not loaded at all.
 */
public final class EntityKeyframe {

    /** A keyframe that covers nothing. */
    public static final EntityKeyframe EMPTY =
            new EntityKeyframe(Long2ObjectMaps.emptyMap(), LongSets.EMPTY_SET, 0);

    /**
     * A chunk without entities has no entry here; forChunk turns the missing entry into an empty
     * list.
     */
    private final Long2ObjectMap<List<class_2487>> byChunk;
    /** Every chunk that was loaded when the picture was taken, empty ones included. */
    private final LongSet coveredChunks;
    private final int entityCount;

    /**
     * The collections are kept as given, not copied.
     */
    private EntityKeyframe(Long2ObjectMap<List<class_2487>> byChunk, LongSet coveredChunks, int entityCount) {
        this.byChunk = byChunk;
        this.coveredChunks = coveredChunks;
        this.entityCount = entityCount;
    }

    /** Whether {@code pos} was loaded when the picture was taken. */
    public boolean covers(class_1923 pos) {
        return coveredChunks.contains(pos.method_8324());
    }

    /** The entities that stood in {@code pos}; empty for an empty chunk. */
    public List<class_2487> forChunk(class_1923 pos) {
        List<class_2487> entities = byChunk.get(pos.method_8324());
        return entities == null ? List.of() : entities;
    }

    public int entityCount() {
        return entityCount;
    }

    public int coveredChunkCount() {
        return coveredChunks.size();
    }

    public boolean isEmpty() {
        // Emptiness depends on coverage, not entities: a keyframe of loaded but empty chunks is
        // not empty.
        return coveredChunks.isEmpty();
    }

    /** Exposed for storage. */
    LongSet coveredChunks() {
        return coveredChunks;
    }

    /** Mutable counterpart used while a keyframe is being gathered or read. */
    public static final class Builder {
        private final Long2ObjectMap<List<class_2487>> byChunk = new Long2ObjectOpenHashMap<>();
        private final LongSet coveredChunks = new LongOpenHashSet();
        private int entityCount;

        /** Marks a chunk as covered without adding anything to it. */
        public void cover(long chunkKey) {
            coveredChunks.add(chunkKey);
        }

        /** Records one entity and the chunk it stands in; the chunk is covered too. */
        public void add(long chunkKey, class_2487 entity) {
            coveredChunks.add(chunkKey);
            // A chunk's entities keep the order in which they were added.
            byChunk.computeIfAbsent(chunkKey, key -> new ArrayList<>()).add(entity);
            // Counts every call, so adding the same entity twice counts it twice.
            entityCount++;
        }

        public int entityCount() {
            return entityCount;
        }

        public EntityKeyframe build() {
            // The built keyframe shares this builder's map and set; further add or cover calls
            // would show up in it.
            return new EntityKeyframe(byChunk, coveredChunks, entityCount);
        }
    }
}
