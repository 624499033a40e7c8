/*
 * Runs an opt-in, self-checking scenario in the overworld that builds a time machine, relocates it
 * twice and logs OK or FAIL for each numbered check. Control passes through a small stage machine:
 * setUp runs once on server start, each stage ends with wait(next), and tick runs that stage after
 * the settle delay, in the order checkTarget, relocate, limits, shortMove. Static fields carry
 * results forward: targetCore from stage 1 is used by every later stage, chestPos from setUp by
 * stage 2, and blocksBefore from stage 1 by stage 2. A stage that cannot transcribe the machine,
 * and the last stage, call finish, which logs the overall verdict.
 */
package dev.kian.chronoshift.travel;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.block.LavaTankBlock;
import dev.kian.chronoshift.block.MachineState;
import dev.kian.chronoshift.block.TimeMachineCoreBlock;
import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.registry.ModBlocks;
import dev.kian.chronoshift.structure.LocalFrame;
import dev.kian.chronoshift.structure.MachinePattern;
import dev.kian.chronoshift.structure.PartType;

import java.util.OptionalInt;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2595;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.server.MinecraftServer;

/**
 * Selbsttest fuer den Ortswechsel der Zeitmaschine.
 *
 * Prueft in der Oberwelt: Bauplan aufnehmen und verschieben, Zielhoehe selbst
 * bestimmen oder eine eingegebene Hoehe uebernehmen, Hoehengrenzen, Freigabe
 * des Ziels (Gelaende wird geraeumt, Grundgestein lehnt ab), Umzug mit leerem
 * Startort, intakter Ausrichtung und mitgenommener Kiste, Abkuehlzeit abhaengig
 * vom Lavatank, sowie einen kurzen Umzug, der sich mit der eigenen Kiste
 * ueberschneidet. Nur aktiv mit der Umgebungsvariable CHRONOSHIFT_TELEPORTTEST.
 */
public final class TeleportSelfTest {

    /**
     * Core position of the machine built in setUp; the other anchor column for chunk forcing,
     * start-site counts and final cleanup.
     */
    private static final class_2338 MACHINE = new class_2338(-1024, 100, -1024);
    /** Zielspalte fuer den Umzug, weit weg vom Startort. */
    private static final int TARGET_X = -960;
    /**
     * With TARGET_X this puts the target 64 blocks away on both axes, so the shifted plan cannot
     * overlap the start box, which check 5 relies on.
     */
    private static final int TARGET_Z = -960;

    /**
     * Delay between stages; tick runs the stage on the 21st callback after wait, because ticksLeft
     * counts down from 20 to 0 before the post-decrement test fails.
     */
    private static final int SETTLE_TICKS = 20;

    /**
     * Next stage to run; 0 means idle, so tick does nothing before setUp and after a stage that
     * did not call wait.
     */
    private static int stage = 0;
    private static int ticksLeft = 0;
    /**
     * Overall verdict; combined with &=, so one failed check keeps it false while every later
     * check is still evaluated and logged.
     */
    private static boolean passed = true;

    /**
     * Interior chest position from setUp, read in stage 2 to find where the chest should have
     * moved.
     */
    private static class_2338 chestPos = class_2338.field_10980;
    /**
     * Landing core chosen in stage 1 with automatic height; stages 2 to 4 all work relative to it.
     */
    private static class_2338 targetCore = class_2338.field_10980;
    /** Anzahl der Bloecke im Bauplan vor dem Umzug. */
    private static int blocksBefore = 0;

    private TeleportSelfTest() {}

    /**
     * Without the environment variable neither handler is registered, so the test costs nothing in
     * normal runs.
     */
    public static void registerIfEnabled() {
        if (System.getenv("CHRONOSHIFT_TELEPORTTEST") == null) return;

        ServerLifecycleEvents.SERVER_STARTED.register(TeleportSelfTest::setUp);
        // The tick handler is registered at once but stays idle because stage is 0 until setUp
        // calls wait(1).
        ServerTickEvents.END_SERVER_TICK.register(TeleportSelfTest::tick);
    }

    private static void setUp(MinecraftServer server) {
        ChronoShift.LOGGER.info("[TELEPORTTEST] === Ortswechsel der Zeitmaschine ===");
        class_3218 world = server.method_30002();
        // Both the start and target columns are forced before building, so block placement and
        // later stages find their areas loaded.
        force(world, MACHINE.method_10263(), MACHINE.method_10260(), true);
        force(world, TARGET_X, TARGET_Z, true);

        buildMachine(world);
        LocalFrame frame = new LocalFrame(MACHINE, class_2350.field_11043);
        // The chest goes at the interior centre of the north-facing frame, the same orientation
        // buildMachine uses.
        chestPos = frame.interiorCenter();
        world.method_8501(chestPos, class_2246.field_10034.method_9564());
        if (world.method_8321(chestPos) instanceof class_2595 chest) {
            // Seven diamonds in slot 0; diamondsAt reads only that slot, and stages 2 expects
            // exactly this count back.
            chest.method_5447(0, new class_1799(class_1802.field_8477, 7));
            chest.method_5431();
        }

        passed &= check("1 Maschine gebaut",
                world.method_8320(MACHINE).method_26204() instanceof TimeMachineCoreBlock);
        passed &= check("2 Kiste mit 7 Diamanten im Raum",
                diamondsAt(world, chestPos) == 7);

        // Hands control to tick; checkTarget runs after the settle delay.
        wait(1);
    }

    // ==== Stufe 1: Bauplan-Erfassung, Zielwahl, Verfuegbarkeit ===============

    private static void checkTarget(MinecraftServer server) {
        class_3218 world = server.method_30002();
        // Removes items lying around the machine before transcribing, so the drop counts in stage
        // 2 start from zero.
        clearDrops(world, machineBox(world, MACHINE));

        DisplacedMachine origin = MachineDisplacement.transcribe(world, MACHINE);
        // A null transcription means the machine was not recognised; the test logs the failure and
        // ends at once, since every later check needs the plan.
        if (origin == null) {
            passed &= check("3 Bauplan aufgenommen", false);
            finish(server);
            return;
        }
        blocksBefore = origin.blocks().size();
        // Belegte Bauplan-Teile plus der Kern selbst.
        int expected = solidPatternParts() + 1;
        // Expected count is the non-air pattern entries plus one, per the comment above;
        // solidPatternParts decides what counts as occupied.
        passed &= check("3 Bauplan hat " + blocksBefore + " Bloecke (erwartet " + expected + ")",
                blocksBefore == expected);

        // Ziel ohne Hoehenwahl: die Hoehe wird in der Zielwelt bestimmt.
        targetCore = MachineTeleport.landingCore(
                world, origin, MACHINE, TARGET_X, TARGET_Z, OptionalInt.empty());
        // Ziel liegt ueber dem Weltboden und unter der Bauhoehe.
        boolean sensibleHeight = targetCore.method_10264() > world.method_31607()
                && targetCore.method_10264() < world.method_31600();
        // With no height given, landingCore must pick a y strictly between the world's bottom and
        // top rather than falling to the bottom.
        passed &= check("4 Zielhoehe selbst bestimmt: y=" + targetCore.method_10264()
                + " (Gelaende statt Weltboden)", sensibleHeight);

        // Gewuenschte Hoehe: der Maschinenboden landet exakt auf der Eingabe.
        int wanted = MACHINE.method_10264() - 20;
        // With a wanted height, the check is on the machine floor, the minimum y of the shifted
        // box, not on the core: 100 - 20 gives a floor of exactly 80.
        class_2338 chosen = MachineTeleport.landingCore(
                world, origin, MACHINE, TARGET_X, TARGET_Z, OptionalInt.of(wanted));
        int chosenFloor = origin.shifted(chosen.method_10059(MACHINE)).box().method_35416();
        passed &= check("4a Eingegebene Hoehe wird uebernommen (gewuenscht " + wanted
                + ", Maschinenboden " + chosenFloor + ")", chosenFloor == wanted);

        // Hoehengrenzen: je einen Schritt ausserhalb wird abgelehnt.
        int minY = MachineTeleport.minFloorY(world);
        int maxY = MachineTeleport.maxFloorY(world);
        // Floors are allowed from bottom+5 to top-5 inclusive; for example a bottom of -64 gives
        // minY -59, and -60 must be rejected.
        boolean limitsCorrect = minY == world.method_31607() + 5
                && maxY == world.method_31600() - 5
                && MachineTeleport.floorAllowed(world, minY)
                && MachineTeleport.floorAllowed(world, maxY)
                && !MachineTeleport.floorAllowed(world, minY - 1)
                && !MachineTeleport.floorAllowed(world, maxY + 1);
        passed &= check("4b Hoehengrenzen " + minY + " bis " + maxY
                + ", je einen Schritt darueber hinaus abgelehnt", limitsCorrect);

        // Genau die Verschiebung um den Kernversatz.
        DisplacedMachine moved = origin.shifted(targetCore.method_10059(MACHINE));
        // The shift is correct only if no block is lost, the core lands on targetCore, and no
        // shifted block stays inside the start box.
        boolean shifted = moved.blocks().size() == origin.blocks().size()
                && moved.corePos().equals(targetCore)
                && moved.blocks().stream()
                        .noneMatch(entry -> origin.box().method_14662(entry.pos()));
        passed &= check("5 Bauplan vollstaendig ans Ziel verschoben", shifted);

        // Before any changes the target box must already be acceptable for clearing.
        passed &= check("6 Freies Ziel wird angenommen", MachineTeleport.canClear(world, moved.box()));

        // Gelaende am Ziel (Bretter) wird geraeumt, Grundgestein lehnt ab.
        class_2338 intruder = new class_2338(targetCore.method_10263(), targetCore.method_10264(),
                targetCore.method_10260());
        // The intruder sits on the target core position; its original state is saved so it can be
        // restored once both probes are done.
        class_2680 before = world.method_8320(intruder);
        world.method_8501(intruder, class_2246.field_10161.method_9564());
        boolean terrainAccepted = MachineTeleport.canClear(world, moved.box());
        // Same position, now bedrock: canClear must refuse it, while the planks placed just before
        // had to be accepted.
        world.method_8501(intruder, class_2246.field_9987.method_9564());
        boolean bedrockRefused = !MachineTeleport.canClear(world, moved.box());
        // Restoring matters because the stone fill below and stage 2 expect the target terrain as
        // it was.
        world.method_8501(intruder, before);
        passed &= check("7 Gelaende wird freigeraeumt, Grundgestein lehnt ab"
                        + " (Gelaende: " + terrainAccepted
                        + ", Grundgestein abgelehnt: " + bedrockRefused + ")",
                terrainAccepted && bedrockRefused);

        // Ziel mit Stein fuellen, der Umzug in der naechsten Stufe muss es raeumen.
        for (class_2338 pos : boxPositions(moved.box())) {
            // Fills the whole target box with stone, so stage 2 can only pass check 9 if
            // relocation clears every non-machine block.
            world.method_8501(pos, class_2246.field_10340.method_9564());
        }
        wait(2);
    }

    // ==== Stufe 2: Umzug, Ankunft, Aufraeumen =================================

    private static void relocate(MinecraftServer server) {
        class_3218 world = server.method_30002();
        // Transcribes again instead of keeping the stage-1 plan, so the relocation uses the
        // machine as it stands after the settle delay.
        DisplacedMachine origin = MachineDisplacement.transcribe(world, MACHINE);
        if (origin == null) {
            passed &= check("8 Umzug durchgefuehrt", false);
            finish(server);
            return;
        }
        DisplacedMachine moved = origin.shifted(targetCore.method_10059(MACHINE));
        MachineTeleport.relocateBlocks(world, origin, moved);

        // Startort leer.
        int leftBehind = countBlocks(world, machineBox(world, MACHINE));
        // machineBox falls back to a north-facing frame once the core is gone, which matches the
        // build orientation, so the counted box is the old machine footprint.
        passed &= check("8 Startort ist leer", leftBehind == 0);

        // Am Ziel stehen genau die Bloecke des Bauplans, das Gelaende ist geraeumt.
        int arrived = countBlocks(world, machineBox(world, targetCore));
        // Any stone left in the counted target box would push the count above blocksBefore, and
        // any lost block would push it below.
        passed &= check("9 Alle " + blocksBefore + " Bloecke stehen am Ziel, Gelaende geraeumt"
                        + " (jetzt " + arrived + ")",
                arrived == blocksBefore);

        class_2680 core = world.method_8320(targetCore);
        boolean isCore = core.method_26204() instanceof TimeMachineCoreBlock;
        // The core was built in CHARGING, so this passes only if the arrived core faces north and
        // its state no longer reports busy.
        passed &= check("10 Kern steht am Ziel, blickt nach "
                        + (isCore ? core.method_11654(TimeMachineCoreBlock.FACING) : "?")
                        + ", Zustand "
                        + (isCore ? core.method_11654(TimeMachineCoreBlock.MACHINE_STATE) : "?"),
                isCore && core.method_11654(TimeMachineCoreBlock.FACING) == class_2350.field_11043
                        && !core.method_11654(TimeMachineCoreBlock.MACHINE_STATE).isBusy());

        // Die Kiste ist mit ihrem Inhalt mitgezogen.
        class_2338 movedChest = chestPos.method_10081(targetCore.method_10059(MACHINE));
        // The expected chest position is chestPos shifted by the same core offset used for the
        // whole plan.
        passed &= check("11 Kiste hat ihren Inhalt behalten ("
                + diamondsAt(world, movedChest) + " Diamanten)",
                diamondsAt(world, movedChest) == 7);

        // After a completed move no transcribed plan may remain stored in TravelData.
        passed &= check("12 Kein Bauplan mehr aufbewahrt",
                TravelData.get(server).displacedMachines().isEmpty());

        // Nichts darf auf dem Boden liegen, in Start- und Zielumgebung.
        int drops = droppedItems(world, machineBox(world, MACHINE))
                + droppedItems(world, machineBox(world, targetCore));
        // Drops are counted around both sites, each box widened by dropArea's two-block margin.
        passed &= check("13 Nichts auf den Boden gefallen (" + drops + " Gegenstandsstapel)",
                drops == 0);

        wait(3);
    }

    // ==== Stufe 3: Abkuehlsperre und Beladung =================================

    private static void limits(MinecraftServer server) {
        class_3218 world = server.method_30002();
        // All cooldown queries below are measured from this single world time, so only the
        // explicit offsets advance the clock.
        long now = world.method_8510();
        int configured = ChronoConfig.get().machineCooldownSeconds;

        // Frisch gebaut und noch nie gelaufen: keine Abkuehlzeit.
        class_2680 core = world.method_8320(targetCore);
        // core is read once and reused for every MachineFuel call in this stage.
        class_2338 tank = MachineFuel.tankPos(targetCore, core);

        passed &= check("14 Frisch gebaute Maschine kuehlt nicht ab",
                MachineFuel.cooldownRemaining(world, targetCore, now) == 0);

        // Ein Abzug vom leeren Tank loest ebenfalls keine Abkuehlzeit aus.
        MachineFuel.consume(world, targetCore, core);
        // Consuming from an empty tank must not start the cooldown, unlike draining a full tank to
        // empty below.
        passed &= check("14a Ein Abzug vom leeren Tank loest keine Abkuehlzeit aus",
                MachineFuel.cooldownRemaining(world, targetCore, now) == 0);

        // Tank komplett fuellen, dann bis zum Leerstand abziehen.
        int capacity = LavaTankBlock.capacity();
        // Sets the tank level straight to capacity, so the loop below takes exactly capacity
        // consumptions to empty it.
        world.method_8501(tank, ModBlocks.LAVA_TANK.method_9564()
                .method_11657(LavaTankBlock.LEVEL, capacity));
        for (int i = 0; i < capacity; i++) {
            MachineFuel.consume(world, targetCore, core);
            // While fuel remains, the cooldown must stay 0; only the consumption that empties the
            // tank may start it, and it must then equal the configured seconds.
            boolean empty = MachineFuel.level(world, targetCore, core) <= 0;
            int running = MachineFuel.cooldownRemaining(world, targetCore, now);
            if (!empty) {
                passed &= check("15 Mit Rest im Tank keine Abkuehlzeit ("
                        + running + " s)", running == 0);
            } else {
                passed &= check("15a Leergefahren laeuft die Abkuehlzeit"
                                + " (" + running + " von " + configured + " s)",
                        running == configured);
            }
        }

        // Ablauf mit der Weltzeit, halb vergangen bleibt die Haelfte uebrig.
        int afterHalf = MachineFuel.cooldownRemaining(world, targetCore,
                now + configured * 10L);
        // configured*10 ticks is half the configured seconds at 20 ticks per second; the expected
        // remainder rounds up, e.g. 45 s leaves 45 - 22 = 23.
        passed &= check("16 Abkuehlzeit laeuft mit der Weltzeit ab"
                        + " (" + afterHalf + " s uebrig)",
                afterHalf == configured - configured / 2);
        // configured*20 ticks is the full configured time, after which nothing may remain.
        passed &= check("17 Nach voller Wartezeit wieder frei",
                MachineFuel.cooldownRemaining(world, targetCore, now + configured * 20L) == 0);

        wait(4);
    }

    // ==== Stufe 4: Ueberschneidung mit der eigenen Kiste ======================

    private static void shortMove(MinecraftServer server) {
        class_3218 world = server.method_30002();
        LocalFrame frame = new LocalFrame(targetCore, class_2350.field_11043);
        // A second chest three blocks along the frame's depth axis, placed so the two-block shift
        // below lands the plan on top of it.
        class_2338 chest = frame.toWorld(0, 1, 3);
        world.method_8501(chest, class_2246.field_10034.method_9564());
        if (world.method_8321(chest) instanceof class_2595 box) {
            // Nine emeralds, checked after the move to prove the chest kept its contents.
            box.method_5447(0, new class_1799(class_1802.field_8687, 9));
            box.method_5431();
        }
        // Herumliegende Gegenstaende um die Maschine entfernen.
        clearDrops(world, machineBox(world, targetCore));

        DisplacedMachine origin = MachineDisplacement.transcribe(world, targetCore);
        if (origin == null) {
            passed &= check("18 Maschine fuer den kurzen Umzug vorhanden", false);
            finish(server);
            return;
        }

        // Zwei Bloecke zurueck: der Bauplan liegt danach zum Teil auf der Kiste.
        class_2338 shift = new class_2338(0, 0, -2);
        DisplacedMachine moved = origin.shifted(shift);

        // The move is only a valid overlap test if the two boxes intersect and the new box
        // contains the chest.
        boolean overlaps = origin.box().method_14657(moved.box())
                && moved.box().method_14662(chest);
        // canClear gets targetCore as an extra argument here, and must accept a target overlapping
        // the machine's own blocks.
        passed &= check("18 Kurzer Umzug ueberlappt die eigene Kiste und wird angenommen",
                overlaps && MachineTeleport.canClear(world, moved.box(), targetCore));

        MachineTeleport.relocateBlocks(world, origin, moved);

        class_2338 movedChest = chest.method_10081(shift);
        // -1 means no chest at the shifted position; otherwise the slot-0 count must be 9.
        int emeralds = world.method_8321(movedChest) instanceof class_2595 box
                ? box.method_5438(0).method_7947() : -1;
        int drops = droppedItems(world, origin.box()) + droppedItems(world, moved.box());
        // Every block of the plan must stand inside the shifted box after the move.
        int standing = countBlocks(world, moved.box());
        passed &= check("19 Kurzer Umzug: nichts auf dem Boden (" + drops + " Stapel),"
                        + " Kiste am Ziel mit " + emeralds + " von 9 Smaragden,"
                        + " " + standing + " von " + origin.blocks().size() + " Bloecken",
                drops == 0 && emeralds == 9 && standing == origin.blocks().size());

        // Aufraeumen fuer Nachlaeufe.
        class_2338 movedCore = targetCore.method_10081(shift);
        // Cleanup clears the moved machine, the earlier target and the start site, then releases
        // the forced columns before the verdict.
        world.method_8544(movedChest);
        clearAt(world, movedCore);
        // targetCore no longer holds a core here, so machineBox uses the north-facing fallback
        // box.
        clearAt(world, targetCore);
        clearAt(world, MACHINE);
        force(world, MACHINE.method_10263(), MACHINE.method_10260(), false);
        force(world, TARGET_X, TARGET_Z, false);
        finish(server);
    }

    // ==== Feldbau ==============================================================

    private static void buildMachine(class_3218 world) {
        // Builds every pattern entry in a north-facing frame at MACHINE using each part's
        // canonical state.
        LocalFrame frame = new LocalFrame(MACHINE, class_2350.field_11043);
        for (MachinePattern.Entry entry : MachinePattern.entries()) {
            class_2338 pos = frame.toWorld(entry.u(), entry.v(), entry.w());
            class_2680 state = entry.type().canonicalState();
            if (entry.type() == PartType.CORE) {
                // The core is given a north facing and the CHARGING state, which stage 2 uses to
                // see that relocation leaves the core not busy.
                state = state.method_11657(TimeMachineCoreBlock.FACING, class_2350.field_11043)
                        .method_11657(TimeMachineCoreBlock.MACHINE_STATE, MachineState.CHARGING);
            }
            world.method_8501(pos, state);
        }
    }

    private static int solidPatternParts() {
        int count = 0;
        for (MachinePattern.Entry entry : MachinePattern.entries()) {
            // Entries whose canonical state passes method_26215 are not counted as occupied.
            if (!entry.type().canonicalState().method_26215()) count++;
        }
        return count;
    }

    private static void force(class_3218 world, int blockX, int blockZ, boolean active) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // The shift turns block coordinates into 16-wide column indices, rounding down for
                // negatives: -1024 gives -64 and -960 gives -60; the 3x3 loop covers the
                // neighbouring columns too.
                world.method_17988((blockX >> 4) + dx, (blockZ >> 4) + dz, active);
            }
        }
        if (active) {
            // Only when activating does the centre column also get method_8497, before any blocks
            // are placed there.
            world.method_8497(blockX >> 4, blockZ >> 4);
        }
    }

    private static class_3341 machineBox(class_3218 world, class_2338 corePos) {
        class_2680 state = world.method_8320(corePos);
        // An intact core supplies its own frame; otherwise the box falls back to the north-facing
        // build orientation, which keeps counts and cleanup valid after the core has moved away.
        LocalFrame frame = state.method_26204() instanceof TimeMachineCoreBlock
                ? LocalFrame.of(corePos, state) : new LocalFrame(corePos, class_2350.field_11043);
        return frame.machineBox();
    }

    private static void clearAt(class_3218 world, class_2338 corePos) {
        class_3341 box = machineBox(world, corePos);
        for (class_2338 pos : boxPositions(box)) {
            // method_8544 runs before each position is set to air, so cleanup handles the chests'
            // block entities as well as their blocks.
            world.method_8544(pos);
            world.method_8501(pos, class_2246.field_10124.method_9564());
        }
        // Items left by the cleanup or by earlier stages are removed within the same widened area
        // used for counting.
        clearDrops(world, box);
    }

    private static void clearDrops(class_3218 world, class_3341 box) {
        // Matches every entity of the item class in the area; the filter accepts all.
        for (class_1542 item : world.method_8390(class_1542.class, dropArea(box), entity -> true)) {
            item.method_31472();
        }
    }

    private static int countBlocks(class_3218 world, class_3341 box) {
        int count = 0;
        for (class_2338 pos : boxPositions(box)) {
            // Counts every position in the box whose state fails method_26215.
            if (!world.method_8320(pos).method_26215()) count++;
        }
        return count;
    }

    private static Iterable<class_2338> boxPositions(class_3341 box) {
        // Spans the box's minimum to maximum corner, so both ends are included.
        return class_2338.method_10097(
                new class_2338(box.method_35415(), box.method_35416(), box.method_35417()),
                new class_2338(box.method_35418(), box.method_35419(), box.method_35420()));
    }

    private static int droppedItems(class_3218 world, class_3341 box) {
        return world.method_8390(class_1542.class, dropArea(box), entity -> true).size();
    }

    private static class_238 dropArea(class_3341 box) {
        // Box bounds are whole block indices while the area uses double coordinates, so adding 3
        // to the maximum covers the last block plus two more; a box from x 0 to 4 gives -2.0 to
        // 7.0, blocks -2 to 6.
        return new class_238(box.method_35415() - 2.0, box.method_35416() - 2.0, box.method_35417() - 2.0,
                box.method_35418() + 3.0, box.method_35419() + 3.0, box.method_35420() + 3.0);
    }

    private static int diamondsAt(class_3218 world, class_2338 pos) {
        // Returns -1 with no chest, 0 if slot 0 holds something other than diamonds, else the
        // slot-0 count.
        if (!(world.method_8321(pos) instanceof class_2595 chest)) return -1;
        class_1799 stack = chest.method_5438(0);
        return stack.method_31574(class_1802.field_8477) ? stack.method_7947() : 0;
    }

    // ==== Ablaufsteuerung ======================================================

    private static void tick(MinecraftServer server) {
        if (stage == 0) return;
        // The post-decrement makes a stage run when ticksLeft reaches 0, leaving it at -1 until
        // the next wait resets it.
        if (ticksLeft-- > 0) return;
        int current = stage;
        // stage is reset before dispatch, so a stage that calls wait schedules the next one and a
        // stage that calls finish leaves the handler idle.
        stage = 0;
        switch (current) {
            case 1 -> checkTarget(server);
            case 2 -> relocate(server);
            case 3 -> limits(server);
            case 4 -> shortMove(server);
            default -> { }
        }
    }

    private static void wait(int nextStage) {
        stage = nextStage;
        ticksLeft = SETTLE_TICKS;
    }

    private static void finish(MinecraftServer server) {
        ChronoShift.LOGGER.info("[TELEPORTTEST] === ERGEBNIS: {} ===",
                passed ? "BESTANDEN" : "FEHLGESCHLAGEN");
        // Ends the run after logging the verdict, for both early failures and the final stage.
        server.method_3747(false);
    }

    private static boolean check(String label, boolean condition) {
        // Logs every check with a fixed-width OK or FAIL prefix and returns the condition for
        // accumulation into passed.
        ChronoShift.LOGGER.info("[TELEPORTTEST] {} {}", condition ? "OK  " : "FAIL", label);
        return condition;
    }
}
