/*
 * Saves and restores the recorded past of a timeline under the world's chronoshift directory.
 * Block changes go into one journal segment, past.bin, and entity keyframes sit beside it keyed by
 * the snapshot id. load rebuilds a PastSnapshot from those two parts plus the timing fields stored
 * in the registry entry. Both directions catch I/O and runtime failures, log them and report
 * failure as false or null instead of throwing.
 */
package dev.kian.chronoshift.timeline;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.entity.EntityKeyframe;
import dev.kian.chronoshift.entity.EntityKeyframeStorage;
import dev.kian.chronoshift.journal.BlockChangeRecord;
import dev.kian.chronoshift.journal.JournalStorage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2248;
import net.minecraft.class_7871;

/**
 * Die gesicherte Vergangenheit einer Zeitlinie: der Bau als Block-Eintrags-Liste (ein
 * Journal-Segment unter {@code BLOCKS_FILE}) plus die Entity-Keyframes.
 */
public final class TimelinePastStorage {

    /**
     * save and load both resolve paths under this directory, so renaming it makes previously saved
     * pasts unfindable.
     */
    private static final String DIRECTORY = "chronoshift";
    private static final String BLOCKS_FILE = "past.bin";

    private TimelinePastStorage() {
    }

    /** {@code <world>/chronoshift/}. */
    public static Path directoryOf(Path worldDirectory) {
        return worldDirectory.resolve(DIRECTORY);
    }

    /** Sichert eine Vergangenheit auf die Platte; ein fehlgeschlagener Schreibvorgang liefert {@code false}. */
    public static boolean save(Path worldDirectory, PastSnapshot past) {
        Path directory = directoryOf(worldDirectory);
        try {
            // The same list is written and then counted for the log line, so the logged count
            // matches what went to disk.
            List<BlockChangeRecord> records = past.allRecords();
            JournalStorage.writeSegment(directory.resolve(BLOCKS_FILE), records);
            EntityKeyframeStorage.write(directory, past.snapshotId(), past.entities());
            ChronoShift.LOGGER.info("Vergangenheit der Zeitlinie gesichert: {} Block-Eintraege, {} Entity(s) in {}",
                    records.size(), past.entities().entityCount(), directory);
            return true;
        } catch (IOException | RuntimeException e) {
            ChronoShift.LOGGER.error("Die Vergangenheit konnte nicht in {} gesichert werden -- die Reise laeuft normal weiter, ueberlebt aber keinen Neustart.", directory, e);
            return false;
        }
    }

    /**
     * Baut die Vergangenheit einer persistierten Zeitlinie von der Platte wieder auf; keine
     * gesicherte Datei (oder eine unlesbare) liefert {@code null}.
     */
    public static PastSnapshot load(Path worldDirectory, TimelineRegistry.Entry entry, class_7871<class_2248> blocks) {
        Path directory = directoryOf(worldDirectory);
        Path blocksFile = directory.resolve(BLOCKS_FILE);
        // Only the block file is checked here; the entity keyframes are looked up by the entry's
        // snapshotId, so both must come from the same save.
        if (!Files.exists(blocksFile)) {
            ChronoShift.LOGGER.warn("Zeitlinie {} hat keine gesicherte Vergangenheit ({} fehlt).", entry.name(), blocksFile);
            return null;
        }
        try {
            List<BlockChangeRecord> records = JournalStorage.readSegment(blocksFile, blocks);
            EntityKeyframe entities = EntityKeyframeStorage.read(directory, entry.snapshotId());
            // The file holds only block records and entities; snapshot id, world tick, computedAt
            // and time of day come from the registry entry.
            PastSnapshot.Builder builder = new PastSnapshot.Builder();
            for (BlockChangeRecord record : records) {
                builder.add(record);
            }
            return builder.build(entry.snapshotId(), entry.worldTick(), entry.computedAt(), entry.timeOfDay(), entities);
        } catch (IOException | RuntimeException e) {
            ChronoShift.LOGGER.error("Die gesicherte Vergangenheit der Zeitlinie {} ist unlesbar.", entry.name(), e);
            return null;
        }
    }
}
