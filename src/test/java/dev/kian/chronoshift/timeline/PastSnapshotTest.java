/*
 * Checks that a past timeline shows a block as it stood when a journal snapshot was marked, even
 * though the present changed it twice afterwards. Stone is placed, a snapshot is marked, the block
 * is changed twice, and the built past snapshot must hold a single entry. A timeline world is
 * opened on that snapshot, the chunk is loaded and prepared, and the block must read stone there
 * while the present still holds gold.
 */
package dev.kian.chronoshift.timeline;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.kian.chronoshift.journal.ChangeJournal;
import dev.kian.chronoshift.journal.JournalIndex;
import dev.kian.chronoshift.journal.JournalManager;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PastSnapshotTest {

    @Test
    void blockChangedTwiceAfterSnapshotComesBackAsItWas(@TempDir Path runDir) throws Exception {
        MinecraftServer server = Main.startServer(runDir);
        // Stays null until open succeeds, so the finally block removes a timeline only when one
        // was opened.
        Timeline timeline = null;
        try {
            class_3218 present = server.method_30002();
            ChangeJournal journal = JournalManager.journalFor(present);
            // Far from spawn, so the timeline loads this chunk fresh and queues it for stamping.
            class_2338 pos = new class_2338(1000, 90, 1000);
            class_2680 stone = class_2246.field_10340.method_9564();
            class_2680 gold = class_2246.field_10205.method_9564();
            present.method_8501(pos, stone);
            JournalIndex.SnapshotInfo snapshot = journal.markSnapshot(present.method_8510(), present.method_8532());
            present.method_8501(pos, class_2246.field_10201.method_9564());
            present.method_8501(pos, gold);

            PastSnapshot past = PastSnapshotBuilder.build(journal, snapshot, present.method_8510());
            // Two changes to the same position after the snapshot give one entry, not two.
            assertEquals(1, past.entryCount());
            timeline = TimelineManager.open(server, past, UUID.randomUUID());
            timeline.world().method_22350(pos);
            // Runs after the chunk access, so the chunk queued by that access is processed before
            // the block is read.
            TimelineManager.prepareNow(server, timeline);

            assertEquals(stone, timeline.world().method_8320(pos));
            assertEquals(gold, present.method_8320(pos));
        } finally {
            if (timeline != null) {
                TimelineManager.remove(server, timeline.worldKey());
            }
            Main.stopServer(server);
        }
    }
}
