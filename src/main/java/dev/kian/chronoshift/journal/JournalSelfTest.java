/*
 * Runs an end-to-end check of block-change recording through the disk once the server has started,
 * and only when an environment variable is present. The checks run in a fixed order, because later
 * steps read what earlier ones wrote. It fills a 16x16 area with stone and places a filled chest,
 * then breaks it. It flushes and waits for the writes, reads every segment back and compares the
 * count, and looks for the chest's contents. Finally it marks a snapshot and looks for the index
 * file. Each result is logged and ANDed into one flag, and finish stops the server whatever the
 * outcome.
 */
package dev.kian.chronoshift.journal;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.config.ChronoConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2595;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Prueft die Aufzeichnung ueber die Festplatte: Mixin -&gt; Teilstuecke -&gt; Zeitpunkt -&gt; Lesen.
 *
 * <p>Aktiv nur mit Umgebungsvariable {@code CHRONOSHIFT_JOURNALTEST}. Der Server haelt nach dem
 * Bericht an.
 */
public final class JournalSelfTest {

    /**
     * The index i maps to x offset i % 16 and z offset i / 16. For example, i = 17 gives (1, 0,
     * 1), which is (513, 100, 513).
     */
    private static final int BLOCK_COUNT = 256; // 16x16
    /** Ursprung der Pruefflaeche. */
    private static final class_2338 TEST_ORIGIN = new class_2338(512, 100, 512);

    private JournalSelfTest() {
    }

    public static void registerIfEnabled() {
        // A variable that is set to any value, even an empty one, turns the test on.
        if (System.getenv("CHRONOSHIFT_JOURNALTEST") == null) {
            return;
        }
        ServerLifecycleEvents.SERVER_STARTED.register(JournalSelfTest::run);
    }

    private static void run(MinecraftServer server) {
        ChronoShift.LOGGER.info("[JOURNALTEST] === Aufzeichnung auf der Festplatte ===");
        boolean passed = true;
        try {
            class_3218 world = server.method_30002();
            ChangeJournal journal = JournalManager.journalFor(world);
            // check returns its condition, and &= keeps passed false once any check fails, while
            // the later checks still run and log.
            passed &= check("1 Journal aktiv", journal != null);
            // Without a journal none of the later steps can run, so the test ends at once as
            // failed.
            if (journal == null) {
                finish(server, false);
                return;
            }
            Path directory = journal.directory();

            // 2. Mindestens ein Startzeitpunkt liegt bereits da.
            int snapshotsBefore = journal.getSnapshotCount();
            passed &= check("2 Startzeitpunkt vorhanden (" + snapshotsBefore + ")", snapshotsBefore >= 1);

            // 3. Die Pruefflaeche mit Stein belegen; jede Aenderung muss aufgefangen werden.
            long recordedBefore = journal.getTotalRecorded();
            world.method_22350(TEST_ORIGIN);
            for (int i = 0; i < BLOCK_COUNT; i++) {
                world.method_8501(TEST_ORIGIN.method_10069(i % 16, 0, i / 16), class_2246.field_10340.method_9564());
            }
            long recordedByBlocks = journal.getTotalRecorded() - recordedBefore;
            // The check asks for at least BLOCK_COUNT records, so any extra records do not make it
            // fail.
            passed &= check("3 " + recordedByBlocks + " Aenderung(en) vom Mixin aufgefangen", recordedByBlocks >= BLOCK_COUNT);

            // 4. Kiste mit Inhalt, dann abgerissen.
            class_2338 chestPos = TEST_ORIGIN.method_10086(2);
            world.method_8501(chestPos, class_2246.field_10034.method_9564());
            boolean chestFilled = false;
            // If the position holds no chest block entity, chestFilled stays false and check 4
            // fails.
            if (world.method_8321(chestPos) instanceof class_2595 chest) {
                chest.method_5447(0, new class_1799(class_1802.field_8477, 7));
                chest.method_5431();
                chestFilled = true;
            }
            passed &= check("4 Testkiste mit 7 Diamanten gefuellt", chestFilled);
            // Breaking the chest should record its previous block entity data, which step 7
            // searches for by position.
            world.method_8501(chestPos, class_2246.field_10124.method_9564()); // abreissen

            // 5. Auf die Platte damit, BEVOR die Teilstuecke gelesen werden.
            journal.flush(world.method_8510());
            // Waits up to 30 000 ms. A false result fails check 5.
            passed &= check("5 Schreibvorgang abgeschlossen", journal.awaitPendingWrites(30_000L));

            // 6. Dateien im Ordner.
            List<Integer> segments = journal.allSegments();
            // An empty segment list already counts as a failure, because the loop below would not
            // run at all.
            boolean filesExist = !segments.isEmpty();
            for (int index : segments) {
                filesExist &= Files.isRegularFile(JournalStorage.segmentFile(directory, index));
            }
            passed &= check("6 " + segments.size() + " Teilstueck-Datei(en) in " + directory, filesExist);

            // 7. Alles zuruecklesen und gegen den Zaehler pruefen.
            long read = 0;
            class_2487 chestNbt = null;
            for (int index : segments) {
                for (BlockChangeRecord record : journal.readSegment(index)) {
                    read++;
                    // If more than one record matches the chest position, the last one read wins.
                    if (record.packedPos() == chestPos.method_10063() && record.hasBlockEntity()) {
                        chestNbt = record.previousBlockEntity();
                    }
                }
            }
            long expected = journal.getRecordsOnDisk();
            passed &= check("7 " + read + " Aenderung(en) gelesen, " + expected + " erwartet", read == expected);

            // 8. Der Kisteninhalt wurde mitgeschrieben.
            int items = chestNbt == null ? -1 : chestNbt.method_10554("Items", 10).size();
            passed &= check("8 Kisteninhalt zurueckgelesen (" + items + " Stapel)", items == 1);

            // 9. Zeitpunkt setzen.
            JournalIndex.SnapshotInfo marker = journal.markSnapshot(world.method_8510(), world.method_8532());
            boolean listed = journal.snapshots().stream().anyMatch(entry -> entry.id == marker.id);
            // This compares the marker with the last entry of the segment list. If that list is
            // empty, get throws, and the catch below marks the run as failed.
            boolean afterSegments = marker.segmentIndex > segments.get(segments.size() - 1);
            passed &= check("9 Zeitpunkt " + marker.id + " gesetzt, ab Teilstueck " + marker.segmentIndex
                    + " (in Liste: " + listed + ", " + journal.getSnapshotCount() + " von max. "
                    + ChronoConfig.get().maxSnapshots + ")", listed && afterSegments);

            // 10. Das Inhaltsverzeichnis liegt auf der Platte.
            journal.awaitPendingWrites(30_000L);
            Path indexFile = directory.resolve("index.json");
            passed &= check("10 Inhaltsverzeichnis geschrieben: " + indexFile, Files.isRegularFile(indexFile));

            // Guarded against division by zero. For example, 51 200 bytes over 400 records gives
            // 128 bytes per record.
            long perRecord = expected == 0 ? 0 : journal.getDiskBytes() / expected;
            ChronoShift.LOGGER.info("[JOURNALTEST] Belegter Platz: {} KB fuer {} Aenderung(en) -- rund {} Byte pro Aenderung",
                    journal.getDiskBytes() / 1024, expected, perRecord);

            // Pruefflaeche wieder leeren.
            for (int i = 0; i < BLOCK_COUNT; i++) {
                // These changes back to air are recorded too, but only after all checks are done.
                world.method_8501(TEST_ORIGIN.method_10069(i % 16, 0, i / 16), class_2246.field_10124.method_9564());
            }
        } catch (Throwable t) {
            // Catches every Throwable, including errors, so that finish still runs and reports a
            // failure.
            ChronoShift.LOGGER.error("[JOURNALTEST] Abbruch durch Ausnahme", t);
            passed = false;
        }
        finish(server, passed);
    }

    private static void finish(MinecraftServer server, boolean passed) {
        ChronoShift.LOGGER.info("[JOURNALTEST] === ERGEBNIS: {} ===", passed ? "BESTANDEN" : "FEHLGESCHLAGEN");
        // Reached on both pass and fail, and also from the early exit when there is no journal.
        server.method_3747(false);
    }

    private static boolean check(String label, boolean condition) {
        // "OK  " is padded to the width of "FAIL" so the labels line up in the log.
        ChronoShift.LOGGER.info("[JOURNALTEST] {} {}", condition ? "OK  " : "FAIL", label);
        return condition;
    }
}
