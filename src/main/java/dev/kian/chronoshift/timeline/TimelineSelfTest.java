/*
 * Runs an end-to-end check of timelines on a live server as a small state machine driven by server
 * ticks. registerIfEnabled hooks setUp to server start and tick to every server tick; setUp and
 * each stage schedule the next stage through wait, and tick runs it after a settle pause. The
 * stages run in a fixed order: build the starting world, mark a snapshot and change the world
 * after it, open a timeline from the computed past and compare it case by case, move cargo, then
 * sleep, restart, wake and probe the timeline before removing it. All progress lives in static
 * fields shared by the stages, and each check's result is folded into passed. A missing
 * prerequisite, or an exception in buildPast or a later stage, calls finish, which removes any
 * open timeline, releases the test field, logs the verdict and makes the final server call.
 */
package dev.kian.chronoshift.timeline;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.block.MachineState;
import dev.kian.chronoshift.block.TimeMachineCoreBlock;
import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.journal.ChangeJournal;
import dev.kian.chronoshift.journal.JournalIndex;
import dev.kian.chronoshift.journal.JournalManager;
import dev.kian.chronoshift.registry.ModBlocks;
import dev.kian.chronoshift.structure.LocalFrame;
import dev.kian.chronoshift.structure.MachinePattern;
import dev.kian.chronoshift.structure.PartType;
import dev.kian.chronoshift.structure.StructureValidator;
import dev.kian.chronoshift.structure.ValidationResult;
import dev.kian.chronoshift.travel.DisplacedMachine;
import dev.kian.chronoshift.travel.MachineDisplacement;
import dev.kian.chronoshift.travel.RoomCargo;
import dev.kian.chronoshift.travel.TravelData;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1430;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2334;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2423;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2595;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_5321;
import net.minecraft.class_5454;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * End-to-end self-test for timelines: reconstructing the past, the timeline
 * world, restart, excursions, landing and the machine's way home.
 *
 * <p>Runs only when the environment variable {@code CHRONOSHIFT_TIMELINETEST}
 * is set.</p>
 */
public final class TimelineSelfTest {

    /**
     * Holds only static state and helpers, so no instance is ever created.
     */
    private TimelineSelfTest() {
    }

    /** Test positions in the present. */
    private static final class_2338 CHANGED = new class_2338(594, 100, 594);
    /**
     * Chest filled with seven diamonds before the snapshot and removed afterwards; the timeline
     * must bring it back with its contents.
     */
    private static final class_2338 CHEST = new class_2338(596, 100, 594);
    /**
     * Block placed before the snapshot and never changed, so the timeline must take it over from
     * the present as it is.
     */
    private static final class_2338 UNTOUCHED = new class_2338(598, 100, 594);
    /** Where the machine is built after the snapshot moment. */
    private static final class_2338 MACHINE = new class_2338(605, 100, 604);

    /** Core of the second machine, the one left behind in the timeline. */
    private static final class_2338 LEFT_CORE = new class_2338(599, 142, 598);
    /** Chest that is emptied after the snapshot moment. */
    private static final class_2338 LOOTED = new class_2338(594, 100, 596);

    /** Where the named test cow stands. */
    private static final class_2338 COW = new class_2338(595, 101, 595);

    /**
     * Built from CHANGED; setUp and buildPast keep it loaded in the present and in the timeline,
     * and the clean-up or finish releases it. checkChunkStamping derives a far chunk from it by
     * adding 500 to both coordinates.
     */
    private static final class_1923 FIELD = new class_1923(CHANGED);
    /** Outside the machine room. */
    private static final class_2338 OUTSIDE = new class_2338(600, 101, 594);
    /**
     * Custom name of the test cow; verifyPast finds the restored cow by comparing this string
     * exactly against the cow's name.
     */
    private static final String COW_NAME = "ChronoTestKuh";

    /** Target position for the nether excursion. */
    private static final class_2338 NETHER_SPOT = new class_2338(74, 70, 75);

    /** Lower corner of the obsidian frame lit inside the timeline. */
    private static final class_2338 PORTAL_FRAME = new class_2338(594, 104, 600);

    /** Column for the landing spot checks. */
    private static final class_2338 LANDING = new class_2338(598, 104, 600);

    /** Ticks to wait between two stages. */
    private static final int SETTLE_TICKS = 40;

    /** Time of day between the present and the marked snapshot moment. */
    private static final long TIME_OF_DAY_OFFSET = 8000;

    /** Fixed traveller whose return point keeps the timeline across the restart checks. */
    private static final UUID RESTART_TESTER = UUID.fromString("c47a0000-0000-4000-8000-000000000023");

    /**
     * Overall verdict. Each result is folded in with &=, which still evaluates the right side, so
     * every later check runs and is logged even after an earlier failure.
     */
    private static boolean passed = true;
    /**
     * Stage number that tick runs next; 0 means nothing is scheduled. tick resets it to 0 before
     * dispatch, so the run stops unless the stage calls wait or sets it again.
     */
    private static int stage = 0;
    /**
     * Ticks still to wait before the scheduled stage runs; tick decrements it once per server
     * tick.
     */
    private static int ticksLeft = 0;
    /**
     * Id of the snapshot marked in buildPast; later stages use it to find the timeline, its
     * registry entry and its return points.
     */
    private static int snapshotId;
    /**
     * Key of the open timeline world; null before buildPast and after removal. finish only removes
     * a timeline while this is set.
     */
    @Nullable
    private static class_5321<class_1937> timelineKey;
    /**
     * Timeline opened in buildPast; after the simulated restart verifyRestart works with the
     * instance looked up again instead of this one.
     */
    @Nullable
    private static Timeline timeline;
    /**
     * Time of day of the timeline world right after opening; check 6a compares it with the
     * snapshot and check 6c with the running clock.
     */
    private static long timelineTimeAtStart;
    /**
     * Item dropped at the centre of the machine room; it is the only entity the room search may
     * find and the cargo that must leave the present.
     */
    @Nullable
    private static class_1542 insideItem;
    /**
     * Control item dropped outside the room; it must stay in the present and is discarded in the
     * clean-up.
     */
    @Nullable
    private static class_1542 outsideItem;
    /**
     * Named cow spawned before the snapshot and removed after it; buildPast uses its UUID to see
     * whether the timeline already holds it.
     */
    @Nullable
    private static class_1430 cow;
    /**
     * Ticks spent polling for pending timeline entities in steps of five; reset in buildPast and
     * capped by ENTITY_WAIT_LIMIT.
     */
    private static int entityWaitTicks;

    /** Upper bound, in ticks, for waiting on the pending entities of the timeline. */
    private static final int ENTITY_WAIT_LIMIT = 600;

    /**
     * Registers nothing unless the environment variable exists; otherwise setUp runs once when the
     * server has started and tick runs at the end of every server tick.
     */
    public static void registerIfEnabled() {
        if (System.getenv("CHRONOSHIFT_TIMELINETEST") == null) return;
        ServerLifecycleEvents.SERVER_STARTED.register(TimelineSelfTest::setUp);
        ServerTickEvents.END_SERVER_TICK.register(TimelineSelfTest::tick);
    }

    /**
     * First stage: ends a journey of RESTART_TESTER left from an earlier run, requires a change
     * journal for the overworld and keeps the test field loaded, then schedules the world build as
     * stage 1.
     */
    private static void setUp(MinecraftServer server) {
        ChronoShift.LOGGER.info("[TIMELINETEST] === Vergangenheitswelt ===");
        class_3218 overworld = server.method_30002();
        ChangeJournal journal = JournalManager.journalFor(overworld);

        // Eine offene Reise aus frueheren Laeufen darf dieser Lauf nicht vorfinden.
        TravelData.get(server).endJourney(RESTART_TESTER);

        // Without a journal nothing can be recorded or rebuilt, so the run ends here with the
        // failure logged.
        passed &= check("1 Journal aktiv", journal != null);
        if (journal == null) {
            finish(server);
            return;
        }

        // Keep the test field loaded for the whole run.
        overworld.method_17988(FIELD.field_9181, FIELD.field_9180, true);
        overworld.method_22350(CHANGED);
        // The world is built only after the settle pause, as stage 1.
        wait(1);
    }

    /** Build the pre-snapshot world state. */
    private static void buildSetUp(MinecraftServer server) {
        // Every block here is placed before the snapshot moment, so the snapshot must reproduce
        // this layout. The chests are placed first because their contents are set through the
        // block entities that placement creates.
        class_3218 level = server.method_30002();
        level.method_8501(CHANGED, class_2246.field_10340.method_9564());
        level.method_8501(CHEST, class_2246.field_10034.method_9564());
        level.method_8501(UNTOUCHED, class_2246.field_10201.method_9564());
        level.method_8501(LOOTED, class_2246.field_10034.method_9564());

        boolean chestFilled = false;
        // The contents only count when the block entity is a chest; otherwise the flag stays false
        // and check 2 fails.
        if (level.method_8321(CHEST) instanceof class_2595 chest) {
            chest.method_5447(0, new class_1799(class_1802.field_8477, 7));
            chest.method_5431();
            chestFilled = true;
        }
        boolean lootedFilled = false;
        if (level.method_8321(LOOTED) instanceof class_2595 chest) {
            chest.method_5447(0, new class_1799(class_1802.field_8687, 5));
            chest.method_5431();
            lootedFilled = true;
        }

        // A solid block goes under the cow's spot so it has ground to stand on; verifyPast logs
        // this block in both worlds next to the cow count.
        level.method_8501(COW.method_10074(), class_2246.field_10340.method_9564());
        boolean cowSpawned = false;
        // Creating the entity can return null and spawning can be refused; either leaves
        // cowSpawned false.
        cow = class_1299.field_6085.method_5883(level);
        if (cow != null) {
            // Centres the cow on its block by adding 0.5 on x and z: 595, 101, 595 becomes 595.5,
            // 101, 595.5.
            cow.method_5808(COW.method_10263() + 0.5, COW.method_10264(), COW.method_10260() + 0.5, 0, 0);
            cow.method_5665(class_2561.method_43470(COW_NAME));
            cowSpawned = level.method_8649(cow);
        }

        // Needs both chests filled and the cow in the world. The machine does not exist yet, which
        // is what later lets check 12 show a machine younger than the snapshot standing in the
        // past.
        passed &= check("2 Ausgangslage gebaut (Stein, Kiste mit 7 Diamanten, "
                        + "Truhe mit 5 Smaragden, Diamantblock, benannte Kuh)"
                        + " -- die Maschine gibt es zu diesem Zeitpunkt noch nicht",
                chestFilled && lootedFilled && cowSpawned);
        // Stage 2 marks the snapshot after the settle pause, so this layout is settled before the
        // moment.
        wait(2);
    }

    /**
     * Called once per server tick. After wait sets ticksLeft to 40, the next 40 calls only count
     * down and the 41st runs the stage, leaving ticksLeft at -1 until the next wait overwrites it.
     */
    private static void tick(MinecraftServer server) {
        if (stage == 0) return;
        if (ticksLeft-- > 0) return;
        int current = stage;
        // Cleared before dispatch, so a stage that ends the run leaves nothing scheduled; a stage
        // that continues sets it again through wait.
        stage = 0;

        // Only stages 1, 2, 3, 5 and 6 are dispatched; any other value runs nothing and, since
        // stage is already 0, nothing more is scheduled.
        switch (current) {
            case 1 -> buildSetUp(server);
            case 2 -> buildPast(server);
            case 3 -> verifyPast(server);
            case 5 -> verifyCargo(server);
            case 6 -> verifyRestart(server);
        }
    }

    /** Schedules the next stage after the settle pause. */
    private static void wait(int nextStage) {
        // Both fields are overwritten, so only the last wait call made by a stage takes effect.
        stage = nextStage;
        ticksLeft = SETTLE_TICKS;
    }

    /**
     * Stage 2: marks the snapshot, changes the present after it, computes the past and opens a
     * timeline for it. The order matters: the block changes, the emptied chest, the machine and
     * the removed cow must all come after markSnapshot to count as changes that the past turns
     * back.
     */
    private static void buildPast(MinecraftServer server) {
        try {
            class_3218 overworld = server.method_30002();
            ChangeJournal journal = JournalManager.journalFor(overworld);
            if (journal == null) {
                finish(server);
                return;
            }

            // Logs the cow's state just before the snapshot; the last value tells whether the
            // overworld still finds it by UUID, which helps trace a missing cow in check 11.
            if (cow != null) {
                ChronoShift.LOGGER.info(
                        "[TIMELINETEST] Zustand der Testkuh: lebendig={} entfernt={} "
                                + "Position={} Chunk={} der Welt bekannt={}",
                        cow.method_5805(), cow.method_31481(), cow.method_19538(), cow.method_31476(),
                        overworld.method_14190(cow.method_5667()) != null);
            }

            // Mark the moment with a time of day shifted from the present.
            long markedTimeOfDay = overworld.method_8532() + TIME_OF_DAY_OFFSET;
            // With the present at time of day 1000 the snapshot is marked at 9000, so the
            // timeline's clock can be told apart from the present's in checks 6a and 6c.
            JournalIndex.SnapshotInfo snapshot = journal.markSnapshot(overworld.method_8510(), markedTimeOfDay);
            snapshotId = snapshot.id;
            passed &= check("3 Zeitpunkt " + snapshot.id + " gesetzt (ab Teilstueck "
                    + snapshot.segmentIndex + ")", true);

            // Changes after the moment: stone becomes gold, the chest is removed.
            overworld.method_8501(CHANGED, class_2246.field_10205.method_9564());
            // The chest spot is cleared after the moment; check 9 expects the chest back with its
            // seven diamonds.
            overworld.method_8501(CHEST, class_2246.field_10124.method_9564());
            // The second chest keeps its block but loses its contents.
            if (overworld.method_8321(LOOTED) instanceof class_2595 looted) {
                // Empties the first slot and marks the chest changed; the block stays, and check
                // 9a expects the old five emeralds in the timeline.
                looted.method_5447(0, class_1799.field_8037);
                looted.method_5431();
            }
            // Built only now, after the snapshot, with its core charging; checks 12 to 14 rely on
            // both facts.
            buildMachine(overworld);

            // One item inside the machine room, one outside of it.
            LocalFrame frame = LocalFrame.of(MACHINE, overworld.method_8320(MACHINE));
            // The frame is read from the placed core block, so the interior centre matches the
            // built machine. This item is the cargo; the one outside is the control that must stay
            // behind.
            insideItem = dropItem(overworld, class_243.method_24953(frame.interiorCenter()), class_1802.field_8477);
            outsideItem = dropItem(overworld, class_243.method_24953(OUTSIDE), class_1802.field_8687);
            // Needs the core block at MACHINE and both items spawned.
            passed &= check("3a Maschine nach dem Zeitpunkt gebaut, Fracht platziert",
                    overworld.method_8320(MACHINE).method_26204() instanceof TimeMachineCoreBlock
                            && insideItem != null && outsideItem != null);

            // The cow disappears after the moment; the past must bring it back.
            if (cow != null) {
                // After this, only the snapshot's entity record can bring the cow back in check
                // 11.
                cow.method_31472();
            }

            // At least one change must still sit in the journal's buffer when the past is built
            // from the snapshot.
            passed &= check("4 Aenderungen liegen noch im Puffer ("
                    + journal.getBufferedCount() + ")", journal.getBufferedCount() > 0);

            // build past
            PastSnapshot past = PastSnapshotBuilder.build(journal, snapshot, overworld.method_8510());
            // Needs at least two changed blocks, for example the stone and the chest spot, and at
            // least one entity in the snapshot's frozen state, the cow.
            passed &= check("5 Vergangenheit berechnet: " + past.entryCount()
                            + " veraenderte Bloecke in " + past.changedChunkCount()
                            + " Chunk(s), " + past.entities().entityCount()
                            + " Entity(s) im Standbild",
                    past.entryCount() >= 2 && past.entities().entityCount() >= 1);

            // open timeline
            timeline = TimelineManager.open(server, past, UUID.randomUUID());
            // Opens with a random traveller id, then registers the machine at MACHINE with the
            // timeline; check 33 later expects it as the only machine after the restart.
            TimelineManager.admitMachine(server, timeline, MACHINE, null);
            timelineKey = timeline.worldKey();
            class_3218 pastWorld = timeline.world();
            // Logs the path of the new world key so the run shows which timeline was created.
            passed &= check("6 Zeitlinie " + timelineKey.method_29177().method_12832() + " erzeugt", true);
            // Check 6a: the timeline must start at the snapshot's time of day and differ from the
            // present's, which the 8000 offset provides.
            timelineTimeAtStart = pastWorld.method_8532();
            passed &= check("6a Zeitlinie beginnt mit der Tageszeit von damals ("
                            + timelineTimeAtStart + ", Zeitpunkt: " + past.timeOfDay()
                            + ", Gegenwart: " + overworld.method_8532() + ")",
                    timelineTimeAtStart == past.timeOfDay()
                            && timelineTimeAtStart != overworld.method_8532());

            // A time jump in the present must not move the timeline's clock.
            long presentBefore = overworld.method_8532();
            // The present jumps ahead by 8000 and is set back right after the timeline's clock is
            // read, so check 6c later sees the original gap.
            overworld.method_29199(presentBefore + TIME_OF_DAY_OFFSET);
            boolean stayed = pastWorld.method_8532() == timelineTimeAtStart;
            overworld.method_29199(presentBefore);
            passed &= check("6b Zeitsprung in der Gegenwart laesst die Zeitlinie kalt"
                            + " (Gegenwart " + presentBefore + " -> "
                            + (presentBefore + TIME_OF_DAY_OFFSET)
                            + ", Zeitlinie blieb bei " + timelineTimeAtStart + ")",
                    stayed);

            // Keep the test field of the timeline loaded as well.
            pastWorld.method_17988(FIELD.field_9181, FIELD.field_9180, true);
            pastWorld.method_22350(CHANGED);
            // prepareNow builds the timeline's queued chunks at once and returns how many it
            // built; at least one is required.
            int built = TimelineManager.prepareNow(server, timeline);
            passed &= check("7 " + built + " Chunk(s) aufgebaut", built >= 1);

            // Entities are only placed once their chunk can take them.
            boolean hiddenStamp = cow != null
                    && !timeline.hasPendingEntities()
                    && pastWorld.method_14190(cow.method_5667()) == null;
            // hiddenStamp describes a cow that is neither pending nor in the timeline, meaning it
            // was lost while its chunk was built. Check 7a passes whenever that is not so,
            // including while entities are still pending.
            passed &= check("7a Tiere werden erst eingesetzt, wenn ihr Chunk sie"
                            + " aufnehmen kann (Tiere des Chunks geladen: "
                            + pastWorld.method_37116(FIELD.method_8324())
                            + ", Tierwelt noch vorgemerkt: " + timeline.hasPendingEntities()
                            + ")",
                    !hiddenStamp);
            // The poll counter starts at zero before stage 3 begins.
            entityWaitTicks = 0;
            // Stage 3 runs after the settle pause and may then keep polling for the timeline's
            // pending entities.
            wait(3);
        } catch (Throwable t) {
            ChronoShift.LOGGER.error("[TIMELINETEST] Abbruch durch Ausnahme", t);
            passed = false;
            finish(server);
        }
    }

    /**
     * Stage 3: waits for the timeline's pending entities, then compares the timeline with the
     * present case by case, releases the copied machine and moves the room's cargo into the past.
     */
    private static void verifyPast(MinecraftServer server) {
        try {
            class_3218 overworld = server.method_30002();
            if (timeline == null || timelineKey == null) {
                passed = false;
                finish(server);
                return;
            }
            class_3218 pastWorld = timeline.world();
            PastSnapshot past = timeline.past();

            // Poll every five ticks until the pending entities are placed, up to the limit.
            if (timeline.hasPendingEntities() && entityWaitTicks < ENTITY_WAIT_LIMIT) {
                // Reschedules stage 3 directly instead of through wait, so each poll takes six
                // ticks while the counter grows by five. With the limit of 600 that is at most 120
                // polls, after which check 7b fails if entities are still pending.
                entityWaitTicks += 5;
                stage = 3;
                ticksLeft = 5;
                return;
            }
            passed &= check("7b Tierwelt eingesetzt (" + entityWaitTicks
                            + " Ticks nach der Pause gewartet)",
                    !timeline.hasPendingEntities());

            // The timeline runs its own clock, about TIME_OF_DAY_OFFSET ahead of the present.
            boolean daylightCycle = pastWorld.method_8450().method_8355(class_1928.field_19396);
            // With the daylight cycle rule off the clock cannot move, so only the gap is checked.
            // gap is present minus timeline: with the present at 1000 and the timeline at 9050 it
            // is -8050, and the absolute value of -8050 + 8000 is 50, within the 100 allowed.
            long timelineNow = pastWorld.method_8532();
            long gap = overworld.method_8532() - timelineNow;
            passed &= check("6c Zeitlinie hat eine eigene laufende Uhr ("
                            + timelineTimeAtStart + " -> " + timelineNow
                            + "; Abstand zur Gegenwart " + gap
                            + ", erwartet rund -" + TIME_OF_DAY_OFFSET
                            + (daylightCycle ? "" : "; doDaylightCycle ist aus -- Lauf-Pruefung uebersprungen")
                            + ")",
                    (!daylightCycle || timelineNow > timelineTimeAtStart)
                            && Math.abs(gap + TIME_OF_DAY_OFFSET) <= 100);

            // case 1 — changed block turned back
            boolean turnedBack = pastWorld.method_8320(CHANGED).method_27852(class_2246.field_10340);
            // Check 8 expects stone again, the state before the snapshot, while the present holds
            // the block placed afterwards.
            passed &= check("8 zurueckgedreht: erwartet Stein, gefunden "
                    + name(pastWorld, CHANGED) + " (heute: " + name(overworld, CHANGED) + ")", turnedBack);

            // case 2 — removed chest back with its contents
            boolean chestBack = pastWorld.method_8320(CHEST).method_27852(class_2246.field_10034);
            // Stays 0 when no chest entity is found, so a missing chest also fails the count of
            // seven.
            int diamonds = 0;
            if (pastWorld.method_8321(CHEST) instanceof class_2595 chest) {
                diamonds = chest.method_5438(0).method_7947();
            }
            passed &= check("9 Kiste zurueck (" + chestBack + ") mit " + diamonds + " Diamanten",
                    chestBack && diamonds == 7);

            // case 2a — a chest emptied after the moment has its old contents back
            int emeralds = 0;
            // The present chest's count is only logged for contrast; -1 there means no chest.
            if (pastWorld.method_8321(LOOTED) instanceof class_2595 looted) {
                emeralds = looted.method_5438(0).method_7947();
            }
            passed &= check("9a Ausgeraeumte Truhe hat ihren alten Inhalt zurueck ("
                            + emeralds + " von 5 Smaragden; heute liegen dort "
                            + (overworld.method_8321(LOOTED) instanceof class_2595 today
                                ? today.method_5438(0).method_7947() : -1) + ")",
                    emeralds == 5);

            // case 3 — untouched block is present
            boolean untouchedKept = pastWorld.method_8320(UNTOUCHED).method_27852(class_2246.field_10201);
            // Check 10: a block never changed after the snapshot must appear in the timeline as it
            // is today.
            passed &= check("10 Gegenwart uebernommen: erwartet Diamantblock, gefunden "
                    + name(pastWorld, UNTOUCHED), untouchedKept);

            // case 4 — the cow from the snapshot
            List<class_1430> restored = pastWorld.method_8390(class_1430.class, new class_238(COW).method_1014(16.0),
                    c -> c.method_5805() && c.method_5797() != null
                            && COW_NAME.equals(c.method_5797().getString()));
            // restored holds only living cows named COW_NAME within 16 blocks of COW; anyCows
            // holds every cow in that area and only feeds the log line.
            List<class_1430> anyCows = pastWorld.method_8390(class_1430.class, new class_238(COW).method_1014(16.0),
                    c -> true);
            ChronoShift.LOGGER.info("[TIMELINETEST] Kuehe in der Vergangenheit: {} insgesamt,"
                            + " davon lebend {}, benannt {}. Boden unter der Kuh: {}"
                            + " (heute: {})",
                    anyCows.size(), anyCows.stream().filter(class_1309::method_5805).count(),
                    anyCows.stream().filter(c -> c.method_5797() != null).count(),
                    name(pastWorld, COW.method_10074()), name(overworld, COW.method_10074()));
            // Check 11 needs exactly one named cow. The message also reports whether the
            // snapshot's entity record covers the cow's chunk and how many entries it holds there,
            // which separates a missing record from a failed placement.
            class_1923 cowChunk = new class_1923(COW);
            passed &= check("11 Kuh aus dem Standbild wieder da (" + restored.size()
                            + " gefunden; Standbild: " + past.entities().entityCount()
                            + " Entity(s) in " + past.entities().coveredChunkCount()
                            + " Chunk(s); Chunk " + cowChunk + " abgedeckt: "
                            + past.entities().covers(cowChunk) + " mit "
                            + past.entities().forChunk(cowChunk).size() + " Eintrag/Eintraegen)",
                    restored.size() == 1);

            // case 5 — the machine was built after the moment, yet stands in the past too
            LocalFrame machineFrame = new LocalFrame(MACHINE, class_2350.field_11043);
            // The frame uses the facing buildMachine set, so the offsets map onto the same blocks;
            // the conduit at (-1, 0, 1) and the tank at (0, 0, 2) are sampled, and the interior
            // centre must be empty.
            boolean coreThere = pastWorld.method_8320(MACHINE).method_26204() instanceof TimeMachineCoreBlock;
            boolean conduitThere = pastWorld.method_8320(
                    machineFrame.toWorld(-1, 0, 1)).method_27852(ModBlocks.CHRONAL_CONDUIT);
            boolean tankThere = pastWorld.method_8320(
                    machineFrame.toWorld(0, 0, 2)).method_27852(ModBlocks.LAVA_TANK);
            boolean roomFree = pastWorld.method_8320(machineFrame.interiorCenter()).method_26215();
            passed &= check("12 Maschine steht in der Vergangenheit, obwohl sie juenger"
                            + " ist als der Zeitpunkt (Kern: " + coreThere
                            + ", Leiter: " + conduitThere + ", Tank: " + tankThere
                            + ", Innenraum frei: " + roomFree + ")",
                    coreThere && conduitThere && tankThere && roomFree);
            // Check 12a validates the whole copied structure in the timeline; check 12 only
            // sampled single parts. Without a valid structure there the machine would have no way
            // back.
            ValidationResult copied = StructureValidator.validate(pastWorld, machineFrame, 6);
            passed &= check("12a Die mitgereiste Maschine ist drueben eine gueltige"
                            + " Bauform -- sonst gaebe es keinen Rueckweg (Fehlstellen: "
                            + copied.problems().size() + ")",
                    copied.valid());

            // case 6 — the copy inherits the CHARGING state and has to be released
            boolean inherited = pastWorld.method_8320(MACHINE)
                    .method_11654(TimeMachineCoreBlock.MACHINE_STATE) == MachineState.CHARGING;
            // The present machine was charging when it was copied, and the copy carries that
            // state.
            passed &= check("13 Kopie hat den Ladezustand geerbt (das ist der Grund fuer Schritt 14)",
                    inherited);
            // unfreezeCopiedMachine clears the inherited state; check 14 accepts any state that is
            // not busy.
            TimelineManager.unfreezeCopiedMachine(pastWorld, MACHINE);
            boolean freed = !pastWorld.method_8320(MACHINE)
                    .method_11654(TimeMachineCoreBlock.MACHINE_STATE).isBusy();
            passed &= check("14 Kopie wieder freigegeben, Zustand: "
                            + pastWorld.method_8320(MACHINE).method_11654(TimeMachineCoreBlock.MACHINE_STATE),
                    freed);

            // case 7 — detect the machine room and move its cargo into the past
            class_238 room = RoomCargo.roomAt(overworld, MACHINE);
            // A null room gives an empty list, so the check reports 0 instead of throwing. Of the
            // two dropped items only the inside one may be found, matched by UUID.
            List<class_1297> inRoom = room == null ? List.of() : RoomCargo.entitiesIn(overworld, room);
            passed &= check("15 Maschinenraum erkannt und genau der Gegenstand darin gefunden ("
                            + inRoom.size() + " statt der 2 vorhandenen)",
                    room != null && inRoom.size() == 1
                            && insideItem != null && inRoom.get(0).method_5667().equals(insideItem.method_5667()));

            // The cargo goes to one block above CHANGED in the timeline; check 16 expects exactly
            // one moved entity.
            int moved = RoomCargo.move(inRoom, pastWorld,
                    class_243.method_24953(CHANGED.method_10084()), true);
            passed &= check("16 " + moved + " Stueck Fracht in die Vergangenheit versetzt", moved == 1);

            // Stage 5 checks the result of the move only after the settle pause.
            wait(5);
        } catch (Throwable t) {
            ChronoShift.LOGGER.error("[TIMELINETEST] Abbruch durch Ausnahme", t);
            passed = false;
            finish(server);
        }
    }

    /**
     * Stage 5: confirms the cargo was moved and not copied, since it exists by UUID in the
     * timeline but not in the present, while the outside item stays. It then checks the return
     * bookkeeping and the room lookup without a machine position.
     */
    private static void verifyCargo(MinecraftServer server) {
        try {
            class_3218 overworld = server.method_30002();
            if (timeline == null || timelineKey == null) {
                passed = false;
                finish(server);
                return;
            }
            class_3218 pastWorld = timeline.world();

            // case 8 — the item from the room arrived in the past
            boolean arrived = insideItem != null
                    && pastWorld.method_14190(insideItem.method_5667()) != null;
            passed &= check("17 Fracht ist in der Vergangenheit angekommen", arrived);
            boolean gone = insideItem != null
                    && overworld.method_14190(insideItem.method_5667()) == null;
            passed &= check("18 Fracht ist aus der Gegenwart verschwunden (nicht verdoppelt)", gone);

            // case 9 — the item outside the room stays here
            boolean stayed = outsideItem != null
                    && overworld.method_14190(outsideItem.method_5667()) != null;
            passed &= check("19 Gegenstand ausserhalb des Raums ist zurueckgeblieben", stayed);

            // checkReturnBookkeeping uses its own random traveller and ends that journey itself,
            // so it leaves no open journey behind for stage 6.
            passed &= checkReturnBookkeeping(server, overworld, snapshotId, timelineKey);

            // Without a machine the room lookup must return null instead of throwing.
            boolean noRoomWithoutMachine;
            // A RuntimeException here counts as a failure of check 23a instead of aborting the
            // stage through the outer handler.
            try {
                noRoomWithoutMachine = RoomCargo.roomAt(overworld, null) == null;
            } catch (RuntimeException e) {
                ChronoShift.LOGGER.error("[TIMELINETEST] Notausgang ohne Maschine wirft eine Ausnahme", e);
                noRoomWithoutMachine = false;
            }
            passed &= check("23a Notausgang ohne Maschine liefert keinen Raum statt abzustuerzen", noRoomWithoutMachine);

            // Stage 6 runs the restart checks after the settle pause.
            wait(6);
        } catch (Throwable t) {
            ChronoShift.LOGGER.error("[TIMELINETEST] Abbruch durch Ausnahme", t);
            passed = false;
            finish(server);
        }
    }

    /**
     * Sleep, restart and wake of the timeline, followed by the checks that
     * run against the woken timeline, and the final clean-up.
     */
    private static void verifyRestart(MinecraftServer server) {
        // Fetched outside the try for the clean-up; finish is reached on every path out of this
        // stage.
        class_3218 overworld = server.method_30002();
        try {
            if (timeline == null || timelineKey == null) {
                passed = false;
                finish(server);
                return;
            }
            // Kept in a local because the static fields are cleared during clean-up while the
            // later checks still need the key.
            class_5321<class_1937> key = timelineKey;
            // Taken before the restart and compared afterwards in checks 27 and 30; cargoId is
            // only logged at the end.
            int entriesBefore = timeline.past().entryCount();
            long timeBefore = timeline.world().method_8532();
            UUID cargoId = insideItem == null ? null : insideItem.method_5667();

            // Ein offener Rueckweg haelt die leere Zeitlinie geladen.
            TravelData data = TravelData.get(server);
            // The return point names this timeline's key and snapshot; it is what keeps the empty
            // timeline loaded through sleepIfDone in check 24b and awake through the first restart
            // in check 26.
            data.beginJourney(RESTART_TESTER, new TravelData.ReturnPoint(
                    overworld.method_27983(), class_243.method_24953(OUTSIDE), 0, 0,
                    MACHINE, snapshotId, key, null, null));
            // No traveller is inside the timeline at this point, so it must report itself
            // abandoned.
            passed &= check("24a leere Zeitlinie meldet sich als leer ("
                            + timeline.travellerCount() + " anwesend)",
                    timeline.isAbandoned() && timeline.travellerCount() == 0);
            // sleepIfDone may unload an abandoned timeline; the open return point has to prevent
            // that.
            TimelineManager.sleepIfDone(server, key);
            passed &= check("24b leere Zeitlinie bleibt geladen, solange ein Rueckweg auf sie zeigt",
                    TimelineManager.forWorld(key) != null);
            passed &= check("24c Zeitlinie gilt als Laufzeit-Dimension, die Overworld nicht",
                    RuntimeDimensionManager.isRuntimeDimension(key)
                            && !RuntimeDimensionManager.isRuntimeDimension(class_1937.field_25179));

            // Eine Zeitlinie darf Namen tragen; der Name wird gekuerzt und
            // von Formatierung befreit.
            TimelineRegistry registry = TimelineRegistry.get(server);
            // The input starts with a formatting code character; check 25b expects the label to
            // drop that character, keep the letter after it and fit MAX_LABEL_LENGTH.
            String tooLong = "\u00a7cVor dem Brand, und noch viel weiter";
            passed &= check("25a Zeitlinie laesst sich benennen",
                    registry.rename(snapshotId, TimelineRegistry.sanitizeLabel(tooLong)));
            TimelineRegistry.Entry named = registry.findBySnapshot(snapshotId);
            // A missing entry gives an empty label, which fails the startsWith check below.
            String label = named == null ? "" : named.label();
            passed &= check("25b Name gekuerzt und von Formatierung befreit (\"" + label + "\")",
                    label.length() <= TimelineRegistry.MAX_LABEL_LENGTH
                            && label.indexOf('\u00a7') < 0 && label.startsWith("cVor dem Brand"));

            // simulateRestart returns how many timelines came back; with the open return point
            // exactly one must, under the same key.
            int alive = TimelineManager.simulateRestart(server);
            passed &= check("26 Zeitlinie ueberlebt den Neustart (" + alive + " wieder aktiv)",
                    alive == 1 && TimelineManager.forWorld(key) != null);
            // From here the instance found after the restart is used; the earlier static timeline
            // object is not checked again.
            Timeline restored = TimelineManager.forWorld(key);
            if (restored == null) {
                passed = false;
                finish(server);
                return;
            }
            class_3218 pastWorld = restored.world();

            // The reloaded past must hold as many entries as before and belong to the same
            // snapshot.
            passed &= check("27 gesicherte Vergangenheit zurueckgelesen ("
                            + restored.past().entryCount() + " von " + entriesBefore + " Eintraegen, Zeitpunkt "
                            + restored.past().snapshotId() + ")",
                    restored.past().entryCount() == entriesBefore
                            && restored.past().snapshotId() == snapshotId);

            // enqueue returns false for a chunk already stamped, so the test field must not be
            // queued again after the restart.
            passed &= check("28 aufgebaute Chunks gelten weiter als fertig ("
                            + restored.stampedChunkCount() + " gemerkt)",
                    !restored.enqueue(FIELD) && restored.stampedChunkCount() >= 1);
            pastWorld.method_22350(CHANGED);
            passed &= check("29 zurueckgedrehter Block steht noch: erwartet Stein, gefunden "
                            + name(pastWorld, CHANGED),
                    pastWorld.method_8320(CHANGED).method_27852(class_2246.field_10340));

            // Die eigene Uhr reist mit der Welt.
            long timeAfter = pastWorld.method_8532();
            // The clock may move a little between the two reads; up to 100 ticks of difference are
            // allowed.
            passed &= check("30 eigene Tageszeit ueberlebt den Neustart ("
                            + timeBefore + " -> " + timeAfter + ")",
                    Math.abs(timeAfter - timeBefore) <= 100);
            // The label given before the restart must come back unchanged from the registry.
            TimelineRegistry.Entry afterRestart = TimelineRegistry.get(server).findBySnapshot(snapshotId);
            passed &= check("30a vergebener Name ueberlebt den Neustart (\""
                            + (afterRestart == null ? "" : afterRestart.label()) + "\")",
                    afterRestart != null && afterRestart.label().equals(label));

            // Ohne offenen Rueckweg wird die Zeitlinie beim Neustart nicht
            // geweckt, bleibt aber im Verzeichnis.
            data.endJourney(RESTART_TESTER);
            // With the return point gone the restart must wake nothing and return 0, while the
            // registry entry stays.
            int aliveWithoutJourney = TimelineManager.simulateRestart(server);
            passed &= check("31 Zeitlinie ohne offenen Rueckweg wird nicht geweckt"
                            + " (" + aliveWithoutJourney + " geladen)",
                    aliveWithoutJourney == 0);
            passed &= check("31a schlafende Zeitlinie steht weiter im Verzeichnis",
                    TimelineManager.knowsTimelineFor(server, snapshotId));
            // cleanupOrphanedFolders returns how many leftovers it removed; the sleeping timeline
            // must not count as one and must stay registered.
            int cleaned = RuntimeDimensionManager.cleanupOrphanedFolders(server);
            passed &= check("32 Aufraeumen verschont die schlafende Zeitlinie ("
                            + cleaned + " Ueberrest(e) entfernt)",
                    cleaned == 0 && TimelineManager.knowsTimelineFor(server, snapshotId));
            TimelineRegistry.Entry sleeping = TimelineRegistry.get(server).findBySnapshot(snapshotId);
            // wake reopens the timeline from its registry entry; a missing entry leaves woken null
            // and fails check 32a.
            Timeline woken = sleeping == null ? null : TimelineManager.wake(server, sleeping);
            passed &= check("32a schlafende Zeitlinie laesst sich wieder wecken",
                    woken != null && TimelineManager.forWorld(key) != null);
            // Geweckt erinnert sie sich an ihren Stand.
            if (woken != null) {
                // Check 32b needs the reverted stone and the test field still counted as stamped
                // after waking.
                woken.world().method_22350(CHANGED);
                passed &= check("32b geweckte Zeitlinie hat ihren Stand behalten: erwartet Stein, gefunden "
                                + name(woken.world(), CHANGED)
                                + ", " + woken.stampedChunkCount() + " Chunk(s) aufgebaut",
                        woken.world().method_8320(CHANGED).method_27852(class_2246.field_10340)
                                && !woken.enqueue(FIELD));
            }
            if (woken != null) {
                // Only the machine admitted in buildPast is expected here; a second one is added
                // and removed below.
                passed &= check("33 Maschinenliste hat den Neustart ueberlebt ("
                                + woken.machines().size() + " Maschine(n))",
                        woken.machines().size() == 1 && woken.hasMachineAt(MACHINE));

                // Zwei Reisen zum selben Zeitpunkt. Die zweite nimmt die juengere
                // Rechnung und landet in DERSELBEN Welt.
                long computedBefore = woken.past().computedAt();
                // rebuildPast computes the same snapshot again with a later computedAt; openOrJoin
                // must return the existing timeline object and swap in the newer past.
                PastSnapshot fresher = rebuildPast(server, overworld, snapshotId);
                Timeline joined = TimelineManager.openOrJoin(server, snapshotId, fresher, UUID.randomUUID());
                passed &= check("34 zweite Reise zum selben Zeitpunkt landet in DERSELBEN Zeitlinie",
                        joined == woken);
                // fresher is null when the rebuild failed, which fails check 35.
                passed &= check("35 die juengere Rueckrechnung ersetzt die aeltere ("
                                + computedBefore + " -> " + woken.past().computedAt() + ")",
                        fresher != null && woken.past().computedAt() == fresher.computedAt()
                                && woken.past().computedAt() > computedBefore);

                // Eine aeltere Rechnung darf die juengere nicht verdraengen.
                PastSnapshot older = new PastSnapshot.Builder()
                        .build(snapshotId, 0L, computedBefore - 1, 0L, woken.past().entities());
                passed &= check("36 die aeltere Rueckrechnung verdraengt die juengere nicht",
                        !woken.replacePastIfNewer(older));

                // Zwei Maschinen in einer Zeitlinie, zwei Schutzbereiche.
                class_2338 secondCore = MACHINE.method_10069(64, 0, 0);
                // The second core lies 64 blocks along x from MACHINE, its protected box spanning
                // from the core to the core offset by 4 on each axis, so it gives a second,
                // separate protected area.
                woken.addMachine(new PastMachine(secondCore,
                        class_3341.method_34390(secondCore, secondCore.method_10069(4, 4, 4)), null));
                passed &= check("37 zwei Maschinen, zwei Schutzbereiche",
                        woken.machines().size() == 2 && woken.protectedAreas().size() == 2
                                && woken.hasMachineAt(secondCore));

                // Eine heimgefahrene Maschine ist kein Schutzbereich mehr.
                passed &= check("38 heimgefahrene Maschine verschwindet aus der Liste",
                        woken.removeMachine(secondCore)
                                && woken.machines().size() == 1
                                && woken.hasMachineAt(MACHINE));

                // The four sub-checks share the woken timeline and run in this order;
                // checkMachines moves the MACHINE copy home and builds and clears a machine at the
                // coordinates checkKeepFlag later uses for LEFT_CORE.
                passed &= checkExcursions(server, woken, key);
                passed &= checkLanding(woken.world());
                passed &= checkChunkStamping(server, woken);
                passed &= checkMachines(server, woken);
            }

            // Eine behaltene Zeitlinie ueberlebt ihre Verfallszeit.
            passed &= checkKeepFlag(server, key, snapshotId);

            // Das Verlassen laesst die Zeitlinie bestehen, also raeumen WIR auf.
            TimelineManager.remove(server, key);
            // remove must also unload the world, so the server no longer returns one for the key.
            passed &= check("24 Zeitlinie entfernt", server.method_3847(key) == null);
            // Afterwards neither the active timelines nor the registry may know this snapshot.
            passed &= check("25 keine Zeitlinie mehr aktiv und keine mehr eingetragen",
                    TimelineManager.activeCount() == 0
                            && !TimelineManager.knowsTimelineFor(server, snapshotId));
            // Only the UUID is logged, since the cargo existed only in the removed timeline.
            ChronoShift.LOGGER.info("[TIMELINETEST] Fracht {} ist mit der geloeschten Zeitlinie fort.", cargoId);

            // clean up
            timelineKey = null;
            // timelineKey is already null at this point, so finish below does not try to remove
            // the timeline again.
            timeline = null;
            // Clears the outside item, the machine and the test blocks in the present, then
            // releases the test field.
            if (outsideItem != null) {
                outsideItem.method_31472();
            }
            clearMachine(overworld);
            overworld.method_8501(CHANGED, class_2246.field_10124.method_9564());
            overworld.method_8501(UNTOUCHED, class_2246.field_10124.method_9564());
            overworld.method_8501(LOOTED, class_2246.field_10124.method_9564());
            overworld.method_17988(FIELD.field_9181, FIELD.field_9180, false);
        } catch (Throwable t) {
            ChronoShift.LOGGER.error("[TIMELINETEST] Abbruch durch Ausnahme", t);
            passed = false;
        }
        // Reached after success and after an exception alike; finish logs the verdict.
        finish(server);
    }

    /**
     * Clears every position of the machine pattern in the present, using the same facing
     * buildMachine used.
     */
    private static void clearMachine(class_3218 present) {
        LocalFrame frame = new LocalFrame(MACHINE, class_2350.field_11043);
        for (MachinePattern.Entry entry : MachinePattern.entries()) {
            present.method_8501(frame.toWorld(entry.u(), entry.v(), entry.w()),
                    class_2246.field_10124.method_9564());
        }
    }

    /** Recomputes the past of the given snapshot from the journal, as a second journey would. */
    @Nullable
    private static PastSnapshot rebuildPast(MinecraftServer server, class_3218 present, int snapshotId) {
        // Returns null when there is no journal, when no recorded snapshot has the id, or when the
        // rebuild throws; the caller treats null as a failed check.
        ChangeJournal journal = JournalManager.journalFor(present);
        if (journal == null) {
            return null;
        }
        // Scans the recorded snapshots for the id; the first match is rebuilt against the present
        // tick counter and returned.
        for (JournalIndex.SnapshotInfo info : journal.snapshots()) {
            if (info.id != snapshotId) continue;
            try {
                return PastSnapshotBuilder.build(journal, info, present.method_8510());
            } catch (Exception e) {
                ChronoShift.LOGGER.error("[TIMELINETEST] Zweite Rueckrechnung fehlgeschlagen", e);
                return null;
            }
        }
        return null;
    }

    /** Return point bookkeeping for a journey into the timeline. */
    private static boolean checkReturnBookkeeping(MinecraftServer server, class_3218 present,
                                                  int snapshotId, class_5321<class_1937> key) {
        // A fresh random traveller keeps this bookkeeping apart from the restart tester's journey.
        TravelData data = TravelData.get(server);
        UUID tester = UUID.randomUUID();
        data.beginJourney(tester, new TravelData.ReturnPoint(present.method_27983(),
                class_243.method_24953(CHANGED), 0, 0, MACHINE, snapshotId, key,
                null, null));

        boolean result = check("20 Rueckweg gespeichert", data.isTravelling(tester));
        // forSnapshot must find the open timeline through the snapshot id alone, with the same
        // world key.
        Timeline found = TimelineManager.forSnapshot(snapshotId);
        result &= check("21 Zeitpunkt " + snapshotId + " findet seine Zeitlinie ueber seine Nummer",
                found != null && found.worldKey().equals(key));
        // endJourney returns the stored return point and removes it; its snapshot id must match
        // and the traveller must no longer count as travelling.
        TravelData.ReturnPoint back = data.endJourney(tester);
        result &= check("22 Reise beendet, Rueckweg eingeloest und geloescht",
                back != null && back.snapshotId() == snapshotId && !data.isTravelling(tester));
        // Die Zeitlinie bleibt nach der Rueckkehr bestehen.
        result &= check("23 Zeitlinie ueberlebt die Rueckkehr (Regel: sie bleibt bestehen)",
                TimelineManager.knowsTimelineFor(server, snapshotId));
        // Each check is logged on its own; the combined result is folded into passed by the
        // caller.
        return result;
    }

    /** Builds the machine at {@link #MACHINE} with its core in the CHARGING state. */
    private static void buildMachine(class_3218 level) {
        // Every part uses its canonical state from the pattern, except the core, which gets a
        // north facing from the frame's direction and the CHARGING state that check 13 expects the
        // copy to inherit.
        LocalFrame frame = new LocalFrame(MACHINE, class_2350.field_11043);
        for (MachinePattern.Entry entry : MachinePattern.entries()) {
            class_2338 pos = frame.toWorld(entry.u(), entry.v(), entry.w());
            class_2680 state = entry.type().canonicalState();
            if (entry.type() == PartType.CORE) {
                state = state.method_11657(TimeMachineCoreBlock.FACING, class_2350.field_11043)
                        .method_11657(TimeMachineCoreBlock.MACHINE_STATE, MachineState.CHARGING);
            }
            level.method_8501(pos, state);
        }
    }

    /**
     * Spawns a single item without gravity and without motion.
     *
     * @return the item, or null if the world refused it
     */
    @Nullable
    private static class_1542 dropItem(class_3218 level, class_243 pos, class_1792 item) {
        // The item is created at the exact position given, not offset.
        class_1542 entity = new class_1542(level, pos.field_1352, pos.field_1351, pos.field_1350, new class_1799(item));
        // Gravity is turned off and motion set to zero so the item stays where dropped, inside or
        // outside the room.
        entity.method_5875(true);
        entity.method_18799(class_243.field_1353);
        // Returns null when the world refuses the spawn; the callers treat that as a failed check.
        return level.method_8649(entity) ? entity : null;
    }

    /**
     * Checks that a kept timeline survives an expired idle time, and that a
     * machine left behind in it comes home once the timeline is discarded.
     */
    private static boolean checkKeepFlag(MinecraftServer server, class_5321<class_1937> key, int snapshotId) {
        // Needs a registry entry and a positive idle limit; with either missing check 39 fails and
        // nothing else in this method runs.
        TimelineRegistry registry = TimelineRegistry.get(server);
        TimelineRegistry.Entry entry = registry.findBySnapshot(snapshotId);
        int limit = ChronoConfig.get().timelineIdleHoursUntilDiscard;
        if (entry == null || limit <= 0) {
            return check("39 Behalten pruefbar (Eintrag vorhanden, Verfallszeit aktiv)", false);
        }
        class_3218 present = server.method_30002();

        // Eine zweite Maschine in der Zeitlinie zuruecklassen.
        Timeline loaded = TimelineManager.forWorld(key);
        UUID leftTrip = UUID.randomUUID();
        // false when no loaded timeline exists for the key or when leaving the machine behind
        // fails.
        boolean leftBehind = loaded != null && leaveMachineBehind(server, loaded, leftTrip);

        // Die letzte Aktivitaet weit hinter die Verfallszeit schieben: nur das
        // Behalten haelt die Zeitlinie dann noch.
        long tooOld = server.method_30002().method_8510() - 2L * limit * 3600 * 20;
        // Sets the last activity two limits back, counting 3600 seconds of 20 ticks per hour: with
        // a limit of 24 hours that is 2 times 24 times 72000, or 3,456,000 ticks. The 2L keeps the
        // product in long arithmetic.
        registry.put(entry.withProgress(entry.computedAt(), entry.timeOfDay(), tooOld,
                entry.stampedChunks(), entry.machines()));

        // From here only the kept flag holds the timeline through the restart checked in 39a.
        boolean result = check("39 Zeitlinie laesst sich als 'behalten' markieren",
                registry.setKept(snapshotId, true));
        TimelineManager.simulateRestart(server);
        result &= check("39a behaltene Zeitlinie ueberlebt eine abgelaufene Verfallszeit",
                TimelineManager.knowsTimelineFor(server, snapshotId));

        // Die zurueckgelassene Maschine bleibt in der schlafenden Zeitlinie.
        MachineDisplacement.restoreAll(server);
        // restoreAll runs as it would at server start; the machine left in the sleeping timeline
        // must neither appear at home nor lose its blueprint.
        boolean leftAtHome = present.method_8320(LEFT_CORE).method_26204() instanceof TimeMachineCoreBlock;
        boolean leftStillAway = MachineDisplacement.blueprintOf(server, LEFT_CORE, leftTrip) != null;
        result &= check("54 Eine zurueckgelassene Maschine bleibt in"
                        + " ihrer schlafenden Zeitlinie, auch ueber einen Serverstart"
                        + " (vorbereitet: " + leftBehind + ", zu Hause: " + leftAtHome
                        + ", Bauplan wartet: " + leftStillAway + ")",
                leftBehind && !leftAtHome && leftStillAway);

        // Clearing the flag lets the expired idle time apply at the next restart, which must drop
        // the timeline from the registry and unload its world.
        result &= check("39b freigegeben verfaellt sie wieder", registry.setKept(snapshotId, false));
        TimelineManager.simulateRestart(server);
        result &= check("39c nach dem Freigeben ist sie weg",
                !TimelineManager.knowsTimelineFor(server, snapshotId) && server.method_3847(key) == null);

        // Verfaellt die Zeitlinie, kommt die Maschine MIT ihrem Inhalt zurueck.
        class_2338 chestSpot = new LocalFrame(LEFT_CORE, class_2350.field_11043).toWorld(1, 1, 3);
        // Counts only if the first slot holds diamonds; any other item, or no chest, gives 0.
        // Check 55 expects the four placed in leaveMachineBehind, now brought home from the
        // timeline.
        int diamondsHome = present.method_8321(chestSpot) instanceof class_2595 chest
                && chest.method_5438(0).method_31574(class_1802.field_8477) ? chest.method_5438(0).method_7947() : 0;
        boolean homeNow = present.method_8320(LEFT_CORE).method_26204() instanceof TimeMachineCoreBlock;
        boolean blueprintLeft = MachineDisplacement.blueprintOf(server, LEFT_CORE, leftTrip) != null;
        result &= check("55 Verfaellt die Zeitlinie, kommt die Maschine heim, wie sie"
                        + " drueben steht (Kern: " + homeNow + ", Kiste mit " + diamondsHome
                        + " von 4 Diamanten, Bauplan uebrig: " + blueprintLeft + ")",
                homeNow && diamondsHome == 4 && !blueprintLeft);
        // Bauplan und heimgekehrte Maschine wieder entfernen.
        TravelData.get(server).takeDisplaced(present.method_27983(), LEFT_CORE);
        // After taking the displaced record, every position in the machine box is cleared in the
        // present so the spot is empty again.
        class_3341 leftBox = new LocalFrame(LEFT_CORE, class_2350.field_11043).machineBox();
        for (class_2338 pos : class_2338.method_10094(
                leftBox.method_35415(), leftBox.method_35416(), leftBox.method_35417(),
                leftBox.method_35418(), leftBox.method_35419(), leftBox.method_35420())) {
            present.method_8544(pos);
            present.method_8501(pos, class_2246.field_10124.method_9564());
        }
        return result;
    }

    /**
     * Builds a READY machine at {@link #LEFT_CORE}, sends it off and leaves it
     * in the given timeline with a chest of four diamonds.
     */
    private static boolean leaveMachineBehind(MinecraftServer server, Timeline timeline, UUID trip) {
        // Builds a READY machine in the present so depart can send it off; on success a blueprint
        // exists under the core position and the trip id.
        class_3218 present = server.method_30002();
        LocalFrame frame = new LocalFrame(LEFT_CORE, class_2350.field_11043);
        for (MachinePattern.Entry entry : MachinePattern.entries()) {
            class_2680 state = entry.type().canonicalState();
            if (entry.type() == PartType.CORE) {
                state = state.method_11657(TimeMachineCoreBlock.FACING, class_2350.field_11043)
                        .method_11657(TimeMachineCoreBlock.MACHINE_STATE, MachineState.READY);
            }
            present.method_8501(frame.toWorld(entry.u(), entry.v(), entry.w()), state);
        }
        // A refused departure or a missing blueprint returns false, which makes check 54 fail.
        if (!MachineDisplacement.depart(present, LEFT_CORE, trip)) {
            return false;
        }
        DisplacedMachine blueprint = MachineDisplacement.blueprintOf(server, LEFT_CORE, trip);
        if (blueprint == null) {
            return false;
        }
        // Registers the machine in the timeline with the blueprint's box and the trip id, then
        // stamps the whole blueprint there, so the timeline holds the copy that later goes home.
        timeline.addMachine(new PastMachine(LEFT_CORE, blueprint.box(), trip));
        MachineDisplacement.stampWhole(timeline.world(), blueprint);
        // Fracht, damit die Heimfahrt beweisen kann, dass die Maschine
        // vollstaendig von drueben zurueckkommt.
        class_2338 chestSpot = frame.toWorld(1, 1, 3);
        // The chest sits at frame offset (1, 1, 3), the same spot checkKeepFlag reads in the
        // present after the machine comes home.
        timeline.world().method_8501(chestSpot, class_2246.field_10034.method_9564());
        if (timeline.world().method_8321(chestSpot) instanceof class_2595 chest) {
            chest.method_5447(0, new class_1799(class_1802.field_8477, 4));
            chest.method_5431();
            return true;
        }
        // Reached when the placed block has no chest entity.
        return false;
    }

    /**
     * Excursions from the timeline into the Nether and the End and back, and
     * a nether portal lit inside the timeline.
     */
    private static boolean checkExcursions(MinecraftServer server, Timeline home,
                                           class_5321<class_1937> key) {
        // The Nether and the End must both be loaded; otherwise check 40 fails and no excursion
        // runs.
        class_3218 nether = server.method_3847(class_1937.field_25180);
        class_3218 end = server.method_3847(class_1937.field_25181);
        class_3218 present = server.method_30002();
        if (nether == null || end == null) {
            return check("40 Nether und Ende geladen", false);
        }
        // Return point for this timeline, used only to ask which dimensions count as part of the
        // journey.
        TravelData.ReturnPoint point = new TravelData.ReturnPoint(class_1937.field_25179, class_243.field_1353,
                0, 0, MACHINE, snapshotId, key, null, null);

        // Nether und Ende gehoeren zur Reise, Gegenwart und fremde Zeitlinien nicht.
        boolean result = check("40 Nether und Ende sind ein Ausflug; Gegenwart und fremde"
                        + " Zeitlinie sind draussen",
                !TimelineManager.standsOutsideJourney(key, point)
                        && !TimelineManager.standsOutsideJourney(class_1937.field_25180, point)
                        && !TimelineManager.standsOutsideJourney(class_1937.field_25181, point)
                        && TimelineManager.standsOutsideJourney(class_1937.field_25179, point)
                        && TimelineManager.standsOutsideJourney(
                                RuntimeDimensionManager.keyFor("timeline_fremd"), point));

        // The nether target chunk stays loaded for both teleports and is released after the
        // homecoming.
        class_1923 netherField = new class_1923(NETHER_SPOT);
        nether.method_17988(netherField.field_9181, netherField.field_9180, true);
        nether.method_22350(NETHER_SPOT);

        // The traveller starts two blocks above CHANGED in the timeline, where it carries no
        // origin mark yet.
        class_1542 traveller = dropItem(home.world(),
                class_243.method_24953(CHANGED.method_10086(2)), class_1802.field_8600);
        boolean noOriginAtHome = traveller != null
                && TimelineExcursion.homeOf(server, traveller) == null;
        // Der Vermerk muss auf die Kopie uebergehen, die im Nether ankommt.
        class_1297 arrived = traveller == null ? null : traveller.method_5731(new class_5454(
                nether, class_243.method_24953(NETHER_SPOT), class_243.field_1353, 0, 0,
                class_5454.field_52245));
        // Teleporting yields a new entity in the Nether, so the check needs a different object
        // that carries the timeline key as ORIGIN and resolves back to this timeline.
        result &= check("41 Vermerk beim Schritt in den Nether gesetzt und auf die Kopie"
                        + " uebertragen",
                noOriginAtHome && arrived != null && arrived != traveller
                        && key.equals(arrived.getAttached(TimelineExcursion.ORIGIN))
                        && TimelineExcursion.homeOf(server, arrived) == home);

        // Asks the nether portal block, cast to its class, where the marked entity would go from
        // the Nether; it must be the timeline world.
        class_5454 viaNether = arrived == null ? null
                : ((class_2423) class_2246.field_10316).method_60770(nether, arrived, NETHER_SPOT);
        result &= check("42 Netherportal aus dem Nether fuehrt in die Zeitlinie statt in"
                        + " die Gegenwart" + (viaNether == null ? "" :
                        " (" + viaNether.comp_2820().method_27983().method_29177() + ")"),
                viaNether != null && viaNether.comp_2820() == home.world());

        // Ohne Vermerk bleibt der Ausgang die Gegenwart, und der Hinweg in den
        // Nether bleibt unveraendert.
        class_1542 stranger = new class_1542(nether, NETHER_SPOT.method_10263(), NETHER_SPOT.method_10264(),
                NETHER_SPOT.method_10260(), new class_1799(class_1802.field_8600));
        // stranger is constructed but never spawned; it only serves as an unmarked entity, for
        // which netherExitWorld must return its third argument in both directions.
        result &= check("42a ohne Vermerk bleibt die Gegenwart das Ziel, der Hinweg in den"
                        + " Nether bleibt unberuehrt",
                TimelineExcursion.netherExitWorld(nether, stranger, present) == present
                        && TimelineExcursion.netherExitWorld(home.world(), stranger, nether) == nether);

        // Asks the end portal the same way from the End; the destination must be the timeline
        // world, with a y above that world's method_31607 value.
        class_5454 viaEnd = arrived == null ? null
                : ((class_2334) class_2246.field_10027).method_60770(end, arrived, class_2338.field_10980);
        result &= check("43 Endportal aus dem Ende fuehrt an den Weltspawn der Zeitlinie"
                        + (viaEnd == null ? "" : " (" + viaEnd.comp_2820().method_27983().method_29177() + ")"),
                viaEnd != null && viaEnd.comp_2820() == home.world()
                        && viaEnd.comp_2821().field_1351 > home.world().method_31607());

        // Heimkehr: der Vermerk erledigt sich, sobald der Weg in der Heimat endet.
        class_1297 back = arrived == null ? null : arrived.method_5731(new class_5454(
                home.world(), class_243.method_24953(CHANGED.method_10086(2)), class_243.field_1353, 0, 0,
                class_5454.field_52245));
        // Teleporting back into the timeline must drop the ORIGIN mark so homeOf returns null; the
        // returned entity is then discarded.
        result &= check("44 Heimkehr in die Zeitlinie loescht den Vermerk",
                back != null && back.getAttached(TimelineExcursion.ORIGIN) == null
                        && TimelineExcursion.homeOf(server, back) == null);
        if (back != null) {
            back.method_31472();
        }
        nether.method_17988(netherField.field_9181, netherField.field_9180, false);

        // Ein Feuer im Obsidianrahmen entzuendet in der Zeitlinie ein Portal.
        class_3218 past = home.world();
        // Builds a frame 4 wide and 5 tall at a fixed z: the outer ring gets the frame block and
        // the inner 2 by 3 is cleared. For example dx 1, dy 2 is inside, while dx 3 or dy 4 is
        // frame.
        for (int dx = 0; dx < 4; dx++) {
            for (int dy = 0; dy < 5; dy++) {
                boolean frame = dx == 0 || dx == 3 || dy == 0 || dy == 4;
                past.method_8501(PORTAL_FRAME.method_10069(dx, dy, 0),
                        frame ? class_2246.field_10540.method_9564() : class_2246.field_10124.method_9564());
            }
        }
        class_2338 inside = PORTAL_FRAME.method_10069(1, 1, 0);
        // Fire goes at the lowest inner position, offset (1, 1); check 45 expects a nether portal
        // block there right after.
        past.method_8501(inside, class_2246.field_10036.method_9564());
        result &= check("45 Feuer im Obsidianrahmen entzuendet in der Zeitlinie ein"
                        + " Netherportal (gefunden: " + name(past, inside) + ")",
                past.method_8320(inside).method_27852(class_2246.field_10316));
        return result;
    }

    /** Landing spot checks: water, a block and lava at the landing position. */
    private static boolean checkLanding(class_3218 world) {
        // floor is one below LANDING and feet is its y: 103 and 104. floor + 6, 109, is only
        // reported as the height of a machine roof.
        int x = LANDING.method_10263();
        int z = LANDING.method_10260();
        int floor = LANDING.method_10264() - 1;
        int feet = LANDING.method_10264();

        // Water at the landing spot keeps it as the landing spot.
        world.method_8501(LANDING.method_10074(), class_2246.field_10340.method_9564());
        // With a solid floor under the spot, the column from feet up to feet + 4 is cleared, then
        // water fills feet and feet + 1; find must still return 104.
        for (int dy = 0; dy <= 4; dy++) {
            world.method_8501(LANDING.method_10086(dy), class_2246.field_10124.method_9564());
        }
        world.method_8501(LANDING, class_2246.field_10382.method_9564());
        world.method_8501(LANDING.method_10084(), class_2246.field_10382.method_9564());
        double inWater = SafeLanding.find(world, x, z, feet).field_1351;
        boolean result = check("46 Wasser am Landeplatz bleibt der Landeplatz (erwartet " + feet
                        + ", gefunden " + inWater + "; das Dach der Maschine waere "
                        + (floor + 6) + ")",
                inWater == feet);

        // block
        world.method_8501(LANDING, class_2246.field_10340.method_9564());
        // A solid block at feet with air above must raise the landing by exactly one, to 105.
        world.method_8501(LANDING.method_10084(), class_2246.field_10124.method_9564());
        double onBlock = SafeLanding.find(world, x, z, feet).field_1351;
        result &= check("47 Block am Landeplatz: einen Schritt hoeher statt auf dem Dach"
                        + " (erwartet " + (feet + 1) + ", gefunden " + onBlock + ")",
                onBlock == feet + 1);

        // lava
        world.method_8501(LANDING, class_2246.field_10164.method_9564());
        // With lava at feet, any result other than 104 passes.
        world.method_8501(LANDING.method_10084(), class_2246.field_10124.method_9564());
        double inLava = SafeLanding.find(world, x, z, feet).field_1351;
        result &= check("48 Lava am Landeplatz wird gemieden (gefunden " + inLava + ")",
                inLava != feet);
        // Clears from floor to feet + 4, 103 to 108, including the floor block placed above.
        for (int dy = -1; dy <= 4; dy++) {
            world.method_8501(LANDING.method_10086(dy), class_2246.field_10124.method_9564());
        }
        return result;
    }

    /**
     * A chunk whose present is not loaded is put back instead of loading the
     * present while waiting, and is caught up once the present is loaded.
     */
    private static boolean checkChunkStamping(MinecraftServer server, Timeline home) {
        // The far chunk lies 500 chunks past FIELD on both axes. Its present must be unloaded, so
        // an already loaded one fails check 49 at once.
        class_3218 present = server.method_30002();
        class_3218 past = home.world();
        class_1923 far = new class_1923(FIELD.field_9181 + 500, FIELD.field_9180 + 500);
        if (present.method_14178().method_21730(far.field_9181, far.field_9180) != null) {
            return check("49 Vorbedingung: die Gegenwart dieses Chunks ist nicht geladen", false);
        }
        // Loading the chunk in the timeline is what queues it for stamping.
        past.method_8497(far.field_9181, far.field_9180);

        boolean queued = home.hasPendingBlocks();
        // drainOnce must build nothing while the present chunk is unloaded, and must not load it,
        // leaving the chunk queued.
        int built = TimelineManager.drainOnce(server, home);
        boolean presentStillCold = present.method_14178().method_21730(far.field_9181, far.field_9180) == null;
        boolean result = check("49 Ein Chunk ohne geladene Gegenwart wird zurueckgestellt"
                        + " statt wartend geladen (vorgemerkt " + queued
                        + ", aufgebaut " + built + ", Overworld noch ungeladen " + presentStillCold + ")",
                queued && built == 0 && presentStillCold && home.hasPendingBlocks());

        // Once the present is loaded, the chunk is stamped.
        present.method_8497(far.field_9181, far.field_9180);
        // With the present loaded, one drain must build exactly that chunk and empty the queue.
        int later = TimelineManager.drainOnce(server, home);
        result &= check("49a Sobald die Gegenwart geladen ist, wird er nachgeholt (aufgebaut "
                        + later + ", Warteschlange leer " + !home.hasPendingBlocks() + ")",
                later == 1 && !home.hasPendingBlocks());

        // A released chunk that was never stamped may be queued again.
        class_1923 other = new class_1923(far.field_9181 + 1, far.field_9180);
        // A second enqueue of the same chunk is refused; after release the never-stamped chunk may
        // be queued again, unlike the stamped test field in checks 28 and 32b.
        boolean first = home.enqueue(other);
        boolean second = home.enqueue(other);
        home.release(other);
        boolean third = home.enqueue(other);
        result &= check("49b Ein nie aufgebauter Chunk wird freigegeben und darf wieder in"
                        + " die Warteschlange (erst " + first + ", nochmal " + second
                        + ", nach Freigabe " + third + ")",
                first && !second && third);
        return result;
    }

    /**
     * Landing into built terrain, the fallback search, the machine's way home
     * as it stands in the timeline, and a machine built in the timeline.
     */
    private static boolean checkMachines(MinecraftServer server, Timeline home) {
        // Four scenarios in the woken timeline, each leaving the worlds as the next expects:
        // landing into filled ground, the fallback search over a hollow, the MACHINE copy's trip
        // home, and a machine built in the timeline.
        class_3218 present = server.method_30002();
        class_3218 past = home.world();
        LocalFrame frame = new LocalFrame(MACHINE, class_2350.field_11043);

        // Fill the machine's room with stone in the timeline.
        for (MachinePattern.Entry entry : MachinePattern.entries()) {
            // Only interior and entrance positions are filled, so the structure stays whole and
            // only its room is blocked.
            PartType type = entry.type();
            if (type != PartType.INTERIOR && type != PartType.ENTRANCE) {
                continue;
            }
            past.method_8501(frame.toWorld(entry.u(), entry.v(), entry.w()),
                    class_2246.field_10340.method_9564());
        }
        class_2338 centre = frame.interiorCenter();
        // landIn must clear the filled room and return the centre of the interior block: x and z
        // plus 0.5, y unchanged.
        class_243 landing = TimelineManager.landIn(server, home, MACHINE, null,
                centre.method_10263(), centre.method_10260(), centre.method_10264());

        // The landing must clear the room and put the traveller into it.
        boolean roomClear = past.method_8320(centre).method_26215()
                && past.method_8320(centre.method_10086(2)).method_26215();
        boolean valid = StructureValidator.isValid(past, frame);
        boolean result = check("50 Eine Maschine, die in aufgebautes Gelaende nach"
                        + "reist, bringt ihren leeren Raum mit (Raum frei: " + roomClear
                        + ", Bauform gueltig: " + valid + ", gelandet bei " + landing
                        + ", erwartet y=" + centre.method_10264() + ")",
                roomClear && valid
                        && landing.field_1351 == centre.method_10264()
                        && landing.field_1352 == centre.method_10263() + 0.5
                        && landing.field_1350 == centre.method_10260() + 0.5);

        // A path on top of a hollow: the fallback search must stay on the path.
        class_2338 column = freeColumn(past);
        // Without a free column check 51 fails and nothing is built.
        if (column == null) {
            result &= check("51 freie Saeule fuer die Landeplatz-Pruefung gefunden", false);
        } else {
            int top = column.method_10264();
            int x = column.method_10263();
            int z = column.method_10260();
            // With top 130 the column from 118 to 129 becomes stone, except air from 125 to 127
            // and the path block at 129. The search starts at 118, below the hollow, and must
            // return 130, on the path.
            for (int y = top - 12; y <= top - 1; y++) {
                class_2680 state = y >= top - 5 && y <= top - 3
                        ? class_2246.field_10124.method_9564()
                        : y == top - 1 ? class_2246.field_10194.method_9564()
                        : class_2246.field_10340.method_9564();
                past.method_8501(new class_2338(x, y, z), state);
            }
            double found = SafeLanding.find(past, x, z, top - 12).field_1351;
            result &= check("51 Die Ersatzsuche bleibt auf dem Trampelpfad, statt in"
                            + " den Hohlraum darunter zu fallen (gefunden y=" + found
                            + ", Oberflaeche " + top + ", Hohlraum " + (top - 5) + ")",
                    found == top);
            // Clears the same twelve positions again.
            for (int y = top - 12; y <= top - 1; y++) {
                past.method_8501(new class_2338(x, y, z), class_2246.field_10124.method_9564());
            }
        }

        // The machine goes home as it stands in the timeline, chest included.
        UUID trip = UUID.randomUUID();
        // The present machine departs and a copy with the trip id is registered. The five diamonds
        // exist only in the timeline's chest, so five at home shows the trip brought back the
        // timeline's state.
        boolean departed = MachineDisplacement.depart(present, MACHINE, trip);
        home.addMachine(new PastMachine(MACHINE, frame.machineBox(), trip));
        class_2338 chestSpot = frame.toWorld(1, 1, 3);
        past.method_8501(chestSpot, class_2246.field_10034.method_9564());
        if (past.method_8321(chestSpot) instanceof class_2595 chest) {
            chest.method_5447(0, new class_1799(class_1802.field_8477, 5));
            chest.method_5431();
        }
        // transportVehicle moves the machine at MACHINE home; afterwards the copy, the chest over
        // there, the timeline's machine entry and the displaced record must all be gone.
        TimelineManager.transportVehicle(server, home, MACHINE);

        int diamondsHome = present.method_8321(chestSpot) instanceof class_2595 homeChest
                ? homeChest.method_5438(0).method_7947() : 0;
        boolean copyGone = !(past.method_8320(MACHINE).method_26204() instanceof TimeMachineCoreBlock)
                && past.method_8320(chestSpot).method_26215();
        result &= check("52 Heim faehrt die Maschine, wie sie drueben steht (zu Hause: Kern "
                        + (present.method_8320(MACHINE).method_26204() instanceof TimeMachineCoreBlock)
                        + ", Kiste mit " + diamondsHome + " von 5 Diamanten; drueben weg: "
                        + copyGone + "; Bauplan uebrig: "
                        + (TravelData.get(server).findDisplaced(present.method_27983(), MACHINE) != null) + ")",
                departed
                        && present.method_8320(MACHINE).method_26204() instanceof TimeMachineCoreBlock
                        && diamondsHome == 5
                        && copyGone
                        && !home.hasMachineAt(MACHINE)
                        && TravelData.get(server).findDisplaced(present.method_27983(), MACHINE) == null);
        // The chest spot is cleared in the present so no chest is left behind.
        present.method_8544(chestSpot);
        present.method_8501(chestSpot, class_2246.field_10124.method_9564());

        // A machine built in the timeline: free space at home is accepted,
        // bedrock in its room is refused.
        class_2338 builtCore = new class_2338(599, 142, 598);
        // builtCore has the same coordinates as LEFT_CORE; this machine is cleared at the end,
        // before checkKeepFlag builds there.
        LocalFrame built = new LocalFrame(builtCore, class_2350.field_11043);
        int solidParts = 0;
        for (MachinePattern.Entry entry : MachinePattern.entries()) {
            class_2680 state = entry.type().canonicalState();
            if (entry.type() == PartType.CORE) {
                state = state.method_11657(TimeMachineCoreBlock.FACING, class_2350.field_11043)
                        .method_11657(TimeMachineCoreBlock.MACHINE_STATE, MachineState.READY);
            }
            // solidParts counts the non-empty states placed, the number check 53a expects standing
            // at home afterwards.
            if (!state.method_26215()) solidParts++;
            past.method_8501(built.toWorld(entry.u(), entry.v(), entry.w()), state);
        }
        class_2338 inside = built.interiorCenter();

        // returnRefusal returns null when the machine may go home and a reason otherwise; a
        // blocking block at the interior centre in the present must cause a refusal. Stone is put
        // there afterwards, which the trip must clear.
        String whenFree = TimelineManager.returnRefusal(server, past, builtCore);
        present.method_8501(inside, class_2246.field_9987.method_9564());
        String whenBedrock = TimelineManager.returnRefusal(server, past, builtCore);
        present.method_8501(inside, class_2246.field_10340.method_9564());
        result &= check("53 Drueben gebaute Maschine: freier Platz in der Gegenwart angenommen"
                        + " (" + (whenFree == null) + "), Grundgestein abgelehnt ("
                        + (whenBedrock != null) + ")",
                whenFree == null && whenBedrock != null);

        // After the trip it stands at the same place at home, the stone in its room cleared.
        TimelineManager.transportVehicle(server, home, builtCore);
        // Counts every pattern position holding a block at home; the count must equal solidParts,
        // with the stone in the room gone.
        int standing = 0;
        for (MachinePattern.Entry entry : MachinePattern.entries()) {
            if (!present.method_8320(built.toWorld(entry.u(), entry.v(), entry.w())).method_26215()) {
                standing++;
            }
        }
        boolean builtGone = past.method_8320(builtCore).method_26215();
        result &= check("53a Sie steht danach an derselben Stelle in der Gegenwart"
                        + " (" + standing + " von " + solidParts + " Bloecken, der Fels im"
                        + " Raum geraeumt; drueben weg: " + builtGone + ")",
                standing == solidParts
                        && present.method_8320(inside).method_26215()
                        && builtGone
                        && present.method_8320(builtCore).method_26204() instanceof TimeMachineCoreBlock);

        // clean up
        for (MachinePattern.Entry entry : MachinePattern.entries()) {
            present.method_8501(built.toWorld(entry.u(), entry.v(), entry.w()),
                    class_2246.field_10124.method_9564());
        }
        // The present is cleared at every pattern position; the timeline copy is already gone
        // after the trip.
        return result;
    }

    /** First candidate column that is air from y 116 to 160, or null. */
    @Nullable
    private static class_2338 freeColumn(class_3218 present) {
        // Candidates are tried in order and the inner loop stops at the first occupied height. The
        // result always has y 130, the top checkMachines uses, and its column from 118 to 129 lies
        // inside the checked range.
        int[][] candidates = {{593, 593}, {606, 593}, {593, 606}, {606, 606}, {600, 592}};
        for (int[] candidate : candidates) {
            boolean empty = true;
            for (int y = 116; y <= 160 && empty; y++) {
                empty = present.method_8320(new class_2338(candidate[0], y, candidate[1])).method_26215();
            }
            if (empty) return new class_2338(candidate[0], 130, candidate[1]);
        }
        return null;
    }

    private static boolean check(String label, boolean ok) {
        // Logs OK or FAIL with the label and returns ok unchanged, so calls can be folded with &=.
        ChronoShift.LOGGER.info("[TIMELINETEST] {} {}", ok ? "OK  " : "FAIL", label);
        return ok;
    }

    private static String name(class_3218 level, class_2338 pos) {
        // Display name of the block at pos, used only in log messages.
        return level.method_8320(pos).method_26204().method_9518().getString();
    }

    /**
     * Ends the run from any stage: clears the schedule, removes a timeline still set in
     * timelineKey, releases the test field and logs the verdict before the final server call.
     */
    private static void finish(MinecraftServer server) {
        stage = 0;
        if (timelineKey != null) {
            TimelineManager.remove(server, timelineKey);
            timelineKey = null;
            timeline = null;
        }
        // An early end skips the cleanup stage, so the test field is released here too.
        server.method_30002().method_17988(FIELD.field_9181, FIELD.field_9180, false);
        ChronoShift.LOGGER.info("[TIMELINETEST] === ERGEBNIS: {} ===", passed ? "BESTANDEN" : "FEHLGESCHLAGEN");
        server.method_3747(false);
    }
}
