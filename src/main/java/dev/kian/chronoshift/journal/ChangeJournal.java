package dev.kian.chronoshift.journal;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.entity.DyingPet;
import dev.kian.chronoshift.entity.EntityKeyframe;
import dev.kian.chronoshift.entity.EntityKeyframeRecorder;
import dev.kian.chronoshift.entity.EntityKeyframeStorage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.class_7871;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

/**
 * Records block changes, sets snapshots, persists journal segments and entity keyframes, prunes old
 * history and reloads from disk.
 * <p>
 * Time is implied by entry order: the journal entries belonging to a snapshot begin at its
 * {@code segmentIndex}.
 */
public final class ChangeJournal {
	/** Minecraft runs 20 ticks per second, so 1200 ticks are one minute. */
	public static final long TICKS_PER_MINUTE = 1200L;

	/** Flush at the latest every five minutes, even before the buffer is full. */
	private static final long FLUSH_INTERVAL_TICKS = 5L * TICKS_PER_MINUTE;

	/**
	 * How many segments may wait for the writer at most. If the disk falls further behind,
	 * records are dropped ({@link ChangeJournal#record}).
	 */
	private static final int MAX_PENDING_SEGMENTS = 4;

	private final Path directory;
	/** Resolves the block registry while decoding segments. */
	private final class_7225.class_7874 registries;
	private final ExecutorService writer;

	private final AtomicInteger pendingSegments = new AtomicInteger();
	private List<BlockChangeRecord> buffer = new ArrayList<>();
	private JournalIndex index = new JournalIndex();
	/** The world is only needed to take snapshots; recording works without one. */
	@Nullable
	private class_3218 world;

	// Bookkeeping and diagnostics.
	private long totalRecorded;
	private long droppedRecords;
	private long prunedRecords;
	private long lastFlushTick;
	private boolean closed;
	/** Whether the current overload was reported in the log (see {@link #record}). */
	private boolean overloaded;
	/** Changes lost in the current overload; the run length appears in the recovery message. */
	private long droppedInEpisode;
	private int consecutiveWriteFailures;

	public ChangeJournal(Path directory, class_7225.class_7874 registries, String threadName) {
		this.directory = directory;
		this.registries = registries;
		this.writer = Executors.newSingleThreadExecutor(task -> {
			Thread thread = new Thread(task, "ChronoShift-Journal-" + threadName);
			thread.setDaemon(true);
			return thread;
		});
	}

	public Path directory() {
		return directory;
	}

	public synchronized void attachWorld(@Nullable class_3218 world) {
		this.world = world;
	}

	/** Records one block change. Does no file I/O itself. */
	public synchronized void record(long tick, class_2338 pos, class_2680 previousState, @Nullable class_2487 previousBlockEntity) {
		if (closed) {
			return;
		}
		// Drop instead of filling up memory. The block then simply keeps its present-day state.
		if (pendingSegments.get() >= MAX_PENDING_SEGMENTS) {
			droppedRecords++;
			droppedInEpisode++;
			if (!overloaded) {
				overloaded = true;
				ChronoShift.LOGGER.warn("Die Aufzeichnung kommt der Festplatte nicht mehr hinterher: {} Teilstueck(e) warten aufs "
						+ "Schreiben, Aenderungen werden ab jetzt verworfen. Die Vergangenheit wird an diesen Stellen ungenau "
						+ "-- dort steht dann der heutige Block. Abhilfe: schnellere Platte, oder maxBufferedChanges verkleinern.",
						pendingSegments.get());
			}
			return;
		}
		if (overloaded) {
			overloaded = false;
			ChronoShift.LOGGER.warn("Die Aufzeichnung hat wieder aufgeholt. In dieser Ueberlastung wurden {} Aenderung(en) verworfen.",
					droppedInEpisode);
			droppedInEpisode = 0;
		}
		buffer.add(BlockChangeRecord.of(tick, pos, previousState, previousBlockEntity));
		totalRecorded++;

		// The configured buffer limit is raised to at least 1000, so a tiny or zero setting cannot
		// cause a flush per change.
		if (buffer.size() >= Math.max(1000, ChronoConfig.get().maxBufferedChanges)) {
			flush(tick);
		}
	}

	/** Appends container keyframe records to the journal. */
	public synchronized void recordContainerKeyframe(List<BlockChangeRecord> records, long tick) {
		if (closed) {
			return;
		}
		appendLocked(records, tick);
	}

	/**
	 * Adds a batch to the write buffer and triggers flushes as needed. Shares the
	 * backpressure logic with {@link #record}.
	 */
	private void appendLocked(List<BlockChangeRecord> records, long tick) {
		int maxBufferedChanges = Math.max(1000, ChronoConfig.get().maxBufferedChanges);
		for (BlockChangeRecord record : records) {
			// Same backpressure as record(), but without the overload messages; dropped container
			// records only raise the counter.
			if (pendingSegments.get() >= MAX_PENDING_SEGMENTS) {
				droppedRecords++;
				continue;
			}
			buffer.add(record);
			totalRecorded++;
			if (buffer.size() >= maxBufferedChanges) {
				flush(tick);
			}
		}
	}

	/** Server-tick maintenance (snapshot, flush). Cheap when nothing needs to be done. */
	public void tick(long tickTime, long dayTime) {
		boolean shouldFlush = false;
		boolean takeSnapshot;

		// The decision is made under the lock, but markSnapshot runs outside it because it
		// captures entities and containers, which must not hold the journal lock.
		synchronized (this) {
			if (closed) {
				return;
			}

			long snapshotInterval = ChronoConfig.get().snapshotIntervalMinutes * TICKS_PER_MINUTE;
			long lastInterval = lastIntervalTick();
			// With no interval snapshot yet (-1), a snapshot is taken on the first tick. Example:
			// 10 minutes gives 12000 ticks between snapshots.
			takeSnapshot = lastInterval < 0 || tickTime - lastInterval >= snapshotInterval;

			if (!takeSnapshot) {
				shouldFlush = !buffer.isEmpty() && tickTime - lastFlushTick >= FLUSH_INTERVAL_TICKS;
			}
		}

		if (takeSnapshot) {
			markSnapshot(tickTime, dayTime);
		} else if (shouldFlush) {
			synchronized (this) {
				flush(tickTime);
				saveIndex();
			}
		}
	}

	/** Sets an interval snapshot at the current position and schedules writing to disk. Returns the entry. */
	public JournalIndex.SnapshotInfo markSnapshot(long tickTime, long dayTime) {
		return markSnapshot(tickTime, dayTime, SnapshotKind.INTERVAL, "", "", null);
	}

	/**
	 * Sets a snapshot and, if a pet is passed, includes the dying entity in the entity keyframe.
	 * <p>
	 * Entities and container contents are captured synchronously; only the file I/O runs on the
	 * writer thread.
	 */
	public JournalIndex.SnapshotInfo markSnapshot(long tickTime, long dayTime, SnapshotKind kind,
			String label, String petTypeKey, @Nullable DyingPet pet) {
		final class_3218 world;
		// Only the world reference is read under the lock; capturing happens outside so writers
		// and callers are not blocked meanwhile.
		synchronized (this) {
			if (closed) {
				throw new IllegalStateException("Journal " + directory + " ist bereits geschlossen.");
			}
			world = this.world;
		}
		// Without an attached world, no entities can be captured.
		EntityKeyframe keyframe = world == null ? EntityKeyframe.EMPTY : EntityKeyframeRecorder.capture(world, pet);
		// Container contents are captured like the entities and become part of the journal.
		List<BlockChangeRecord> containers = world == null
				? List.of() : ContainerKeyframeRecorder.capture(world, tickTime);

		synchronized (this) {
			// Flush first so the snapshot starts at a fresh segment boundary.
			flush(tickTime);

			JournalIndex.SnapshotInfo snapshot = new JournalIndex.SnapshotInfo(
					index.nextSnapshotId++,
					tickTime,
					dayTime,
					System.currentTimeMillis(),
					index.nextSegmentIndex);
			snapshot.entityCount = keyframe.entityCount();
			snapshot.kind = kind;
			snapshot.label = label;
			snapshot.entityTypeKey = petTypeKey;
			index.snapshots.add(snapshot);
			// Container contents are appended after the segment boundary, so they belong to this snapshot.
			appendLocked(containers, tickTime);

			// Pruning runs after the new snapshot is added, so it counts toward the limits and at
			// least one snapshot always survives the age and size rules.
			List<Integer> prunedSegments = pruneLocked(tickTime);

			if (!keyframe.isEmpty()) {
				writer.execute(() -> writeKeyframeTask(snapshot, keyframe));
			}
			saveIndex();
			ChronoShift.LOGGER.info("Zeitpunkt {} gesetzt ({}, Tick {}). Teilstuecke: {}, Entities im Standbild: {}, "
					+ "Block-Inhalte: {}, auf Platte: {} KB{}",
					snapshot.id,
					kind == SnapshotKind.DEATH ? "Todeszeitpunkt: " + label : "regulaer",
					tickTime, index.segments.size(), keyframe.entityCount(), containers.size(),
					index.totalBytes() / 1024L,
					prunedSegments.isEmpty() ? "" : ", " + prunedSegments.size() + " veraltete Teilstueck(e) entfernt");
			return snapshot;
		}
	}

	/** Writes the keyframe in the background, just like the journal segments. */
	private void writeKeyframeTask(JournalIndex.SnapshotInfo snapshot, EntityKeyframe keyframe) {
		try {
			long bytes = EntityKeyframeStorage.write(directory, snapshot.id, keyframe);
			// entityBytes and entity counts are shared with the server thread, so the writer updates
			// them only under the journal lock.
			synchronized (this) {
				snapshot.entityBytes = bytes;
			}
		} catch (Exception exception) {
			// A missing entity keyframe only leaves this snapshot without entities.
			ChronoShift.LOGGER.error("Entity-Standbild zu Zeitpunkt {} konnte nicht geschrieben werden "
					+ "-- die Vergangenheit dieses Zeitpunkts bleibt ohne Tiere.",
					snapshot.id, exception);
			synchronized (this) {
				snapshot.entityCount = 0;
			}
		}
	}

	/**
	 * Hands the buffer to the writer thread as a whole and starts a fresh list, so the writer
	 * never sees a list that is still being appended to. Always advances lastFlushTick, even when
	 * empty, so the five-minute timer restarts.
	 */
	public synchronized void flush(long tickTime) {
		lastFlushTick = tickTime;
		if (buffer.isEmpty()) {
			return;
		}

		List<BlockChangeRecord> records = buffer;
		buffer = new ArrayList<>();
		// Segment numbers come from a counter that only grows, so numbers are never reused, even
		// after a failed write removes its entry.
		int segmentIndex = index.nextSegmentIndex++;
		// First and last tick are taken from the first and last record; this assumes records were
		// appended in tick order. byteSize starts at 0 until the writer reports the real size.
		JournalIndex.SegmentInfo info = new JournalIndex.SegmentInfo(
				segmentIndex,
				records.get(0).tick(),
				records.get(records.size() - 1).tick(),
				records.size(),
				0);
		index.segments.add(info);

		// Counted before the task is queued, so record() sees the backlog at once; the writer's
		// finally block lowers it again whether the write succeeded or not.
		pendingSegments.incrementAndGet();
		writer.execute(() -> writeSegmentTask(info, records));
	}

	private void writeSegmentTask(JournalIndex.SegmentInfo info, List<BlockChangeRecord> records) {
		try {
			Path file = JournalStorage.segmentFile(directory, info.index);
			long bytes = JournalStorage.writeSegment(file, records);
			synchronized (this) {
				info.byteSize = bytes;
				if (consecutiveWriteFailures > 0) {
					ChronoShift.LOGGER.warn("Die Aufzeichnung laesst sich wieder schreiben (nach {} Fehlschlag/Fehlschlaegen).",
							consecutiveWriteFailures);
					consecutiveWriteFailures = 0;
				}
			}
		} catch (Exception exception) {
			synchronized (this) {
				// A failed segment leaves the index, so readers never ask for a file that was not
				// written; its records count as dropped.
				index.segments.remove(info);
				droppedRecords += records.size();
				consecutiveWriteFailures++;
				// Only the first failure in a row logs the full stack trace, which keeps a full
				// disk from flooding the log.
				if (consecutiveWriteFailures == 1) {
					ChronoShift.LOGGER.error("Teilstueck {} konnte nicht geschrieben werden -- {} Aenderung(en) gehen "
							+ "verloren. Ist die Festplatte voll oder der Weltordner schreibgeschuetzt?",
							info.index, records.size(), exception);
				} else {
					// Repeated failures are logged briefly, without the stack trace.
					ChronoShift.LOGGER.error("Teilstueck {} konnte nicht geschrieben werden ({}. Fehlschlag in Folge, {} "
							+ "Aenderung(en) verloren): {}",
							info.index, consecutiveWriteFailures, records.size(), exception.toString());
				}
			}
		} finally {
			pendingSegments.decrementAndGet();
		}
	}

	private void saveIndex() {
		writer.execute(() -> {
			// The index is copied under the lock at the time the task runs, so the file reflects
			// the newest state and not a partial mutation.
			final JournalIndex copy;
			synchronized (this) {
				copy = index.copy();
			}
			JournalStorage.writeIndex(directory, copy);
		});
	}

	/**
	 * Cleans up history according to the current limits. Returns the deleted segment
	 * numbers (for logging).
	 */
	private List<Integer> pruneLocked(long currentTickTime) {
		ChronoConfig config = ChronoConfig.get();
		List<JournalIndex.SnapshotInfo> snapshots = index.snapshots;
		List<Integer> removedSnapshots = new ArrayList<>();

		// 1. Age limit: snapshots older than maxTravelDistanceMinutes are dropped, keeping at least one.
		long maxAge = config.maxTravelDistanceMinutes * TICKS_PER_MINUTE;
		// Snapshots are ordered oldest first; the check keeps at least one. Example: 60 minutes
		// gives a maximum age of 72000 ticks.
		while (snapshots.size() > 1 && currentTickTime - snapshots.get(0).worldTick > maxAge) {
			removedSnapshots.add(snapshots.remove(0).id);
		}
		// 2. Interval snapshots: count limit.
		while (countOf(snapshots, SnapshotKind.INTERVAL) > config.maxSnapshots) {
			removedSnapshots.add(removeOldestOf(snapshots, SnapshotKind.INTERVAL));
		}
		// 3. Death snapshots: separate count limit, so that they do not displace
		//    periodic snapshots.
		while (countOf(snapshots, SnapshotKind.DEATH) > config.maxDeathSnapshots) {
			removedSnapshots.add(removeOldestOf(snapshots, SnapshotKind.DEATH));
		}
		// 4. Size limit.
		while (snapshots.size() > 1 && bytesFrom(snapshots.get(0).segmentIndex) > config.maxJournalBytes) {
			removedSnapshots.add(snapshots.remove(0).id);
		}

		if (!removedSnapshots.isEmpty()) {
			// Keyframes of deleted snapshots are no longer reachable and would continue to take up space.
			writer.execute(() -> removedSnapshots.forEach(id -> EntityKeyframeStorage.delete(directory, id)));
		}

		// Segments before the oldest remaining snapshot are no longer needed by any snapshot; with
		// no snapshots all segments go.
		int retainFromSegment = snapshots.isEmpty() ? index.nextSegmentIndex : snapshots.get(0).segmentIndex;
		List<Integer> removedSegments = new ArrayList<>();

		Iterator<JournalIndex.SegmentInfo> iterator = index.segments.iterator();
		while (iterator.hasNext()) {
			JournalIndex.SegmentInfo segment = iterator.next();
			if (segment.index < retainFromSegment) {
				removedSegments.add(segment.index);
				prunedRecords += segment.recordCount;
				iterator.remove();
			}
		}
		if (!removedSegments.isEmpty()) {
			writer.execute(() -> removedSegments.forEach(number -> JournalStorage.deleteSegment(directory, number)));
		}
		return removedSegments;
	}

	private static int countOf(List<JournalIndex.SnapshotInfo> snapshots, SnapshotKind kind) {
		int amount = 0;
		for (JournalIndex.SnapshotInfo snapshot : snapshots) {
			if (snapshot.kind == kind) {
				amount++;
			}
		}
		return amount;
	}

	/** Removes the oldest point in time of this type and reports its id; {@code snapshots} must have one. */
	private static int removeOldestOf(List<JournalIndex.SnapshotInfo> snapshots, SnapshotKind kind) {
		for (int i = 0; i < snapshots.size(); i++) {
			if (snapshots.get(i).kind == kind) {
				return snapshots.remove(i).id;
			}
		}
		throw new IllegalStateException("Kein Zeitpunkt der Art " + kind + " vorhanden.");
	}

	/** The {@code worldTick} of the most recent interval snapshot, or {@code -1} if none. */
	private long lastIntervalTick() {
		List<JournalIndex.SnapshotInfo> snapshots = index.snapshots;
		for (int i = snapshots.size() - 1; i >= 0; i--) {
			if (snapshots.get(i).kind == SnapshotKind.INTERVAL) {
				return snapshots.get(i).worldTick;
			}
		}
		return -1;
	}

	private long bytesFrom(int firstSegmentIndex) {
		long bytes = 0;
		for (JournalIndex.SegmentInfo segment : index.segments) {
			if (segment.index >= firstSegmentIndex) {
				bytes += segment.byteSize;
			}
		}
		for (JournalIndex.SnapshotInfo snapshot : index.snapshots) {
			if (snapshot.segmentIndex >= firstSegmentIndex) {
				bytes += snapshot.entityBytes;
			}
		}
		return bytes;
	}

	/**
	 * Reloads the index from disk and reconciles it with the files present: missing segments leave
	 * the index, orphaned segment and keyframe files are deleted, and snapshots without reachable
	 * history are dropped.
	 */
	public synchronized void load() {
		// Replaces the in-memory index entirely; anything buffered or queued before is not merged
		// in.
		index = JournalStorage.readIndex(directory);

		// Index and files can diverge after a crash; cross-check both sides.
		TreeSet<Integer> onDisk = JournalStorage.listSegmentIndices(directory);
		ArrayList<Integer> referenced = new ArrayList<>();
		int missing = 0;
		Iterator<JournalIndex.SegmentInfo> iterator = index.segments.iterator();
		while (iterator.hasNext()) {
			JournalIndex.SegmentInfo segment = iterator.next();
			if (onDisk.contains(segment.index)) {
				referenced.add(segment.index);
			} else {
				iterator.remove();
				missing++;
			}
		}

		// Delete segment files the index does not know, so they cannot be mistaken for
		// part of the history on a later load.
		int orphaned = 0;
		for (int number : onDisk) {
			// A linear search in a list; fine for the usual small number of segments.
			if (!referenced.contains(number)) {
				JournalStorage.deleteSegment(directory, number);
				orphaned++;
			}
		}

		// Snapshots whose history starts before the first available segment can no longer be reached.
		int firstReachableSegment = index.segments.isEmpty() ? index.nextSegmentIndex : index.segments.get(0).index;
		int unreachable = 0;
		Iterator<JournalIndex.SnapshotInfo> snapshotIterator = index.snapshots.iterator();
		while (snapshotIterator.hasNext()) {
			if (snapshotIterator.next().segmentIndex < firstReachableSegment) {
				snapshotIterator.remove();
				unreachable++;
			}
		}
		// Keyframe files of snapshots no longer in the index would only take up space.
		int orphanedKeyframes = deleteOrphanedKeyframes();

		if (missing > 0 || orphaned > 0 || unreachable > 0 || orphanedKeyframes > 0) {
			ChronoShift.LOGGER.warn("Journal in {} bereinigt: {} fehlende Datei(en), {} verwaiste Datei(en), "
					+ "{} nicht mehr erreichbare(r) Zeitpunkt(e), {} verwaiste(s) Entity-Standbild(er).",
					directory, missing, orphaned, unreachable, orphanedKeyframes);
			saveIndex();
		}
		ChronoShift.LOGGER.info("Journal geladen aus {}: {} Zeitpunkt(e), {} Teilstueck(e), {} Entity(s) im Standbild, {} KB.",
				directory, index.snapshots.size(), index.segments.size(), index.totalEntitiesOnDisk(), index.totalBytes() / 1024);
	}

	/** Deletes entity keyframe files of snapshots that are no longer included in the index. */
	private int deleteOrphanedKeyframes() {
		if (!Files.isDirectory(directory)) {
			return 0;
		}
		Set<Integer> known = new HashSet<>();
		for (JournalIndex.SnapshotInfo snapshot : index.snapshots) {
			known.add(snapshot.id);
		}
		List<Integer> orphans = new ArrayList<>();
		try (Stream<Path> stream = Files.list(directory)) {
			stream.forEach(file -> {
				int id = EntityKeyframeStorage.snapshotIdOf(file.getFileName().toString());
				// A negative id means the file is not an entity keyframe and is left alone.
				if (id >= 0 && !known.contains(id)) {
					orphans.add(id);
				}
			});
		} catch (IOException exception) {
			ChronoShift.LOGGER.warn("Journalordner {} konnte fuer die Standbild-Pruefung nicht gelesen werden",
					directory, exception);
			return 0;
		}
		orphans.forEach(id -> EntityKeyframeStorage.delete(directory, id));
		return orphans.size();
	}

	/** Synchronously reads and decodes a segment. */
	public List<BlockChangeRecord> readSegment(int segmentIndex) throws IOException {
		class_7871<class_2248> blockLookup = registries.method_46762(class_7924.field_41254);
		Path file = JournalStorage.segmentFile(directory, segmentIndex);
		return JournalStorage.readSegment(file, blockLookup);
	}

	/** Reads the entity keyframe stored for the snapshot. */
	public EntityKeyframe readEntityKeyframe(int snapshotId) {
		return EntityKeyframeStorage.read(directory, snapshotId);
	}

	/**
	 * Drops every snapshot whose history starts at or before an unreadable segment, together with
	 * its entity keyframe. Returns how many were removed.
	 */
	public synchronized int invalidateSnapshotsThrough(int brokenSegmentIndex) {
		List<Integer> removed = new ArrayList<>();
		Iterator<JournalIndex.SnapshotInfo> iterator = index.snapshots.iterator();
		while (iterator.hasNext()) {
			JournalIndex.SnapshotInfo snapshot = iterator.next();
			// A snapshot at or before the broken segment replays through it, so none of these can
			// be restored; later snapshots start after it and stay valid.
			if (snapshot.segmentIndex <= brokenSegmentIndex) {
				removed.add(snapshot.id);
				iterator.remove();
			}
		}
		if (removed.isEmpty()) {
			return 0;
		}
		writer.execute(() -> removed.forEach(id -> EntityKeyframeStorage.delete(directory, id)));
		saveIndex();
		ChronoShift.LOGGER.error("Teilstueck {} der Aufzeichnung in {} ist unlesbar. {} Zeitpunkt(e) {} sind dadurch "
				+ "dauerhaft nicht mehr bereisbar und wurden aus der Auswahl genommen. Neu gesetzte Zeitpunkte sind "
				+ "davon nicht betroffen.",
				brokenSegmentIndex, directory, removed.size(), removed);
		return removed.size();
	}

	/** All known points in time. */
	public synchronized List<JournalIndex.SnapshotInfo> snapshots() {
		// Returns an unmodifiable copy of the list, so callers can iterate without holding the
		// lock; the entries themselves are shared.
		return List.copyOf(index.snapshots);
	}

	/** Numbers of the segments from {@code firstSegmentIndex} on, oldest first. */
	public synchronized List<Integer> segmentsFrom(int firstSegmentIndex) {
		List<Integer> result = new ArrayList<>();
		for (JournalIndex.SegmentInfo segment : index.segments) {
			if (segment.index >= firstSegmentIndex) {
				result.add(segment.index);
			}
		}
		return result;
	}

	/** All segment numbers in the index, oldest first. */
	public synchronized List<Integer> allSegments() {
		List<Integer> result = new ArrayList<>(index.segments.size());
		for (JournalIndex.SegmentInfo segment : index.segments) {
			result.add(segment.index);
		}
		return result;
	}

	// --- Statistics ---

	public synchronized long getTotalRecorded() {
		return totalRecorded;
	}

	public synchronized int getBufferedCount() {
		return buffer.size();
	}

	public synchronized long getDroppedRecords() {
		return droppedRecords;
	}

	public synchronized long getPrunedRecords() {
		return prunedRecords;
	}

	/** Whether records are currently being dropped (see {@link #droppedRecords}). */
	public synchronized boolean isOverloaded() {
		return overloaded;
	}

	public synchronized int getConsecutiveWriteFailures() {
		return consecutiveWriteFailures;
	}

	public synchronized int getSegmentCount() {
		return index.segments.size();
	}

	public synchronized int getSnapshotCount() {
		return index.snapshots.size();
	}

	public synchronized long getDiskBytes() {
		return index.totalBytes();
	}

	public synchronized long getRecordsOnDisk() {
		return index.totalRecordsOnDisk();
	}

	public int getPendingSegments() {
		return pendingSegments.get();
	}

	/**
	 * Waits until the background thread has finished all pending write operations. Tasks are
	 * executed in order, so it is enough to send a marker through the queue and wait for it.
	 */
	public boolean awaitPendingWrites(long timeoutMillis) {
		CountDownLatch barrier = new CountDownLatch(1);
		try {
			// The single-thread executor runs tasks in submission order, so the latch fires only
			// after all earlier writes.
			writer.execute(barrier::countDown);
		} catch (RejectedExecutionException e) {
			// A stopped executor accepts no task, so there is nothing left to wait for.
			return true;
		}
		try {
			return barrier.await(timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public void close(long tickTime) {
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
			// Setting closed first makes record() and snapshot calls stop adding work before the
			// final flush.
			flush(tickTime);
		}
		// Queued after the final segment so the saved index includes it; shutdown still lets
		// queued tasks finish.
		saveIndex();
		writer.shutdown();
		try {
			// After 30 seconds the writer is interrupted, which may leave the last segments or the
			// index unwritten.
			if (!writer.awaitTermination(30, TimeUnit.SECONDS)) {
				ChronoShift.LOGGER.error("Journal {} wurde nicht rechtzeitig fertig geschrieben.", directory);
				writer.shutdownNow();
			}
		} catch (InterruptedException exception) {
			Thread.currentThread().interrupt();
			writer.shutdownNow();
		}
	}
}
