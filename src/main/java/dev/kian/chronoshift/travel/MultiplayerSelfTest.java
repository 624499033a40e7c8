/*
 * Runs a scripted two-player scenario on a live server, one step per server tick, to check how
 * time travel behaves when several machines and players share one past timeline. buildSteps queues
 * named steps in STEPS and tick drives them through the shared counters current and elapsed. Some
 * steps act once, some poll a condition until a tick limit, and some only wait. A thrown exception
 * or an expired limit sends control to the cleanup steps at cleanupIndex. Every result goes
 * through check, which folds it into passed for the final log line.
 */
package dev.kian.chronoshift.travel;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.block.LavaTankBlock;
import dev.kian.chronoshift.block.MachineState;
import dev.kian.chronoshift.block.TimeMachineCoreBlock;
import dev.kian.chronoshift.journal.ChangeJournal;
import dev.kian.chronoshift.journal.JournalManager;
import dev.kian.chronoshift.registry.ModBlocks;
import dev.kian.chronoshift.structure.LocalFrame;
import dev.kian.chronoshift.structure.MachinePattern;
import dev.kian.chronoshift.structure.PartType;
import dev.kian.chronoshift.structure.StructureValidator;
import dev.kian.chronoshift.timeline.PastMachine;
import dev.kian.chronoshift.timeline.Timeline;
import dev.kian.chronoshift.timeline.TimelineManager;
import dev.kian.chronoshift.timeline.TimelineRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.OptionalInt;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Selbsttest für zwei Spieler und mehrere Maschinen. Läuft nur, wenn
 * {@code CHRONOSHIFT_MULTIPLAYERTEST} gesetzt ist, und wartet dann auf die
 * Spieler Alpha und Beta.
 */
public final class MultiplayerSelfTest {

    /**
     * Players are looked up by exact name, so the test only starts once accounts with these two
     * names join.
     */
    private static final String ALPHA = "Alpha";
    private static final String BETA = "Beta";

    /**
     * Machine cores sit two blocks above FLOOR, and buildBase lays its ground layer one block
     * below FLOOR.
     */
    private static final int FLOOR = 200;
    private static final class_2338 CORE_A = new class_2338(4000, FLOOR + 2, 4000);
    /**
     * B is 30 blocks along x from A, and C is 30 blocks along z. This keeps the machines and the
     * hill apart inside one cleared field.
     */
    private static final class_2338 CORE_B = new class_2338(4030, FLOOR + 2, 4000);
    private static final class_2338 CORE_C = new class_2338(4000, FLOOR + 2, 3970);
    /** Neuer Platz für Maschine A nach dem Ortswechsel. */
    private static final class_2338 CORE_A_MOVED = new class_2338(4000, FLOOR + 2, 4040);
    /**
     * Bounds of the test field, inclusive. clearArea and buildBase use them, and so do inArea's
     * filters on displaced machines. Every core position above falls inside them, including
     * CORE_A_MOVED at z 4040.
     */
    private static final int MIN_X = 3970, MAX_X = 4060, MIN_Z = 3950, MAX_Z = 4060;

    /**
     * Default limit, in server ticks, for polling steps. At the usual 20 ticks per second that is
     * about one minute.
     */
    private static final int STEP_TIMEOUT = 1200;

    @FunctionalInterface
    private interface Step {
        /**
         * Returns true once the step is finished. elapsed counts the earlier ticks this step has
         * already run without finishing, starting at 0.
         */
        boolean run(MinecraftServer server, int elapsed);
    }

    /**
     * timeout is the most elapsed ticks the step may use before tick records a failure.
     */
    private record Named(String name, int timeout, Step step) {
    }

    private static final List<Named> STEPS = new ArrayList<>();
    /**
     * -1 keeps tick idle until the server has started and the steps are built. STEPS.size() means
     * the run is over.
     */
    private static int current = -1;
    /**
     * Index of the first cleanup step. jumpToCleanup uses it to tell a failure before cleanup from
     * a failure during cleanup.
     */
    private static int cleanupIndex;
    private static int elapsed;
    /**
     * Starts true and is only ever cleared, by check or by a thrown step.
     */
    private static boolean passed = true;
    /**
     * Snapshot every journey in this scenario targets. It stays -1 until the step that marks the
     * snapshot has run, and timeline() returns null until then.
     */
    private static int snapshotId = -1;

    private MultiplayerSelfTest() {
    }

    /**
     * Does nothing unless the environment variable exists. Its value is never read.
     */
    public static void registerIfEnabled() {
        if (System.getenv("CHRONOSHIFT_MULTIPLAYERTEST") == null) {
            return;
        }
        // The steps are built on server start, while the tick handler below is registered at once.
        // tick stays idle until current becomes 0 here.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            ChronoShift.LOGGER.info("[MPTEST] === Mehrere Spieler, mehrere Maschinen === Warte auf {} und {}.", ALPHA, BETA);
            buildSteps();
            current = 0;
        });
        ServerTickEvents.END_SERVER_TICK.register(MultiplayerSelfTest::tick);
    }

    /**
     * Order matters: each step relies on the world and player state the step before it left
     * behind.
     */
    private static void buildSteps() {
        // Clearing first means a second server start rebuilds the list instead of appending a
        // second copy.
        STEPS.clear();

        // Allows 12000 ticks, about ten minutes, for both players to join.
        waitUntil("Beide Spieler angemeldet", 12000, server -> online(server, ALPHA) != null && online(server, BETA) != null);

        // Resets both players: any charge is aborted and any open journey is ended before the
        // game-mode and ability settings are applied. The test's chunks are then forced.
        action("Spieler vorbereiten und Testfeld laden", server -> {
            for (String name : List.of(ALPHA, BETA)) {
                class_3222 p = player(server, name);
                TimeTravel.abortCharging(p);
                if (TravelData.get(server).isTravelling(p.method_5667())) {
                    TimeTravel.returnToPresent(p);
                }
                p.method_7336(class_1934.field_9220);
                p.method_31549().field_7479 = true;
                p.method_7355();
            }
            // The chunk range in forceArea covers the whole field, so the build steps below do not
            // touch chunks outside it.
            forceArea(server.method_30002(), true);
        });
        // Building waits until areaLoaded finds every forced chunk present.
        waitUntil("Testfeld geladen", STEP_TIMEOUT, server -> areaLoaded(server.method_30002()));

        action("Testfeld bauen", server -> {
            class_3218 ow = server.method_30002();
            // Displaced machines left in the field by an earlier run are dropped before the area
            // is cleared. Otherwise onlyBlueprintOf and noBlueprints would see them.
            discardLeftoverBlueprints(server);
            clearArea(ow);
            buildBase(ow);
            buildMachine(ow, CORE_A);
            put(player(server, ALPHA), ow, new class_243(3990.5, FLOOR, 3990.5));
            put(player(server, BETA), ow, new class_243(3992.5, FLOOR, 3990.5));
        });
        pause(100);

        // The snapshot is taken after the base and hill exist but before the hill is removed. The
        // past therefore still has rock where machine B is built later, and that is what checks 5
        // to 6a depend on.
        action("Zeitpunkt setzen", server -> {
            class_3218 ow = server.method_30002();
            ChangeJournal journal = JournalManager.journalFor(ow);
            if (journal == null) {
                throw new IllegalStateException("kein Journal");
            }
            snapshotId = journal.markSnapshot(ow.method_8510(), ow.method_8532()).id;
            // Always passes. It only logs which snapshot id was recorded.
            check("1 Zeitpunkt " + snapshotId + " gesetzt -- der Huegel an Maschine B steht noch", true);
        });
        pause(40);

        action("Huegel abtragen, Maschine B bauen", server -> {
            class_3218 ow = server.method_30002();
            // The same 7 by 7 footprint buildBase used for the hill. The loop covers FLOOR to
            // FLOOR+5, which removes the columns and their cap. The single layer at FLOOR-5 stays.
            for (int x = 4027; x <= 4033; x++) {
                for (int z = 3995; z <= 4001; z++) {
                    for (int y = FLOOR; y <= FLOOR + 5; y++) {
                        ow.method_8501(new class_2338(x, y, z), class_2246.field_10124.method_9564());
                    }
                }
            }
            buildMachine(ow, CORE_B);
            check("2 Maschinen A und B sind gueltig gebaut", valid(ow, CORE_A) && valid(ow, CORE_B));
        });
        pause(40);

        action("Alpha reist mit A", server -> {
            class_3218 ow = server.method_30002();
            // spot offsets are given in A's local frame. Alpha goes in at (-1, 3) and Beta is
            // moved well away, so only Alpha rides this trip.
            put(player(server, ALPHA), ow, spot(CORE_A, -1, 3));
            put(player(server, BETA), ow, new class_243(4030.5, FLOOR, 4012.5));
            check("3 Reise von Alpha angenommen",
                    TimeTravel.begin(player(server, ALPHA), CORE_A, snapshotId));
        });
        waitUntil("Alpha ist in der Vergangenheit", STEP_TIMEOUT,
                server -> inTimeline(player(server, ALPHA)));
        action("Alpha steht in A", server -> check(
                "4 Alpha kommt in Maschine A an " + where(player(server, ALPHA)),
                in(player(server, ALPHA), CORE_A)));

        // Polls the past world at a fixed offset from CORE_B until it holds the block buildBase
        // lays as stone. This shows that the site of B has been built on that side before Beta
        // travels.
        waitUntil("Die Stelle von B ist drueben aufgebaut", STEP_TIMEOUT, server -> {
            Timeline tl = timeline();
            return tl != null && tl.world().method_8320(CORE_B.method_10074().method_10076(2))
                    .method_27852(class_2246.field_10340);
        });
        action("Beta reist mit B hinterher", server -> {
            class_3222 beta = player(server, BETA);
            put(beta, server.method_30002(), spot(CORE_B, 0, 2));
            // Always passes. The real precondition is the wait step just before it.
            check("5 Vorbedingung: an der Stelle von B steht in der Vergangenheit Fels",
                    true);
            check("5a Reise von Beta angenommen",
                    TimeTravel.begin(beta, CORE_B, snapshotId));
        });
        waitUntil("Beta ist in der Vergangenheit", STEP_TIMEOUT,
                server -> inTimeline(player(server, BETA)));
        action("Wo ist Beta gelandet?", server -> {
            class_3222 beta = player(server, BETA);
            Timeline tl = timeline();
            check("6 Beta landet in der eigenen Maschine B statt in einer Hoehle "
                    + where(beta), in(beta, CORE_B));
            // Needs the offset block below B to be empty in the past and B's structure to validate
            // there. Beta's arrival must have replaced the rock with her machine.
            check("6a Der Raum von B ist drueben frei und die Bauform gueltig",
                    tl != null
                    && tl.world().method_8320(CORE_B.method_10074().method_10076(2)).method_26215()
                    && valid(tl.world(), CORE_B));
        });

        action("Beta steigt in A zu, Alpha faehrt heim", server -> {
            Timeline tl = requireTimeline();
            // Beta stands inside A in the past, so the trip Alpha starts next should take her home
            // in A as well.
            put(player(server, BETA), tl.world(), spot(CORE_A, 1, 2));
        });
        pause(20);
        action("Alpha klickt A", server ->
                check("7 Kern von A in der Vergangenheit angeklickt",
                        click(requireTimeline().world(), player(server, ALPHA), CORE_A)));
        // Return is not instant, so the check polls until both players are in the home world.
        waitUntil("Alpha und Beta sind zu Hause", STEP_TIMEOUT, server ->
                atHome(player(server, ALPHA)) && atHome(player(server, BETA)));
        action("Wer steht wo?", server -> {
            class_3218 ow = server.method_30002();
            class_3222 alpha = player(server, ALPHA);
            class_3222 beta = player(server, BETA);
            check("8 Alpha kommt in A an " + where(alpha), in(alpha, CORE_A));
            check("8a Beta ist in A mitgefahren und kommt auch in A an " + where(beta), in(beta, CORE_A));
            check("8b A steht zu Hause und nicht mehr in der Vergangenheit",
                    isCore(ow, CORE_A) && !coreInTimeline(CORE_A));
            // B is expected to be gone from home but listed in the timeline entry, because Beta
            // rode home in A and left B in the past.
            check("8c B bleibt in der Vergangenheit stehen, in der Beta sie zurueckgelassen hat "
                    + "(zu Hause: " + isCore(ow, CORE_B) + ", in der Zeitlinie eingetragen: "
                    + listedInTimeline(server, CORE_B) + ")",
                    !isCore(ow, CORE_B) && listedInTimeline(server, CORE_B));
            // onlyBlueprintOf fails on zero displaced machines as well as on extras, so exactly
            // B's must remain in the field.
            check("8d Keine offene Reise, nur B ist noch unterwegs",
                    noJourneys(server) && onlyBlueprintOf(server, CORE_B));
        });

        action("Alpha und Beta reisen mit A zu B", server -> {
            class_3218 ow = server.method_30002();
            // The trip just made may have drained A's tank, so it is refilled before the next
            // start.
            refuel(ow, CORE_A);
            put(player(server, ALPHA), ow, spot(CORE_A, -1, 3));
            put(player(server, BETA), ow, spot(CORE_A, 1, 2));
        });
        pause(40);
        action("Start", server ->
                check("8e Gemeinsame Reise mit A angenommen",
                        TimeTravel.begin(player(server, ALPHA), CORE_A, snapshotId)));
        waitUntil("Beide in der Vergangenheit", STEP_TIMEOUT, server ->
                inTimeline(player(server, ALPHA)) && inTimeline(player(server, BETA)));

        action("Beta geht zu B", server -> {
            Timeline tl = requireTimeline();
            check("8f B steht drueben noch, gueltig gebaut", valid(tl.world(), CORE_B));
            put(player(server, BETA), tl.world(), spot(CORE_B, 0, 2));
        });
        pause(20);
        action("Alpha klickt A", server ->
                click(requireTimeline().world(), player(server, ALPHA), CORE_A));
        waitUntil("Alpha ist zu Hause", STEP_TIMEOUT, server -> atHome(player(server, ALPHA)));
        action("Beta klickt B", server -> {
            // check returns its condition. On a failed click the fallback below still brings Beta
            // back so later steps can run.
            if (!check("8g Kern von B in der Vergangenheit angeklickt",
                    click(requireTimeline().world(), player(server, BETA), CORE_B))) {
                // Ohne Kern holt der Notweg Beta zurück, damit der Test weiterlaufen kann.
                TimeTravel.returnToPresent(player(server, BETA));
            }
        });
        waitUntil("Beta ist zu Hause", STEP_TIMEOUT, server -> atHome(player(server, BETA)));
        action("B ist abgeholt", server -> {
            class_3218 ow = server.method_30002();
            class_3222 beta = player(server, BETA);
            check("8h Beta kommt in B an " + where(beta), in(beta, CORE_B));
            check("8i A und B stehen beide zu Hause", isCore(ow, CORE_A) && isCore(ow, CORE_B));
            check("8j Keine offene Reise, keine Maschine mehr unterwegs",
                    noJourneys(server) && noBlueprints(server));
        });

        // Third round: Beta stays outside any machine in the past, and Alpha moves A to a new spot
        // while she is there.
        action("Alpha und Beta reisen gemeinsam mit A", server -> {
            class_3218 ow = server.method_30002();
            refuel(ow, CORE_A);
            put(player(server, ALPHA), ow, spot(CORE_A, -1, 3));
            put(player(server, BETA), ow, spot(CORE_A, 1, 2));
        });
        pause(40);
        action("Start", server ->
                check("9 Gemeinsame Reise angenommen",
                        TimeTravel.begin(player(server, ALPHA), CORE_A, snapshotId)));
        waitUntil("Beide in der Vergangenheit", STEP_TIMEOUT, server ->
                inTimeline(player(server, ALPHA)) && inTimeline(player(server, BETA)));

        action("Beta bleibt draussen, Alpha faehrt heim", server -> {
            check("10 Beide kommen in A an",
                    in(player(server, ALPHA), CORE_A) && in(player(server, BETA), CORE_A));
            // Puts Beta in the open in the past, away from every core, so Alpha's return leaves
            // her behind.
            put(player(server, BETA), requireTimeline().world(), new class_243(4000.5, FLOOR, 3960.5));
        });
        pause(20);
        action("Alpha klickt A", server ->
                click(requireTimeline().world(), player(server, ALPHA), CORE_A));
        waitUntil("Alpha ist zu Hause", STEP_TIMEOUT, server -> atHome(player(server, ALPHA)));

        action("Alpha zieht A um", server -> {
            check("11 Beta ist in der Vergangenheit zurueckgeblieben",
                    inTimeline(player(server, BETA)));
            refuel(server.method_30002(), CORE_A);
            // Moves A by x and z only. OptionalInt.empty() leaves the last argument unset.
            check("11a Ortswechsel von A angenommen",
                    MachineTeleport.begin(
                            player(server, ALPHA), CORE_A, CORE_A_MOVED.method_10263(), CORE_A_MOVED.method_10260(),
                            OptionalInt.empty()));
        });
        waitUntil("A steht am neuen Platz", STEP_TIMEOUT, server -> {
            class_3218 ow = server.method_30002();
            return isCore(ow, CORE_A_MOVED) && !isCore(ow, CORE_A);
        });

        // Also waits for hasPendingBlocks to be false, so C is not built over past blocks that are
        // still being placed.
        waitUntil("Die Stelle von C ist drueben aufgebaut", STEP_TIMEOUT, server -> {
            Timeline tl = timeline();
            return tl != null && !tl.hasPendingBlocks()
                    && tl.world().method_8320(CORE_C.method_10087(3)).method_27852(class_2246.field_10340);
        });

        action("Beta baut drueben Maschine C", server -> {
            Timeline tl = requireTimeline();
            // C exists only in the past, which checks whether a machine built there carries Beta
            // home and comes home with her.
            buildMachine(tl.world(), CORE_C);
            check("12 Maschine C in der Vergangenheit gueltig gebaut", valid(tl.world(), CORE_C));
            put(player(server, BETA), tl.world(), spot(CORE_C, 0, 2));
        });
        pause(20);
        action("Beta klickt C", server ->
                check("13 Kern von C angeklickt",
                        click(requireTimeline().world(), player(server, BETA), CORE_C)));
        waitUntil("Beta ist zu Hause", STEP_TIMEOUT, server -> atHome(player(server, BETA)));

        action("Wo ist Beta?", server -> {
            class_3218 ow = server.method_30002();
            class_3222 beta = player(server, BETA);
            check("14 Beta kommt in der drueben gebauten Maschine C an "
                    + where(beta), in(beta, CORE_C));
            // A's old spot is empty at home after the move, so Beta turning up there would show
            // the return target came from A's old position.
            check("14a Beta landet nicht an der leeren alten Stelle von A",
                    !in(beta, CORE_A));
            check("14b C ist mit heimgekehrt und steht nicht mehr in der Vergangenheit",
                    isCore(ow, CORE_C) && !coreInTimeline(CORE_C));
            check("14c A steht unveraendert an seinem neuen Platz",
                    isCore(ow, CORE_A_MOVED) && !isCore(ow, CORE_A));
            check("14d Keine offene Reise, keine Maschine mehr unterwegs",
                    noJourneys(server) && noBlueprints(server));
        });

        // Fourth round: A at its new place, Beta stranded again, then a second trip by Alpha
        // alone.
        action("Alpha und Beta reisen mit dem umgezogenen A", server -> {
            class_3218 ow = server.method_30002();
            refuel(ow, CORE_A_MOVED);
            put(player(server, ALPHA), ow, spot(CORE_A_MOVED, -1, 3));
            put(player(server, BETA), ow, spot(CORE_A_MOVED, 1, 2));
        });
        pause(40);
        action("Start", server ->
                check("15 Reise mit dem umgezogenen A angenommen",
                        TimeTravel.begin(player(server, ALPHA), CORE_A_MOVED, snapshotId)));
        waitUntil("Beide in der Vergangenheit", STEP_TIMEOUT, server ->
                inTimeline(player(server, ALPHA)) && inTimeline(player(server, BETA)));

        action("Beta bleibt draussen, Alpha faehrt heim", server ->
                put(player(server, BETA), requireTimeline().world(), new class_243(3985.5, FLOOR, 4052.5)));
        pause(20);
        action("Alpha klickt A", server ->
                click(requireTimeline().world(), player(server, ALPHA), CORE_A_MOVED));
        waitUntil("Alpha ist zu Hause", STEP_TIMEOUT, server -> atHome(player(server, ALPHA)));

        action("Alpha reist mit A erneut dorthin", server -> {
            class_3218 ow = server.method_30002();
            refuel(ow, CORE_A_MOVED);
            put(player(server, ALPHA), ow, spot(CORE_A_MOVED, -1, 3));
        });
        pause(40);
        action("Start", server ->
                check("16 Zweite Fahrt mit A angenommen",
                        TimeTravel.begin(player(server, ALPHA), CORE_A_MOVED, snapshotId)));
        waitUntil("Alpha ist wieder in der Vergangenheit", STEP_TIMEOUT,
                server -> inTimeline(player(server, ALPHA)));

        // Beta verlässt die Zeitlinie per Befehl statt über eine Maschine.
        action("Beta nimmt den Notausgang", server ->
                server.method_3734().method_44252(
                        player(server, BETA).method_5671(),
                        "chronoshift dim leave"));
        // Beta's exit by command may still carry her first journey's return data. Check 17
        // confirms it did not pull back the machine Alpha is using.
        waitUntil("Beta ist zu Hause", STEP_TIMEOUT, server -> atHome(player(server, BETA)));
        action("Hat Betas alter Rueckweg die Maschine von Alphas zweiter Fahrt angefasst?", server -> {
            class_3218 ow = server.method_30002();
            check("17 A bleibt in der Vergangenheit, solange Alpha damit unterwegs ist",
                    coreInTimeline(CORE_A_MOVED) && !isCore(ow, CORE_A_MOVED));
        });
        action("Alpha klickt A", server -> {
            // If the core is missing in the past, the failure is logged and Alpha is sent back
            // directly so cleanup starts from home.
            if (!click(requireTimeline().world(), player(server, ALPHA), CORE_A_MOVED)) {
                check("17a Alpha findet seine Maschine in der Vergangenheit vor", false);
                TimeTravel.returnToPresent(player(server, ALPHA));
            }
        });
        waitUntil("Alpha ist zu Hause", STEP_TIMEOUT, server -> atHome(player(server, ALPHA)));
        action("Genau eine Maschine A", server -> {
            class_3218 ow = server.method_30002();
            check("18 A steht genau einmal: zu Hause, nicht in der Vergangenheit "
                    + where(player(server, ALPHA)),
                    isCore(ow, CORE_A_MOVED) && !coreInTimeline(CORE_A_MOVED)
                    && in(player(server, ALPHA), CORE_A_MOVED));
            check("18a Keine offene Reise, keine Maschine mehr unterwegs",
                    noJourneys(server) && noBlueprints(server));
        });

        // Recorded before the cleanup steps are added, so it is exactly the index of "Aufraeumen".
        cleanupIndex = STEPS.size();
        action("Aufraeumen", MultiplayerSelfTest::cleanUp);
        action("Ende", MultiplayerSelfTest::finish);
    }

    // ===================================================================
    // Ausführung
    // ===================================================================

    private static void tick(MinecraftServer server) {
        // Runs at the end of every server tick but only when a step is pending. Before start
        // current is -1, and after finish or an abort during cleanup it is STEPS.size().
        if (current < 0 || current >= STEPS.size()) {
            return;
        }
        Named s = STEPS.get(current);
        boolean done;
        try {
            // Anything thrown by a step, including player's and requireTimeline's
            // IllegalStateException, ends the scenario and moves straight to cleanup.
            done = s.step().run(server, elapsed);
        } catch (Throwable t) {
            ChronoShift.LOGGER.error("[MPTEST] Abbruch in Schritt \"{}\"", s.name(), t);
            passed = false;
            jumpToCleanup();
            return;
        }
        if (done) {
            current++;
            elapsed = 0;
            return;
        }
        // Counts failed polls. With STEP_TIMEOUT 1200, the 1201st false result raises elapsed to
        // 1201, which exceeds the limit and jumps to cleanup.
        elapsed++;
        if (elapsed > s.timeout()) {
            check("Zeitueberschreitung bei \"" + s.name() + "\"", false);
            jumpToCleanup();
        }
    }

    private static void jumpToCleanup() {
        // A failure inside cleanup or finish stops everything, so a failing cleanup step cannot
        // loop back into itself. In that case finish does not run.
        if (current >= cleanupIndex) {
            current = STEPS.size();
        } else {
            current = cleanupIndex;
            elapsed = 0;
        }
    }

    private static void action(String name, Consumer<MinecraftServer> body) {
        // One-shot step. It always reports done on its first tick, so the timeout of 1 can never
        // trigger.
        STEPS.add(new Named(name, 1, (server, e) -> {
            body.accept(server);
            return true;
        }));
    }

    private static void waitUntil(String name, int timeout, Predicate<MinecraftServer> condition) {
        // The elapsed argument is ignored. Only the condition decides completion, and the step's
        // timeout bounds it.
        STEPS.add(new Named(name, timeout, (server, e) -> condition.test(server)));
    }

    private static void pause(int ticks) {
        // Completes on the tick where elapsed reaches ticks, so pause(20) runs on elapsed 0 to 20
        // and finishes on the 21st tick. The limit ticks+1 is never exceeded.
        STEPS.add(new Named("Pause " + ticks, ticks + 1, (server, e) -> e >= ticks));
    }

    // ===================================================================
    // Aufräumen
    // ===================================================================

    private static void cleanUp(MinecraftServer server) {
        // Uses online instead of player, so cleanup still runs when a player has logged out.
        for (String name : List.of(ALPHA, BETA)) {
            class_3222 p = online(server, name);
            if (p != null && TravelData.get(server).isTravelling(p.method_5667())) {
                TimeTravel.returnToPresent(p);
            }
        }
        // A snapshot exists only if the run got as far as marking it. The loaded timeline is
        // discarded by world key, and the registry entry is dropped by name.
        if (snapshotId >= 0) {
            Timeline tl = TimelineManager.forSnapshot(snapshotId);
            if (tl != null) {
                TimelineManager.discard(server, tl.worldKey());
            }
            TimelineRegistry.Entry e = TimelineRegistry.get(server).findBySnapshot(snapshotId);
            if (e != null) {
                TimelineManager.forget(server, e.name());
            }
        }
        discardLeftoverBlueprints(server);

        class_3218 ow = server.method_30002();
        clearArea(ow);
        // Releases the chunks that forceArea forced at the start.
        forceArea(ow, false);
    }

    private static void finish(MinecraftServer server) {
        ChronoShift.LOGGER.info("[MPTEST] === ERGEBNIS: {} ===", passed ? "BESTANDEN" : "FEHLGESCHLAGEN");
        // Stops tick from running further steps before the server call below.
        current = STEPS.size();
        server.method_3747(false);
    }

    // ===================================================================
    // Spieler und Welt
    // ===================================================================

    @Nullable
    private static class_3222 online(MinecraftServer server, String name) {
        // Null when no player of that name is online.
        return server.method_3760().method_14566(name);
    }

    /**
     * For steps that need the player present. A missing player throws, and tick turns that into an
     * abort.
     */
    private static class_3222 player(MinecraftServer server, String name) {
        class_3222 p = online(server, name);
        if (p == null) {
            throw new IllegalStateException(name + " ist nicht mehr angemeldet");
        }
        return p;
    }

    /**
     * Null before the snapshot is marked or while its timeline is not loaded.
     */
    @Nullable
    private static Timeline timeline() {
        return snapshotId < 0 ? null : TimelineManager.forSnapshot(snapshotId);
    }

    private static Timeline requireTimeline() {
        Timeline tl = timeline();
        if (tl == null) {
            throw new IllegalStateException("Die Zeitlinie zu Zeitpunkt " + snapshotId + " ist nicht geladen");
        }
        return tl;
    }

    private static boolean inTimeline(class_3222 p) {
        Timeline tl = timeline();
        // Compares world objects by identity, so the player must be in the very world object the
        // timeline holds.
        return tl != null && p.method_51469() == tl.world();
    }

    private static boolean atHome(class_3222 p) {
        // Home means the same world the build steps take from server.method_30002().
        return p.method_51469() == p.method_5682().method_30002();
    }

    private static boolean coreInTimeline(class_2338 corePos) {
        Timeline tl = timeline();
        return tl != null && isCore(tl.world(), corePos);
    }

    private static class_238 interior(class_2338 core) {
        // Uses the same fixed direction as buildMachine, so the box matches machines this test
        // builds. The 0.01 argument is applied to the frame's interiorBox before use.
        return new LocalFrame(core, class_2350.field_11043).interiorBox().method_1014(0.01);
    }

    private static boolean in(class_3222 p, class_2338 core) {
        // Tests the player's position vector against the box. The player's facing plays no part.
        return interior(core).method_1006(p.method_19538());
    }

    private static String where(class_3222 p) {
        // Dimension id and coordinates to one decimal, with Locale.ROOT so the decimal mark is
        // always a dot in the log.
        return "(" + p.method_51469().method_27983().method_29177()
                + " " + String.format(Locale.ROOT, "%.1f %.1f %.1f",
                p.method_23317(), p.method_23318(), p.method_23321()) + ")";
    }

    private static class_243 spot(class_2338 core, int u, int w) {
        // (u, w) are offsets in the core's frame at height 1. For example, spot(CORE_A, -1, 3) is
        // the standing place used for Alpha inside A.
        return class_243.method_24955(new LocalFrame(core, class_2350.field_11043).toWorld(u, 1, w));
    }

    private static void put(class_3222 p, class_3218 world, class_243 pos) {
        // Moves the player to the given world and position, with 180 and 0 as the two angle
        // arguments.
        p.method_14251(world, pos.field_1352, pos.field_1351, pos.field_1350, 180f, 0f);
    }

    private static boolean isCore(class_3218 world, class_2338 pos) {
        return world.method_8320(pos).method_26204() instanceof TimeMachineCoreBlock;
    }

    private static boolean valid(class_3218 world, class_2338 core) {
        class_2680 state = world.method_8320(core);
        // The frame is taken from the core's own block state, not from a fixed direction.
        return state.method_26204() instanceof TimeMachineCoreBlock
                && StructureValidator.isValid(world, LocalFrame.of(core, state));
    }

    /**
     * Benutzt den Kern so, wie ein Spieler ihn anklickt. Liefert false, wenn
     * an der Stelle kein Kern steht.
     */
    private static boolean click(class_3218 world, class_3222 player, class_2338 corePos) {
        // Goes through the block state's own use handler with a hit result aimed at corePos, the
        // same handler path a player's click uses.
        class_2680 state = world.method_8320(corePos);
        if (!(state.method_26204() instanceof TimeMachineCoreBlock)) {
            return false;
        }
        state.method_55781(world, player,
                new class_3965(class_243.method_24953(corePos), class_2350.field_11035, corePos, false));
        return true;
    }

    private static boolean noJourneys(MinecraftServer server) {
        TravelData data = TravelData.get(server);
        // Uses player, so this throws if either player has left.
        return !data.isTravelling(player(server, ALPHA).method_5667())
                && !data.isTravelling(player(server, BETA).method_5667());
    }

    private static boolean noBlueprints(MinecraftServer server) {
        // Only machines whose core lies in the field count, so displaced machines elsewhere on the
        // server do not affect the result.
        for (DisplacedMachine d : TravelData.get(server).displacedMachines()) {
            if (inArea(d.corePos())) {
                return false;
            }
        }
        return true;
    }

    /** Im Testfeld ist nur noch die verdrängte Maschine mit diesem Kern unterwegs. */
    private static boolean onlyBlueprintOf(MinecraftServer server, class_2338 core) {
        // Stays false if the field holds no displaced machine at all. Several entries with the
        // same core still pass.
        boolean found = false;
        for (DisplacedMachine d : TravelData.get(server).displacedMachines()) {
            if (!inArea(d.corePos())) {
                continue;
            }
            if (!d.corePos().equals(core)) {
                return false;
            }
            found = true;
        }
        return found;
    }

    /**
     * Ist die Maschine mit diesem Kern in der Zeitlinie des gesetzten
     * Zeitpunkts eingetragen?
     */
    private static boolean listedInTimeline(MinecraftServer server, class_2338 core) {
        // With no snapshot or no registry entry for it, the machine counts as not listed.
        TimelineRegistry.Entry entry = snapshotId < 0
                ? null
                : TimelineRegistry.get(server).findBySnapshot(snapshotId);
        if (entry == null) {
            return false;
        }
        for (PastMachine machine : entry.machines()) {
            if (machine.corePos().equals(core)) {
                return true;
            }
        }
        return false;
    }

    private static boolean inArea(class_2338 pos) {
        // Checks x and z only. Height is ignored.
        return pos.method_10263() >= MIN_X && pos.method_10263() <= MAX_X
                && pos.method_10260() >= MIN_Z && pos.method_10260() <= MAX_Z;
    }

    private static void discardLeftoverBlueprints(MinecraftServer server) {
        TravelData data = TravelData.get(server);
        for (DisplacedMachine d : data.displacedMachines()) {
            if (inArea(d.corePos())) {
                // Each displaced machine in the field is taken out by its world and core position.
                data.takeDisplaced(d.world(), d.corePos());
            }
        }
    }

    private static void buildMachine(class_3218 world, class_2338 core) {
        // Every machine is laid out facing one fixed direction, the one interior and spot assume.
        LocalFrame frame = new LocalFrame(core, class_2350.field_11043);
        for (MachinePattern.Entry entry : MachinePattern.entries()) {
            class_2680 state = entry.type().canonicalState();
            // The core is set READY with a fixed facing, and tanks are set to full capacity. All
            // other parts keep their canonical state.
            if (entry.type() == PartType.CORE) {
                state = state
                        .method_11657(TimeMachineCoreBlock.FACING, class_2350.field_11043)
                        .method_11657(TimeMachineCoreBlock.MACHINE_STATE, MachineState.READY);
            } else if (entry.type() == PartType.TANK) {
                state = state.method_11657(LavaTankBlock.LEVEL, LavaTankBlock.capacity());
            }
            world.method_8501(frame.toWorld(entry.u(), entry.v(), entry.w()), state);
        }
    }

    private static void refuel(class_3218 world, class_2338 core) {
        class_2680 state = world.method_8320(core);
        if (!(state.method_26204() instanceof TimeMachineCoreBlock)) {
            return;
        }
        // Refills the tank at the position MachineFuel derives from the core and its state.
        // Nothing happens if no core is at the position.
        world.method_8501(MachineFuel.tankPos(core, state),
                ModBlocks.LAVA_TANK.method_9564().method_11657(LavaTankBlock.LEVEL, LavaTankBlock.capacity()));
        // READY is only restored on a core that is not busy and still has a valid structure, so a
        // core in the middle of an operation keeps its state.
        if (!state.method_11654(TimeMachineCoreBlock.MACHINE_STATE).isBusy() && valid(world, core)) {
            world.method_8501(core, world.method_8320(core)
                    .method_11657(TimeMachineCoreBlock.MACHINE_STATE, MachineState.READY));
        }
    }

    // ===================================================================
    // Die Spielwelt
    // ===================================================================

    private static void buildBase(class_3218 world) {
        // One ground layer under the whole field at FLOOR-1.
        class_2680 stone = class_2246.field_10340.method_9564();
        for (int x = MIN_X; x <= MAX_X; x++) {
            for (int z = MIN_Z; z <= MAX_Z; z++) {
                world.method_8501(new class_2338(x, FLOOR - 1, z), stone);
            }
        }

        // Felshügel an der Stelle von Maschine B.
        for (int x = 4027; x <= 4033; x++) {
            for (int z = 3995; z <= 4001; z++) {
                // Also lays a single layer at FLOOR-5, under the floor, which the hill removal
                // step leaves in place.
                world.method_8501(new class_2338(x, FLOOR - 5, z), stone);
                for (int y = FLOOR; y <= FLOOR + 4; y++) {
                    world.method_8501(new class_2338(x, y, z), stone);
                }
                // Each hill column is five blocks high, FLOOR to FLOOR+4, with a cap of a
                // different block at FLOOR+5.
                world.method_8501(new class_2338(x, FLOOR + 5, z), class_2246.field_10194.method_9564());
            }
        }
    }

    private static void clearArea(class_3218 world) {
        // A single mutable position is reused for every block of the area instead of creating a
        // new one each time.
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = MIN_X; x <= MAX_X; x++) {
            for (int z = MIN_Z; z <= MAX_Z; z++) {
                // Covers FLOOR-6 to FLOOR+8 (194 to 208). That reaches the layer at FLOOR-5 and
                // everything built at and above the floor.
                for (int y = FLOOR - 6; y <= FLOOR + 8; y++) {
                    pos.method_10103(x, y, z);
                    // Positions that are already empty are skipped.
                    if (!world.method_8320(pos).method_26215()) {
                        // Erst die Blockentität entfernen, dann den Block leeren.
                        world.method_8544(pos);
                        world.method_8501(pos, class_2246.field_10124.method_9564());
                    }
                }
            }
        }
    }

    private static void forceArea(class_3218 world, boolean force) {
        // Chunk x 248 to 253 spans blocks 3968 to 4063, and chunk z 246 to 253 spans 3936 to 4063.
        // Together they cover the field's 3970 to 4060 by 3950 to 4060.
        for (int cx = 248; cx <= 253; cx++) {
            for (int cz = 246; cz <= 253; cz++) {
                world.method_17988(cx, cz, force);
            }
        }
    }

    /**
     * Same chunk range as forceArea. A single chunk lookup that returns null means the field is
     * not ready yet.
     */
    private static boolean areaLoaded(class_3218 world) {
        for (int cx = 248; cx <= 253; cx++) {
            for (int cz = 246; cz <= 253; cz++) {
                if (world.method_14178().method_21730(cx, cz) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    // ===================================================================
    // Auswertung
    // ===================================================================

    private static boolean check(String label, boolean condition) {
        // Always logs the result. A false result clears passed for good, and the condition is
        // returned so a step can branch on it.
        ChronoShift.LOGGER.info("[MPTEST] {} {}", condition ? "OK  " : "FAIL", label);
        passed &= condition;
        return condition;
    }
}
