package dev.kian.chronoshift.timeline;

import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.journal.BlockChangeRecord;
import dev.kian.chronoshift.journal.ChangeJournal;
import dev.kian.chronoshift.journal.JournalIndex;

import java.io.IOException;
import java.util.List;

/**
 * Rechnet die Vergangenheit eines Zeitpunkts aus dem Journal zurueck. Laeuft auf einem
 * Worker-Thread und fasst die Welt nicht an.
 */
public final class PastSnapshotBuilder {

    /** How long to wait for the journal's writer before giving up. */
    private static final long WRITE_TIMEOUT_MILLIS = 120_000L;

    private PastSnapshotBuilder() {
    }

    /**
     * Builds the past of {@code snapshot}: the oldest record of every position changed since then,
     * plus the snapshot's entity keyframe.
     *
     * @param worldTick the present world time, kept as the past's computedAt
     */
    public static PastSnapshot build(ChangeJournal journal, JournalIndex.SnapshotInfo snapshot, long worldTick)
            throws PastUnavailableException {
        // Recent changes still sit in the buffer; they are handed to the writer and waited for, so
        // they count too.
        journal.flush(worldTick);
        // Waits at most two minutes for the writer.
        if (!journal.awaitPendingWrites(WRITE_TIMEOUT_MILLIS)) {
            throw new IllegalStateException("Die Aufzeichnung wurde nicht rechtzeitig fertig geschrieben.");
        }
        // maxUndoEntries is read once per build.
        int limit = ChronoConfig.get().maxUndoEntries;
        PastSnapshot.Builder builder = new PastSnapshot.Builder();
        // Oldest first, so the first record of a position is the state at the snapshot.
        for (int segment : journal.segmentsFrom(snapshot.segmentIndex)) {
            List<BlockChangeRecord> records;
            try {
                records = journal.readSegment(segment);
            } catch (IOException e) {
                // The journal is told about the unreadable segment before the exception leaves.
                journal.invalidateSnapshotsThrough(segment);
                throw new PastUnavailableException(PastUnavailableException.Reason.DAMAGED,
                        "Teilstueck " + segment + " ist unlesbar: " + e.getMessage());
            }
            for (BlockChangeRecord record : records) {
                builder.add(record);
            }
            // Checked after each whole segment, so one segment may push the count past the limit
            // before the throw. With a limit of 1,000, a count of exactly 1,000 passes and 1,050
            // throws.
            if (builder.size() > limit) {
                throw new PastUnavailableException(PastUnavailableException.Reason.TOO_LARGE,
                        "Mehr als " + limit + " veraenderte Bloecke seit Zeitpunkt " + snapshot.id
                                + " (maxUndoEntries).");
            }
        }
        // The present world time becomes computedAt. The entity keyframe is read only once the
        // block records fit the limit.
        return builder.build(snapshot.id, snapshot.worldTick, worldTick, snapshot.timeOfDay,
                journal.readEntityKeyframe(snapshot.id));
    }
}
