/*
 * Self-test that runs once after server start when CHRONOSHIFT_LOADTEST is set, checking folder
 * cleanup, high-volume recording and flushing, building a past snapshot, the undo-size limit and
 * detection of a damaged segment. Each step reports through check(), and the results are ANDed
 * into one flag that finish() logs. In testLoad the order matters: the marker is set before the
 * load records, so every later build covers them, and the damaged-segment test runs last because
 * it corrupts a file, restoring it only afterwards.
 */
package dev.kian.chronoshift.journal;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.timeline.PastSnapshot;
import dev.kian.chronoshift.timeline.PastSnapshotBuilder;
import dev.kian.chronoshift.timeline.PastUnavailableException;
import dev.kian.chronoshift.timeline.RuntimeDimensionManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Gezielter Prüfstand für Fehlerbehandlung und Last.
 *
 * <p>Prüft:
 * <ul>
 *   <li>Überreste einer Zeitlinie -&gt; aufgeräumt, fremde Inhalte unangetastet,</li>
 *   <li>kein Datenverlust unter Last,</li>
 *   <li>eine zu große Vergangenheit wird abgelehnt,</li>
 *   <li>zerstörtes Teilstück -&gt; erkannt, betroffener Zeitpunkt aus der Auswahl genommen.</li>
 * </ul>
 *
 * <p>Nur aktiv, wenn die Umgebungsvariable {@code CHRONOSHIFT_LOADTEST} gesetzt ist. Jede Prüfung
 * schreibt eine LOADTEST-Zeile ins Log; danach hält der Server an.
 */
public final class RobustnessSelfTest {
	/** Aenderungen unter Last. */
	private static final int LOAD_RECORDS = 300_000;
	/** Von Hand angelegte Aenderungen liegen abseits des Ursprungs. */
	private static final int TEST_ORIGIN = 100_000;

	private RobustnessSelfTest() {}

	public static void registerIfEnabled() {
		// Any value, including an empty string, enables the test; only an unset variable skips
		// registration.
		if (System.getenv("CHRONOSHIFT_LOADTEST") == null) {
			return;
		}
		ServerLifecycleEvents.SERVER_STARTED.register(RobustnessSelfTest::run);
	}

	private static void run(MinecraftServer server) {
		ChronoShift.LOGGER.info("[LOADTEST] === Fehlerbehandlung und Last ===");
		// &= does not short-circuit, so every later check still runs and logs after an earlier
		// failure.
		boolean passed = true;
		try {
			class_3218 world = server.method_30002();
			ChangeJournal journal = JournalManager.journalFor(world);
			passed &= check("1 Journal aktiv", journal != null);
			if (journal == null) {
				finish(server, false);
				return;
			}
			passed &= testFolderCleanup(server);
			passed &= testLoad(server, world, journal);
		} catch (Throwable t) {
			ChronoShift.LOGGER.error("[LOADTEST] Abbruch durch Ausnahme", t);
			passed = false;
		}
		finish(server, passed);
	}

	// --- Aufräumen alter Zeitlinien ------------------------------------------------------

	/** Legt einen Scheinüberrest und einen fremden Ordner an und räumt dann auf. */
	private static boolean testFolderCleanup(MinecraftServer server) throws Exception {
		Path saveRoot = server.method_27050(class_5218.field_24188).toAbsolutePath().normalize();
		Path namespaceDir = saveRoot.resolve("dimensions").resolve("chronoshift");
		// The first folder is named like a timeline leftover and holds a region file; the second
		// uses another name, and the checks below expect only the first to disappear.
		Path orphan = namespaceDir.resolve("timeline_deadbeef");
		Files.createDirectories(orphan.resolve("region"));
		Files.writeString(orphan.resolve("region").resolve("r.0.0.mca"), "Testdaten");
		Path foreign = namespaceDir.resolve("fremde_dimension");
		Files.createDirectories(foreign);
		Files.writeString(foreign.resolve("marker.txt"), "gehoert nicht der Mod");

		// The removed count only appears in the log label; the check itself relies on the folders
		// on disk.
		int removed = RuntimeDimensionManager.cleanupOrphanedFolders(server);
		boolean orphanGone = !Files.exists(orphan);
		boolean foreignKept = Files.exists(foreign.resolve("marker.txt"));
		boolean passed = check("2 Ueberrest einer Zeitlinie entfernt (" + removed + " Ordner)", orphanGone);
		passed &= check("3 Fremder Ordner unangetastet geblieben", foreignKept);
		// Fremden Testordner wieder entfernen.
		Files.deleteIfExists(foreign.resolve("marker.txt"));
		Files.deleteIfExists(foreign);
		return passed;
	}

	// --- Last, Grenze, zerstörtes Teilstück -----------------------------------------------

	private static boolean testLoad(MinecraftServer server, class_3218 world, ChangeJournal journal)
			throws Exception {
		boolean passed = true;
		// The snapshot is marked before the load loop, so all load records lie after it; the
		// result of the 30-second wait is not checked.
		JournalIndex.SnapshotInfo marker = journal.markSnapshot(world.method_8510(), world.method_8532());
		journal.awaitPendingWrites(30_000);

		// --- Aufzeichnung unter Last ---
		long tick = world.method_8510();
		long startRecord = System.nanoTime();
		for (int i = 0; i < LOAD_RECORDS; i++) {
			// Positions fill rows 512 wide, e.g. i = 513 gives (100001, 64, 100001); 300,000
			// records reach z up to 100585, all at one tick with the same state and null as the
			// last argument.
			class_2338 pos = new class_2338(TEST_ORIGIN + i % 512, 64, TEST_ORIGIN + i / 512);
			journal.record(tick, pos, class_2246.field_10340.method_9564(), null);
		}
		long recordMillis = (System.nanoTime() - startRecord) / 1_000_000;
		// Guards against division by zero when recording takes under a millisecond; e.g. 300,000
		// records in 1500 ms give 200,000 per second. The check only demands under 10 seconds.
		long perSecond = recordMillis == 0 ? LOAD_RECORDS : LOAD_RECORDS * 1000L / recordMillis;
		passed &= check("4 " + LOAD_RECORDS + " Aenderung(en) aufgenommen in " + recordMillis
				+ " ms (rund " + perSecond + "/s)", recordMillis < 10_000);

		// --- Wegschreiben ---
		long startWrite = System.nanoTime();
		journal.flush(world.method_8510());
		// flush queues the writes and the wait result decides check 5, allowing up to 120 seconds.
		boolean written = journal.awaitPendingWrites(120_000);
		long writeMillis = (System.nanoTime() - startWrite) / 1_000_000;
		passed &= check("5 Wegschreiben abgeschlossen in " + writeMillis + " ms", written);

		long onDisk = journal.getRecordsOnDisk();
		long bytes = journal.getDiskBytes();
		// Bytes per change are reported as 0 when nothing reached disk, avoiding division by zero.
		ChronoShift.LOGGER.info("[LOADTEST] Auf Platte: {} Aenderung(en), {} KB -- rund {} Byte pro Aenderung. "
						+ "Planmaessig aufgeraeumt: {}, verloren: {}, Schreibfehler: {}",
				onDisk, bytes / 1024, onDisk == 0 ? 0 : bytes / onDisk,
				journal.getPrunedRecords(), journal.getDroppedRecords(), journal.getConsecutiveWriteFailures());
		passed &= check("6 Kein Datenverlust unter Last (" + journal.getDroppedRecords() + " verloren)",
				journal.getDroppedRecords() == 0);

		// --- Vergangenheit bauen ---
		long startBuild = System.nanoTime();
		PastSnapshot past = PastSnapshotBuilder.build(journal, marker, world.method_8510());
		long buildMillis = (System.nanoTime() - startBuild) / 1_000_000;
		// The build covers everything since the marker, so an empty result means the load records
		// were not found.
		passed &= check("7 Vergangenheit gebaut: " + past.entryCount() + " Bloecke in " + buildMillis + " ms",
				past.entryCount() > 0);

		// --- Grenze fuer die Vergangenheit und beschaedigtes Teilstueck ---
		passed &= testUndoLimit(journal, marker, world);
		passed &= testDamagedSegment(journal, marker, world);

		return passed;
	}

	private static boolean testUndoLimit(ChangeJournal journal, JournalIndex.SnapshotInfo marker,
			class_3218 world) {
		ChronoConfig config = ChronoConfig.get();
		int original = config.maxUndoEntries;
		// 100 is far below the 300,000 load records, so with intact files the build can only be
		// refused for size; the finally block restores the setting so the damaged-segment test
		// runs with the real limit.
		config.maxUndoEntries = 100;
		try {
			PastSnapshotBuilder.build(journal, marker, world.method_8510());
			// A build that succeeds despite the limit counts as a failure.
			return check("8 Zu grosse Vergangenheit abgelehnt", false);
		} catch (PastUnavailableException e) {
			return check("8 Zu grosse Vergangenheit sauber abgelehnt (" + e.reason() + ")",
					e.reason() == PastUnavailableException.Reason.TOO_LARGE);
		} catch (Exception e) {
			ChronoShift.LOGGER.error("[LOADTEST] Falsche Ausnahme bei zu grosser Vergangenheit", e);
			return check("8 Zu grosse Vergangenheit sauber abgelehnt", false);
		} finally {
			config.maxUndoEntries = original;
		}
	}

	/** Zerstoert das erste Teilstueck ab dem Zeitpunkt und stellt es danach wieder her. */
	private static boolean testDamagedSegment(ChangeJournal journal, JournalIndex.SnapshotInfo marker,
			class_3218 world) throws Exception {
		// Takes the first segment at or after the marker, which the build from that marker must
		// read.
		List<Integer> segments = journal.segmentsFrom(marker.segmentIndex);
		if (segments.isEmpty()) {
			return check("9 Teilstueck zum Zerstoeren vorhanden", false);
		}
		int victim = segments.get(0);
		Path file = JournalStorage.segmentFile(journal.directory(), victim);
		// The original bytes are kept so the finally block can restore the file even if the build
		// throws something unexpected.
		byte[] original = Files.readAllBytes(file);
		try {
			// Plain text is not a gzip stream, so any attempt to read this segment through
			// readSegment fails.
			Files.write(file, "Das ist kein gueltiges Teilstueck.".getBytes(StandardCharsets.UTF_8));

			boolean passed;
			// Exceptions other than PastUnavailableException propagate to run(), but only after
			// the finally block has restored the file.
			try {
				PastSnapshotBuilder.build(journal, marker, world.method_8510());
				passed = check("9 Kaputtes Teilstueck erkannt", false);
			} catch (PastUnavailableException e) {
				passed = check("9 Kaputtes Teilstueck erkannt (" + e.reason() + ")",
						e.reason() == PastUnavailableException.Reason.DAMAGED);
			}

			// Der betroffene Zeitpunkt muss aus der angebotenen Auswahl genommen sein.
			boolean stillOffered = journal.snapshots().stream().anyMatch(s -> s.id == marker.id);
			passed &= check("10 Betroffener Zeitpunkt " + marker.id + " aus der Auswahl genommen", !stillOffered);
			return passed;
		} finally {
			Files.write(file, original);
		}
	}

	// --- Abschluss ------------------------------------------------------------------------

	private static void finish(MinecraftServer server, boolean passed) {
		ChronoShift.LOGGER.info("[LOADTEST] === ERGEBNIS: {} ===", passed ? "BESTANDEN" : "FEHLGESCHLAGEN");
		// run() reaches finish() on every path, so this call ends each test run whatever the
		// outcome.
		server.method_3747(false);
	}

	private static boolean check(String label, boolean condition) {
		// The label is padded so OK and FAIL lines align; the condition is returned unchanged so
		// callers can AND it into their flag.
		ChronoShift.LOGGER.info("[LOADTEST] {} {}", condition ? "OK  " : "FAIL", label);
		return condition;
	}
}
