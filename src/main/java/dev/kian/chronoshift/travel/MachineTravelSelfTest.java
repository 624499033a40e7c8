/*
 * A staged self-test that runs only when the CHRONOSHIFT_MACHINETEST environment variable exists.
 * It builds a machine at MACHINE in the world from method_30002, with a chest of seven diamonds in
 * its interior. It then checks departure, rebuilding, recovery in the startup pass, release of a
 * stuck charge, and trip-bound return rules. setUp and each stage end by calling wait, which
 * stores the next stage number and a tick delay in static fields. tick counts that delay down and
 * then dispatches the stage. Every check logs OK or FAIL and is ANDed into passed, which finish
 * reports once the last stage, or an early abort, is reached.
 */
package dev.kian.chronoshift.travel;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.block.MachineState;
import dev.kian.chronoshift.block.TimeMachineCoreBlock;
import dev.kian.chronoshift.block.entity.TimeMachineCoreBlockEntity;
import dev.kian.chronoshift.structure.LocalFrame;
import dev.kian.chronoshift.structure.MachinePattern;
import dev.kian.chronoshift.structure.PartType;
import dev.kian.chronoshift.timeline.PastMachine;
import dev.kian.chronoshift.timeline.TimelineManager;
import dev.kian.chronoshift.timeline.TimelineRegistry;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2595;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Selbsttest: nimmt die Maschine wirklich mit auf die Reise.
 * Nur aktiv, wenn die Umgebungsvariable CHRONOSHIFT_MACHINETEST gesetzt ist.
 */
public final class MachineTravelSelfTest {

    private MachineTravelSelfTest() {}

    private static final class_2338 MACHINE = new class_2338(1024, 100, 1024);

    private static final int SETTLE_TICKS = 20;

    /**
     * Starts true and is only ever ANDed with check results, so one failed check keeps it false
     * for the rest of the run.
     */
    private static boolean passed = true;
    /**
     * Zero means idle: tick returns at once, which is the state before setUp and after the last
     * stage.
     */
    private static int stage = 0;
    private static int ticksLeft = 0;
    /**
     * Replaced in setUp by the interior center, so diamondsInChest reads the chest that travels
     * with the room.
     */
    private static class_2338 chestPos = class_2338.field_10980;
    /**
     * Counted in depart before leaving and compared again in restore, so the two stages must run
     * in that order.
     */
    private static int blocksBefore;

    public static void registerIfEnabled() {
        // Only the presence of the variable matters, because getenv returns null when it is unset
        // and any value enables the test.
        if (System.getenv("CHRONOSHIFT_MACHINETEST") == null) {
            return;
        }
        ServerLifecycleEvents.SERVER_STARTED.register(MachineTravelSelfTest::setUp);
        ServerTickEvents.END_SERVER_TICK.register(MachineTravelSelfTest::tick);
    }

    private static void setUp(MinecraftServer server) {
        ChronoShift.LOGGER.info("[MACHINETEST] === Die Zeitmaschine reist mit ===");

        class_3218 world = server.method_30002();
        // Takes chunk coordinates, which are the block coordinates shifted right by four (1024 >>
        // 4 = 64). The same call with false at the end of tripsAndOrphans pairs with this one.
        world.method_17988(MACHINE.method_10263() >> 4, MACHINE.method_10260() >> 4, true);
        // Chunk der Maschine laden
        world.method_22350(MACHINE);

        // The core is placed in the CHARGING state, while restore later expects INCOMPLETE.
        buildMachine(world);

        // Ladung im Innenraum: mitfahrende Kiste mit 7 Diamanten
        LocalFrame frame = new LocalFrame(MACHINE, class_2350.field_11043);
        // The chest goes to the interior center, so it sits inside the room that departs with the
        // machine.
        chestPos = frame.interiorCenter();
        world.method_8501(chestPos, class_2246.field_10034.method_9564());
        if (world.method_8321(chestPos) instanceof class_2595 chest) {
            chest.method_5447(0, new class_1799(class_1802.field_8477, 7));
            chest.method_5431();
        }

        passed &= check("1 Maschine gebaut", world.method_8320(MACHINE).method_26204() instanceof TimeMachineCoreBlock);
        passed &= check("2 Kiste mit 7 Diamanten im Raum", diamondsInChest(world) == 7);

        // Stage 1, departure, runs once SETTLE_TICKS have elapsed.
        wait(1);
    }

    /** Abreise. */
    private static void depart(MinecraftServer server) {
        class_3218 world = server.method_30002();
        class_3341 box = machineBox(world);
        // Drops already near the machine are discarded first, so check 8 counts only items that
        // departure might spill.
        clearDrops(world);

        // The extra one is the chest from setUp, which also stands inside the machine box.
        int expected = solidPatternParts() + 1;
        blocksBefore = countBlocks(world, box);
        passed &= check("3 " + blocksBefore + " Block/Bloecke stehen im Wuerfel (erwartet " + expected + ")", blocksBefore == expected);

        // Departs without a trip id, unlike the later stages that pass tripA, tripB or tripC.
        passed &= check("4 Abreise angenommen", MachineDisplacement.depart(world, MACHINE, null));
        passed &= check("5 Kern ist verschwunden", world.method_8320(MACHINE).method_26215());
        passed &= check("6 Huelle ist verschwunden", countBlocks(world, box) == 0);
        passed &= check("7 Kiste ist verschwunden", world.method_8320(chestPos).method_26215());
        int drops = droppedItems(world, box);
        passed &= check("8 Nichts auf den Boden gefallen (" + drops + " Gegenstandsstapel)", drops == 0);

        // The stored blueprint is looked up by dimension key and core position, and it must hold
        // exactly as many blocks as were counted before departure.
        DisplacedMachine stored = TravelData.get(server).findDisplaced(world.method_27983(), MACHINE);
        passed &= check("9 Bauplan gespeichert (" + (stored == null ? 0 : stored.blocks().size()) + " von " + blocksBefore + " Bloecken)",
              stored != null && stored.blocks().size() == blocksBefore);

        wait(2);
    }

    /** Wiederaufbau, exakt so wie zuvor. */
    private static void restore(MinecraftServer server) {
        class_3218 world = server.method_30002();
        passed &= check("10 Wiederaufbau angenommen", MachineDisplacement.restore(world, MACHINE));

        class_2680 core = world.method_8320(MACHINE);
        boolean isCore = core.method_26204() instanceof TimeMachineCoreBlock;
        // FACING and MACHINE_STATE are read only when the block is a core, since other block
        // states do not carry these properties. The check needs restore to return the core facing
        // the built direction and in the INCOMPLETE state, not the CHARGING state it was built
        // with.
        passed &= check("11 Kern steht wieder, blickt nach " + (isCore ? core.method_11654(TimeMachineCoreBlock.FACING) : "?")
              + ", Zustand " + (isCore ? core.method_11654(TimeMachineCoreBlock.MACHINE_STATE) : "?"),
              isCore
                   && core.method_11654(TimeMachineCoreBlock.FACING) == class_2350.field_11043
                   && core.method_11654(TimeMachineCoreBlock.MACHINE_STATE) == MachineState.INCOMPLETE);
        // The box is recomputed from the restored core's own frame, so a wrong facing would show
        // up as a count mismatch.
        int now = countBlocks(world, machineBox(world));
        passed &= check("12 Alle " + blocksBefore + " Bloecke wieder da (jetzt " + now + ")", now == blocksBefore);
        passed &= check("13 Kiste hat ihren Inhalt behalten (" + diamondsInChest(world) + " Diamanten)", diamondsInChest(world) == 7);
        passed &= check("14 Bauplan ist entnommen", TravelData.get(server).findDisplaced(world.method_27983(), MACHINE) == null);

        wait(3);
    }

    /** Absturz mitten in der Reise: der Startlauf holt die Maschine zurueck. */
    private static void crashRecovery(MinecraftServer server) {
        class_3218 world = server.method_30002();
        // The core must actually be gone after this second departure. Otherwise the restoreAll
        // call below would prove nothing.
        passed &= check("15 Zweite Abreise (Absturz wird nachgestellt)",
              MachineDisplacement.depart(world, MACHINE, null) && world.method_8320(MACHINE).method_26215());

        // Absturz: nachgestellt wird der Startlauf nach einem Neustart
        MachineDisplacement.restoreAll(server);

        passed &= check("16 Startlauf hat die Maschine zurueckgeholt", world.method_8320(MACHINE).method_26204() instanceof TimeMachineCoreBlock);
        passed &= check("17 Kiste ist auch dabei (" + diamondsInChest(world) + " Diamanten)", diamondsInChest(world) == 7);
        // Requires the startup pass to empty the whole displaced store, not just the entry for
        // this position.
        passed &= check("18 Nichts mehr aufbewahrt", TravelData.get(server).displacedMachines().isEmpty());

        // Stage 4 runs after 60 ticks instead of SETTLE_TICKS.
        wait(4, 60);
    }

    /** Eine Maschine, die im Ladezustand haengen bleibt, muss sich selbst loesen. */
    private static void stuckCharging(MinecraftServer server) {
        class_3218 world = server.method_30002();
        class_2680 state = world.method_8320(MACHINE);
        // Without a core, the failure is recorded and finish runs at once. tick has already set
        // stage to 0, so no later stage follows.
        if (!(state.method_26204() instanceof TimeMachineCoreBlock)) {
            passed &= check("19 Maschine fuer den Ladezustand-Test vorhanden", false);
            finish(server);
            return;
        }
        world.method_8652(MACHINE, state.method_11657(TimeMachineCoreBlock.MACHINE_STATE, MachineState.CHARGING), 3);
        passed &= check("19 Maschine steht im Ladezustand",
              world.method_8320(MACHINE).method_11654(TimeMachineCoreBlock.MACHINE_STATE) == MachineState.CHARGING);

        if (world.method_8321(MACHINE) instanceof TimeMachineCoreBlockEntity core) {
            // The core entity receives world.method_8510() as the moment its charge is treated as
            // stuck.
            core.simulateStuckCharging(world.method_8510());
        }

        // Waits 60 ticks instead of 20, so the core can release the stuck charge.
        wait(5, 60);
    }

    /** Der Kern hat den Ladezustand geloest. */
    private static void stuckResolved(MinecraftServer server) {
        class_3218 world = server.method_30002();
        MachineState now = world.method_8320(MACHINE).method_11654(TimeMachineCoreBlock.MACHINE_STATE);
        // The check passes for any state whose isBusy is false, not only one particular state.
        passed &= check("20 Haengengebliebener Ladezustand hat sich selbst geloest (jetzt " + now + ")", !now.isBusy());

        wait(6);
    }

    /** Mitreisende, andere Zeitlinien, und Rueckwege derselben Zeitlinie. */
    private static void tripsAndOrphans(MinecraftServer server) {
        class_3218 world = server.method_30002();
        TravelData data = TravelData.get(server);
        // The key only serves as a timeline identity, shared by return points and the registry
        // entry built below.
        class_5321<class_1937> nowhere = class_5321.method_29179(class_7924.field_41223, ChronoShift.id("timeline_machinetest"));

        // Zwei Reisende brechen ueber dieselbe Zeitlinie auf: der Erste kehrt
        // ohne die Maschine heim, sie bleibt fuer den Zweiten stehen.
        UUID tripA = UUID.randomUUID();
        passed &= check("21 Abreise mit Fahrtkennung angenommen", MachineDisplacement.depart(world, MACHINE, tripA));

        UUID driver = UUID.randomUUID();
        UUID rider = UUID.randomUUID();
        // Both journeys carry tripA, so the machine stays bound to whichever of them is still
        // under way.
        data.beginJourney(driver, pointFor(nowhere, tripA));
        data.beginJourney(rider, pointFor(nowhere, tripA));

        // Der Fahrer kehrt allein zurueck, der Mitfahrer ist noch unterwegs.
        TravelData.ReturnPoint driverPoint = data.endJourney(driver);
        // endJourney can return null, and settleMachineOf is only called with a real return point.
        if (driverPoint != null) {
            TimelineManager.settleMachineOf(server, driverPoint);
        }
        // The rider is still travelling on tripA, so the site must stay empty and the tripA
        // blueprint must stay stored.
        passed &= check("22 Kehrt der Erste ohne die Maschine heim, bleibt sie fuer den Mitfahrer drueben",
              world.method_8320(MACHINE).method_26215() && data.findDisplaced(world.method_27983(), MACHINE, tripA) != null);

        // Der Mitfahrer kehrt heim: die Maschine folgt ihm.
        TravelData.ReturnPoint riderPoint = data.endJourney(rider);
        if (riderPoint != null) {
            TimelineManager.settleMachineOf(server, riderPoint);
        }
        passed &= check("23 Ist niemand mehr mit ihr unterwegs, kommt sie von selbst heim",
              isCore(world) && data.findDisplaced(world.method_27983(), MACHINE) == null);

        // Ein Rueckweg, dessen Fahrt laengst ueberholt ist, darf eine spaetere
        // Abreise mit anderer Fahrtkennung nicht heimholen.
        UUID stale = UUID.randomUUID();
        // This journey is opened with the already finished tripA before the machine leaves again
        // under tripB. Ending it must not bring back the tripB blueprint.
        data.beginJourney(stale, pointFor(nowhere, tripA));

        UUID tripB = UUID.randomUUID();
        boolean departedAgain = MachineDisplacement.depart(world, MACHINE, tripB);
        TravelData.ReturnPoint stalePoint = data.endJourney(stale);
        if (stalePoint != null) {
            TimelineManager.settleMachineOf(server, stalePoint);
        }
        passed &= check("24 Ein alter Rueckweg holt die Maschine einer spaeteren Fahrt nicht heim",
              departedAgain && world.method_8320(MACHINE).method_26215()
                   && data.findDisplaced(world.method_27983(), MACHINE, tripB) != null);

        // Der Platz einer Maschine, die unterwegs ist, gilt fuer Abreise und
        // Umzug als belegt.
        class_3341 overlapping = machineBox(world).method_19311(2, 0, 0);
        // Both the lookup of away machines and MachineTeleport.canClear must treat the overlap as
        // taken.
        passed &= check("25 Der Platz einer Maschine, die unterwegs ist, gilt fuer Abreise und Umzug als belegt",
              MachineDisplacement.awayIn(server, overlapping) != null
                   && !MachineTeleport.canClear(world, overlapping));

        // Ein Abbruch baut nur den Bauplan der EIGENEN Fahrt auf.
        boolean foreignRefused = !MachineDisplacement.restore(world, MACHINE, tripA);
        boolean ownRestored = MachineDisplacement.restore(world, MACHINE, tripB);
        passed &= check("26 Ein Abbruch baut nur den Bauplan der eigenen Fahrt auf (fremder abgelehnt: "
              + foreignRefused + ", eigener aufgebaut: " + ownRestored + ")",
              foreignRefused && ownRestored && isCore(world));

        // Eine Fahrt kann in einer schlafenden Zeitlinie enden. Steht die
        // Maschine noch im Eintrag dieser Zeitlinie, muss ihr Bauplan den
        // Startlauf ueberstehen.
        UUID tripC = UUID.randomUUID();
        boolean departedC = MachineDisplacement.depart(world, MACHINE, tripC);
        DisplacedMachine blueprintC = data.findDisplaced(world.method_27983(), MACHINE, tripC);

        TimelineRegistry registry = TimelineRegistry.get(server);
        String sleeper = nowhere.method_29177().method_12832();
        // The registry entry is only written when a blueprint exists. Otherwise check 27 fails
        // through its blueprintC != null term.
        if (blueprintC != null) {
            // The entry is named after the key's path and lists a PastMachine with this core
            // position, blueprint box and tripC. restoreAll must therefore leave that blueprint
            // stored.
            registry.put(new TimelineRegistry.Entry(sleeper, -1, 0L, 0L, 0L, List.of(
                 new PastMachine(MACHINE, blueprintC.box(), tripC)),
                 world.method_8510(), UUID.randomUUID(), new long[0], "", false));
        }
        MachineDisplacement.restoreAll(server);
        passed &= check("27 Steht eine Maschine in einer schlafenden Zeitlinie, holt der Startlauf sie nicht heim",
              departedC && blueprintC != null && world.method_8320(MACHINE).method_26215()
                   && data.findDisplaced(world.method_27983(), MACHINE, tripC) != null);

        // Wird die Zeitlinie doch entsorgt, kommt die Maschine ueber ihren
        // Bauplan heim.
        boolean forgotten = TimelineManager.forget(server, sleeper);
        passed &= check("28 Wird diese Zeitlinie geloescht, kommt die Maschine ueber ihren Bauplan heim ("
                   + diamondsInChest(world) + " Diamanten, Eintrag weg: " + (registry.get(sleeper) == null) + ")",
              forgotten && isCore(world) && diamondsInChest(world) == 7
                   && data.findDisplaced(world.method_27983(), MACHINE) == null
                   && registry.get(sleeper) == null);

        // Aufraeumen
        clearMachine(world);
        world.method_17988(MACHINE.method_10263() >> 4, MACHINE.method_10260() >> 4, false);
        finish(server);
    }

    /**
     * A return point at the center of MACHINE tied to the given timeline and trip. Its other
     * fields are fixed values that the trip tests do not vary.
     */
    private static TravelData.ReturnPoint pointFor(class_5321<class_1937> timeline, UUID trip) {
        return new TravelData.ReturnPoint(class_1937.field_25179, class_243.method_24953(MACHINE), 0f, 0f,
             MACHINE, 0, timeline, null, trip);
    }

    private static boolean isCore(class_3218 world) {
        return world.method_8320(MACHINE).method_26204() instanceof TimeMachineCoreBlock;
    }

    // ---- Aufbau und Pruefungen ----

    private static void buildMachine(class_3218 world) {
        // Uses the same facing that restore expects the core to keep.
        LocalFrame frame = new LocalFrame(MACHINE, class_2350.field_11043);
        for (MachinePattern.Entry entry : MachinePattern.entries()) {
            class_2338 pos = frame.toWorld(entry.u(), entry.v(), entry.w());
            class_2680 state = entry.type().canonicalState();
            // Only the core gets explicit properties. Every other part uses its canonical state.
            if (entry.type() == PartType.CORE) {
                state = state
                     .method_11657(TimeMachineCoreBlock.FACING, class_2350.field_11043)
                     .method_11657(TimeMachineCoreBlock.MACHINE_STATE, MachineState.CHARGING);
            }
            world.method_8501(pos, state);
        }
    }

    /**
     * Entries whose canonical state is air are skipped, because countBlocks only counts non-air
     * positions.
     */
    private static int solidPatternParts() {
        int count = 0;
        for (MachinePattern.Entry entry : MachinePattern.entries()) {
            if (!entry.type().canonicalState().method_26215()) {
                count += 1;
            }
        }
        return count;
    }

    private static void clearMachine(class_3218 world) {
        // Each position first goes through method_8544 and then becomes air. The box comes from
        // the current core, or from the default frame when no core stands.
        for (class_2338 pos : boxPositions(machineBox(world))) {
            world.method_8544(pos);
            world.method_8501(pos, class_2246.field_10124.method_9564());
        }
        clearDrops(world);
    }

    private static void clearDrops(class_3218 world) {
        // Every item entity in the drop area is discarded, whatever its origin.
        for (class_1542 item : world.method_8390(class_1542.class, dropArea(machineBox(world)), entity -> true)) {
            item.method_31472();
        }
    }

    private static class_3341 machineBox(class_3218 world) {
        class_2680 state = world.method_8320(MACHINE);
        // Uses the core's own frame when a core stands. Otherwise it falls back to the build
        // facing, so the box can still be computed while the machine is away.
        LocalFrame frame = state.method_26204() instanceof TimeMachineCoreBlock
             ? LocalFrame.of(MACHINE, state)
             : new LocalFrame(MACHINE, class_2350.field_11043);
        return frame.machineBox();
    }

    /**
     * Both box corners are inclusive, so every position of the machine box is tested once.
     */
    private static int countBlocks(class_3218 world, class_3341 box) {
        int count = 0;
        for (class_2338 pos : boxPositions(box)) {
            if (!world.method_8320(pos).method_26215()) {
                count += 1;
            }
        }
        return count;
    }

    private static Iterable<class_2338> boxPositions(class_3341 box) {
        return class_2338.method_10097(
             new class_2338(box.method_35415(), box.method_35416(), box.method_35417()),
             new class_2338(box.method_35418(), box.method_35419(), box.method_35420()));
    }

    private static int droppedItems(class_3218 world, class_3341 box) {
        return world.method_8390(class_1542.class, dropArea(box), entity -> true).size();
    }

    /**
     * Widens the block box by two on each side as a double box. The max side gets one extra
     * because block maxima are inclusive. Example: block x 10..12 gives 8.0..15.0.
     */
    private static class_238 dropArea(class_3341 box) {
        return new class_238(box.method_35415() - 2.0, box.method_35416() - 2.0, box.method_35417() - 2.0,
             box.method_35418() + 3.0, box.method_35419() + 3.0, box.method_35420() + 3.0);
    }

    private static int diamondsInChest(class_3218 world) {
        // Returns -1 when no chest stands there and 0 when slot 0 holds something other than
        // diamonds. Only slot 0 is read, which is where setUp put all seven.
        if (!(world.method_8321(chestPos) instanceof class_2595 chest)) {
            return -1;
        }
        class_1799 stack = chest.method_5438(0);
        return stack.method_31574(class_1802.field_8477) ? stack.method_7947() : 0;
    }

    // ---- Takt ----

    private static void tick(MinecraftServer server) {
        if (stage == 0) {
            return;
        }
        // Post-decrement: after wait sets 20, the first 20 calls return, and the 21st sees 0,
        // leaves ticksLeft at -1 and dispatches.
        if (ticksLeft-- > 0) {
            return;
        }
        int current = stage;
        // Cleared before dispatch, so a stage that never calls wait, such as an early abort or the
        // last stage, leaves the test idle.
        stage = 0;
        switch (current) {
            case 1 -> depart(server);
            case 2 -> restore(server);
            case 3 -> crashRecovery(server);
            case 4 -> stuckCharging(server);
            case 5 -> stuckResolved(server);
            case 6 -> tripsAndOrphans(server);
            default -> {
            }
        }
    }

    private static void wait(int nextStage) {
        wait(nextStage, SETTLE_TICKS);
    }

    /**
     * Later calls overwrite earlier ones, so only one stage is ever pending.
     */
    private static void wait(int nextStage, int ticks) {
        stage = nextStage;
        ticksLeft = ticks;
    }

    private static void finish(MinecraftServer server) {
        // The overall verdict is logged, and then server.method_3747(false) is called.
        ChronoShift.LOGGER.info("[MACHINETEST] === ERGEBNIS: {} ===", passed ? "BESTANDEN" : "FEHLGESCHLAGEN");
        server.method_3747(false);
    }

    private static boolean check(String label, boolean condition) {
        // Passing checks are logged too, and the condition is returned unchanged for callers to
        // fold into passed with &=.
        ChronoShift.LOGGER.info("[MACHINETEST] {} {}", condition ? "OK  " : "FAIL", label);
        return condition;
    }
}
