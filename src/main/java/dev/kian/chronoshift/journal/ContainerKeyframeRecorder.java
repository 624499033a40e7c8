package dev.kian.chronoshift.journal;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.entity.LoadedChunkTracker;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1923;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Haelt die Inhalte von Blockbehaeltern in geladenen Chunks als Inhalts-Standbild im Journal fest.
 *
 * <p>Jeder neu geladene Chunk landet in einer Warteschlange, und {@link #tick} arbeitet sie mit
 * {@value #CATCH_UP_PER_TICK} Chunks je Tick ab. Gelesen wird nur, was bereits geladen ist; fuer die
 * Aufzeichnung wird kein Chunk geladen.
 */
public final class ContainerKeyframeRecorder {

    /** Chunks, die je Server-Tick ausgelesen werden. */
    private static final int CATCH_UP_PER_TICK = 8;

    /** Chunks, deren Inhalt bereits erfasst wurde. */
    private static final LongSet CAPTURED = new LongOpenHashSet();
    /** Noch offene Chunks. */
    private static final LongList PENDING = new LongArrayList();
    /**
     * Keys currently in PENDING; keeps a chunk from being queued twice while it waits. All three
     * sets are guarded by the lock on CAPTURED.
     */
    private static final LongSet QUEUED = new LongOpenHashSet();

    private ContainerKeyframeRecorder() {}

    /** Verdrahtet das Nachladen im Hintergrund; beim Laden wird nur vorgemerkt, nie gelesen. */
    public static void registerAll() {
        ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> {
            if (!ChronoConfig.get().recordContainerContents) {
                return;
            }
            if (JournalManager.journalFor(world) == null) {
                return;
            }
            // Only the packed chunk key is queued; the chunk is read later in tick, never inside
            // the load event.
            enqueue(chunk.method_12004().method_8324());
        });
        ServerTickEvents.END_SERVER_TICK.register(ContainerKeyframeRecorder::tick);
    }

    /**
     * Merkt alle gerade geladenen Chunks zum Nachlesen vor.
     */
    public static void catchUpLoaded(class_3218 world) {
        if (!ChronoConfig.get().recordContainerContents) {
            return;
        }
        // Works on a snapshot of the tracked chunks, so loads during the loop do not change the
        // set being walked.
        LongSet loaded = LoadedChunkTracker.snapshotOf(world);
        for (LongIterator it = loaded.iterator(); it.hasNext(); ) {
            enqueue(it.nextLong());
        }
    }

    private static void enqueue(long chunkKey) {
        synchronized (CAPTURED) {
            // A chunk already captured, or one already waiting, is not queued again; QUEUED.add
            // returns false for a duplicate.
            if (CAPTURED.contains(chunkKey) || !QUEUED.add(chunkKey)) {
                return;
            }
            PENDING.add(chunkKey);
        }
    }

    /**
     * Erfasst JETZT ALLES auf einmal, ohne auf den Hintergrund zu warten.
     */
    public static List<BlockChangeRecord> capture(class_3218 world, long tick) {
        ChronoConfig config = ChronoConfig.get();
        List<BlockChangeRecord> records = new ArrayList<>();
        // Die Merklisten zuerst leeren; was hier erfasst wird, gilt danach als erledigt.
        synchronized (CAPTURED) {
            CAPTURED.clear();
            PENDING.clear();
            QUEUED.clear();
        }
        // The lists are cleared even when recording is off, so switching it off also drops any
        // pending work.
        if (!config.recordContainerContents) {
            return records;
        }
        long started = System.nanoTime();
        LongSet loaded = LoadedChunkTracker.snapshotOf(world);
        int chunks = 0;
        for (LongIterator it = loaded.iterator(); it.hasNext(); ) {
            long key = it.nextLong();
            class_2818 chunk = loadedChunk(world, key);
            if (chunk == null) {
                continue;
            }
            collect(world, chunk, tick, records, config.maxRecordedContainers);
            chunks++;
            synchronized (CAPTURED) {
                CAPTURED.add(key);
            }
            // Stops after the chunk that reached the limit; collect itself stops mid-chunk at the
            // same limit.
            if (records.size() >= config.maxRecordedContainers) {
                break;
            }
        }
        ChronoShift.LOGGER.info("Inhalts-Standbild aufgenommen: {} Block-Inhalt(e) aus {} Chunk(s), in {} ms.",
                records.size(), chunks, (System.nanoTime() - started) / 1_000_000L);
        return records;
    }

    private static void tick(MinecraftServer server) {
        if (!ChronoConfig.get().recordContainerContents) {
            return;
        }
        // Cheap early exit under the lock before looking up the world and journal.
        synchronized (CAPTURED) {
            if (PENDING.isEmpty()) {
                return;
            }
        }
        class_3218 world = server.method_30002();
        ChangeJournal journal = JournalManager.journalFor(world);
        if (journal == null) {
            return;
        }
        List<BlockChangeRecord> records = new ArrayList<>();
        long tick = world.method_8510();
        // The limit applies per tick batch here, since records starts empty on each call; once it
        // is reached, the rest of the queue waits for the next tick.
        int limit = ChronoConfig.get().maxRecordedContainers;
        for (int done = 0; done < CATCH_UP_PER_TICK && records.size() < limit; done++) {
            long key;
            synchronized (CAPTURED) {
                if (PENDING.isEmpty()) {
                    break;
                }
                // Takes from the end of the list, so the most recently queued chunk is read first
                // and removal costs no shifting.
                key = PENDING.removeLong(PENDING.size() - 1);
                QUEUED.remove(key);
                // Marking captured before reading means a chunk whose read fails or that has since
                // unloaded is still not tried again.
                if (!CAPTURED.add(key)) {
                    continue; // zwischenzeitlich schon erfasst
                }
            }
            // Read outside the lock so world access does not block enqueue from the load event.
            class_2818 chunk = loadedChunk(world, key);
            if (chunk != null) {
                collect(world, chunk, tick, records, limit);
            }
        }
        if (!records.isEmpty()) {
            journal.recordContainerKeyframe(records, tick);
        }
    }

    private static void collect(class_3218 world, class_2818 chunk, long tick,
            List<BlockChangeRecord> out, int limit) {
        // Iterates over a copy, so block entities added or removed during serialization cannot
        // disturb the loop.
        for (class_2586 blockEntity : new ArrayList<>(chunk.method_12214().values())) {
            if (out.size() >= limit) {
                ChronoShift.LOGGER.warn("Inhalts-Standbild bei {} Eintraegen abgeschnitten (maxRecordedContainers). "
                        + "Manche Behaelter zeigen in der Vergangenheit ihren heutigen Inhalt.", limit);
                return;
            }
            try {
                class_2487 nbt = blockEntity.method_38244(world.method_30349());
                out.add(BlockChangeRecord.of(tick, blockEntity.method_11016(), blockEntity.method_11010(), nbt));
            } catch (Exception e) {
                ChronoShift.LOGGER.error("Inhalt von {} konnte nicht gesichert werden", blockEntity.method_11016(), e);
            }
        }
    }

    /**
     * Gibt den Chunk NUR zurueck, wenn er ohnehin geladen ist; geladen wird hier nichts.
     */
    private static class_2818 loadedChunk(class_3218 world, long chunkKey) {
        // The final false asks only for an already present chunk; anything that is not a fully
        // loaded chunk yields null.
        class_2791 chunk = world.method_8402(class_1923.method_8325(chunkKey), class_1923.method_8332(chunkKey),
                class_2806.field_12803, false);
        return chunk instanceof class_2818 loaded ? loaded : null;
    }

    /** Leert alle Merklisten. */
    public static void reset() {
        synchronized (CAPTURED) {
            CAPTURED.clear();
            PENDING.clear();
            QUEUED.clear();
        }
    }
}
