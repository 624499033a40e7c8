package dev.kian.chronoshift.entity;

import dev.kian.chronoshift.config.ChronoConfig;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

/**
 * Tracks which chunks are loaded, per dimension, so a keyframe can record not
 * only which entities existed but which parts of the world were loaded at
 * all.
 */
public final class LoadedChunkTracker {

    /**
     * Guarded by synchronizing on this map; every access below does so.
     */
    private static final Map<class_5321<class_1937>, LongSet> LOADED = new HashMap<>();

    private LoadedChunkTracker() {
    }

    /** Registers the chunk load and unload listeners. */
    public static void registerAll() {
        ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> {
            if (isTracked(world)) {
                // Loads are recorded only while isTracked holds, so a chunk that loaded while the
                // journal was off is absent until it loads again.
                onChunkLoad(world, chunk.method_12004());
            }
        });
        ServerChunkEvents.CHUNK_UNLOAD.register((world, chunk) -> {
            if (isTracked(world)) {
                // Unloads are likewise applied only while tracking is on.
                onChunkUnload(world, chunk.method_12004());
            }
        });
    }

    private static boolean isTracked(class_3218 world) {
        // Only the overworld is tracked, and only while the journal is enabled.
        return ChronoConfig.get().journalEnabled && world.method_27983().equals(class_1937.field_25179);
    }

    public static void onChunkLoad(class_3218 world, class_1923 pos) {
        synchronized (LOADED) {
            LOADED.computeIfAbsent(world.method_27983(), key -> new LongOpenHashSet())
                    .add(pos.method_8324());
        }
    }

    public static void onChunkUnload(class_3218 world, class_1923 pos) {
        synchronized (LOADED) {
            LongSet chunks = LOADED.get(world.method_27983());
            if (chunks != null) {
                chunks.remove(pos.method_8324());
            }
        }
    }

    /** A copy, so the caller cannot race the event thread. */
    public static LongSet snapshotOf(class_3218 world) {
        synchronized (LOADED) {
            LongSet chunks = LOADED.get(world.method_27983());
            // A fresh set in both cases, so the caller may change it freely.
            return chunks == null ? new LongOpenHashSet() : new LongOpenHashSet(chunks);
        }
    }

    /** Forgets every tracked chunk. */
    public static void reset() {
        synchronized (LOADED) {
            // Clears every dimension; the sets fill again only as chunks load afterwards.
            LOADED.clear();
        }
    }
}
