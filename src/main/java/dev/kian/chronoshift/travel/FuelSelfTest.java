/*
 * Runs a staged in-game self test of the time machine's fuel, cooldown and detonation, logging an
 * OK or FAIL line per check and a final verdict. Nothing happens unless the environment variable
 * is present; then setUp runs once at server start, builds a north-facing machine, force-loads its
 * chunks and checks the empty tank. wait schedules the next stage, which the end-of-tick handler
 * runs after a settle delay: setUp leads to consumption, which leads to explosion, which calls
 * finish. The stages depend on that order: consumption leaves the tank drained with a cooldown
 * running and places a filled chest, both of which explosion then expects. All results accumulate
 * in the shared static passed flag.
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
import dev.kian.chronoshift.structure.StructureValidator;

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
 * Selbsttest fuer Treibstoff, Abkuehlzeit und Explosion der Zeitmaschine.
 *
 * <p>Geprueft wird:
 * <ul>
 *   <li>Der frische Bau steht mit leerem Tank.</li>
 *   <li>Leergefahren sperrt die Maschine sich eine Weile, mit Rest im Tank nicht.</li>
 *   <li>Die Sperre ist fuer jede Maschine ihre eigene.</li>
 *   <li>Die Explosion sprengt die Maschine weg. Nichts bleibt stehen, und nichts
 *       bleibt liegen.</li>
 * </ul>
 *
 * <p>Scharf, sobald die Umgebungsvariable {@code CHRONOSHIFT_FUELTEST} gesetzt ist.
 */
public final class FuelSelfTest {

    /**
     * Core position used by every stage, by the chunk forcing and by every LocalFrame here; the
     * main machine always faces north.
     */
    private static final class_2338 MACHINE = new class_2338(1200, 100, 1200);

    /**
     * Eine zweite Maschine daneben, um zu pruefen, dass Tank und Abkuehlzeit fuer
     * jede Maschine getrennt gelten.
     */
    private static final class_2338 NEIGHBOUR = MACHINE.method_10069(10, 0, 0);
    /**
     * The neighbour faces east instead of north, so check 16 also shows that tankPos takes the
     * facing from the core state.
     */
    private static final class_2350 NEIGHBOUR_FACING = class_2350.field_11034;

    /**
     * With the post-decrement in tick, a stage runs on the 21st end-of-tick call after wait: the
     * counter goes 20 down to 1 with returns, then the call that sees 0 runs the stage.
     */
    private static final int SETTLE_TICKS = 20;

    /**
     * Starts true and is only ever and-ed with results, so a single failed check makes the verdict
     * a failure.
     */
    private static boolean passed = true;

    /**
     * 0 means idle; 1 runs consumption and 2 runs explosion.
     */
    private static int stage;
    private static int ticksLeft;

    /** Wo die gefuellte Truhe im Innenraum steht. */
    private static class_2338 chestPos = class_2338.field_10980;

    private FuelSelfTest() {
    }

    /**
     * Only the variable's presence is tested, so any value, even an empty one, enables the test;
     * without it no handler is registered.
     */
    public static void registerIfEnabled() {
        if (System.getenv("CHRONOSHIFT_FUELTEST") == null) {
            return;
        }
        ServerLifecycleEvents.SERVER_STARTED.register(FuelSelfTest::setUp);
        ServerTickEvents.END_SERVER_TICK.register(FuelSelfTest::tick);
    }

    private static void setUp(MinecraftServer server) {
        ChronoShift.LOGGER.info("[FUELTEST] === Treibstoff und Explosion ===");

        class_3218 world = server.method_30002();
        force(world, true);
        buildMachine(world);

        // Same core and facing as buildMachine(world), so frame.toWorld(0, 0, 2) is where the
        // floor-centre tank should be.
        LocalFrame frame = new LocalFrame(MACHINE, class_2350.field_11043);
        class_2680 core = world.method_8320(MACHINE);
        class_2338 tank = MachineFuel.tankPos(MACHINE, core);

        passed &= check("1 Tank steht in der Bodenmitte bei " + tank.method_23854(),
                world.method_8320(tank).method_26204() instanceof LavaTankBlock
                        && tank.equals(frame.toWorld(0, 0, 2)));

        passed &= check("2 Frisch gebauter Tank ist leer (" + MachineFuel.level(world, MACHINE, core) + ")",
                MachineFuel.level(world, MACHINE, core) == 0);
        passed &= check("3 Leerer Tank reicht nicht fuer eine Fahrt", !MachineFuel.hasFuel(world, MACHINE, core));
        // Fuel must stay separate from structure validation: a machine with an empty tank still
        // counts as valid.
        passed &= check("4 Leerer Tank macht die Bauform NICHT ungueltig",
                StructureValidator.isValid(world, frame));

        wait(1); // den Verbrauch erst nach einer kurzen Wartezeit pruefen
    }

    private static void consumption(MinecraftServer server) {
        class_3218 world = server.method_30002();
        class_2680 core = world.method_8320(MACHINE);
        class_2338 tank = MachineFuel.tankPos(MACHINE, core);
        // The fill level lives in the tank block's LEVEL property, so setting that property to
        // capacity fills it.
        int capacity = LavaTankBlock.capacity();
        int perTrip = ChronoConfig.get().fuelPerTrip;

        world.method_8501(tank, ModBlocks.LAVA_TANK.method_9564().method_11657(LavaTankBlock.LEVEL, capacity));
        passed &= check("5 Tank auf " + capacity + " gefuellt",
                MachineFuel.level(world, MACHINE, core) == capacity);
        passed &= check("6 Voller Tank reicht fuer eine Fahrt", MachineFuel.hasFuel(world, MACHINE, core));

        // One trip lowers the level by fuelPerTrip; with a capacity of 8 and 1 per trip, check 7
        // expects 7.
        MachineFuel.consume(world, MACHINE, core);
        int after = MachineFuel.level(world, MACHINE, core);
        passed &= check("7 Eine Fahrt kostet " + perTrip + " (jetzt " + after + " von " + capacity + ")",
                after == capacity - perTrip);

        // Mit einem Rest im Tank laeuft keine Abkuehlzeit.
        long now = world.method_8510();
        // If one trip already empties the tank, after is 0 and check 7a is skipped.
        if (after > 0) {
            passed &= check("7a Mit Rest im Tank keine Abkuehlzeit",
                    MachineFuel.cooldownRemaining(world, MACHINE, now) == 0);
        }

        // capacity + 2 trips drain the tank even at 1 per trip; check 8 then expects the level
        // clamped at 0.
        for (int i = 0; i < capacity + 2; i++) { // zwei Fahrten mehr, als der Tank hergibt
            MachineFuel.consume(world, MACHINE, core);
        }
        passed &= check("8 Tank laeuft nicht ins Minus (" + MachineFuel.level(world, MACHINE, core) + ")",
                MachineFuel.level(world, MACHINE, core) == 0);
        passed &= check("9 Leergefahren reicht es wieder nicht", !MachineFuel.hasFuel(world, MACHINE, core));

        // Leergefahren beginnt die Abkuehlzeit; nach der vollen Wartezeit ist sie vorbei.
        int configured = ChronoConfig.get().machineCooldownSeconds;
        int cooling = MachineFuel.cooldownRemaining(world, MACHINE, now);
        passed &= check("9a Leergefahren laeuft die Abkuehlzeit (" + cooling + " von " + configured + " s)",
                cooling == configured);
        // Seconds are turned into ticks at 20 per second, e.g. 30 s gives a query at now + 600,
        // where nothing should remain.
        passed &= check("9b Nach voller Wartezeit wieder frei",
                MachineFuel.cooldownRemaining(world, MACHINE, now + configured * 20L) == 0);

        // Runs while the first machine is drained and cooling down, so any cooldown shared between
        // the two would show up in check 17 or 18.
        passed &= checkIndependence(world, now);

        // Eine gefuellte Truhe im Innenraum; auch ihr Inhalt darf danach nicht herumliegen.
        chestPos = new LocalFrame(MACHINE, class_2350.field_11043).interiorCenter();
        world.method_8501(chestPos, class_2246.field_10034.method_9564());
        if (world.method_8321(chestPos) instanceof class_2595 chest) {
            chest.method_5447(0, new class_1799(class_1802.field_8477, 5));
            chest.method_5431();
        }
        // Clearing before the explosion stage means check 14 only counts items the detonation
        // itself dropped.
        clearDrops(world); // alte Drops weg, damit nur die der Explosion zaehlen

        wait(2);
    }

    private static void explosion(MinecraftServer server) {
        class_3218 world = server.method_30002();
        class_3341 box = new LocalFrame(MACHINE, class_2350.field_11043).machineBox();

        int before = countBlocks(world, box);
        // A threshold rather than an exact count: the box must be largely filled before the blast
        // is judged.
        passed &= check("10 Vor der Explosion stehen " + before + " Bloecke", before > 90);

        MachineFuel.detonate(world, MACHINE);

        int after = countBlocks(world, box);
        passed &= check("11 Nach der Explosion steht kein Block mehr (" + after + ")", after == 0);
        passed &= check("12 Der Kern ist weg",
                !(world.method_8320(MACHINE).method_26204() instanceof TimeMachineCoreBlock));
        // The tank position is computed from the default core state, since after the blast the
        // core block can no longer supply its state.
        passed &= check("13 Der Tank ist weg", !(world.method_8320(MachineFuel.tankPos(MACHINE,
                        ModBlocks.TIME_MACHINE_CORE.method_9564())).method_26204() instanceof LavaTankBlock));
        int drops = droppedItems(world, box);
        passed &= check("14 Nichts liegt als Beute herum (" + drops + " Gegenstandsstapel)", drops == 0);
        // A detonated machine must not leave a displaced-machine record in the saved travel data.
        passed &= check("15 Kein Bauplan aufbewahrt",
                TravelData.get(server).displacedMachines().isEmpty());

        // Releases the chunks forced in setUp before the final verdict is logged.
        force(world, false);
        finish(server);
    }

    /**
     * Baut eine zweite Maschine mit vollem Tank und prueft, dass Tank und
     * Abkuehlzeit jeder Maschine fuer sich gelten.
     */
    private static boolean checkIndependence(class_3218 world, long now) {
        // Ten blocks east of the main core; it is removed again at the end so it does not remain
        // standing.
        buildMachine(world, NEIGHBOUR, NEIGHBOUR_FACING);

        class_2680 neighbourCore = world.method_8320(NEIGHBOUR);
        class_2338 neighbourTank = MachineFuel.tankPos(NEIGHBOUR, neighbourCore);
        class_2338 ownTank = MachineFuel.tankPos(MACHINE, world.method_8320(MACHINE));
        int capacity = LavaTankBlock.capacity();

        world.method_8501(neighbourTank, ModBlocks.LAVA_TANK.method_9564()
                .method_11657(LavaTankBlock.LEVEL, capacity));

        boolean result = check("16 Zweite Maschine steht, eigener Tank bei " + neighbourTank.method_23854()
                        + " (erste: " + ownTank.method_23854() + ")",
                !neighbourTank.equals(ownTank)
                        && world.method_8320(neighbourTank).method_26204() instanceof LavaTankBlock);

        // Ihr liegt noch nichts: voller Tank, keine Abkuehlung, freie Fahrt.
        int neighbourCooling = MachineFuel.cooldownRemaining(world, NEIGHBOUR, now);
        result &= check("17 Leergefahrene Maschine sperrt die Nachbarin nicht (Abkuehlung "
                        + neighbourCooling + " s, Tank " + MachineFuel.level(world, NEIGHBOUR, neighbourCore)
                        + " von " + capacity + ")",
                neighbourCooling == 0
                        && MachineFuel.level(world, NEIGHBOUR, neighbourCore) == capacity
                        && MachineFuel.hasFuel(world, NEIGHBOUR, neighbourCore));

        // Die Nachbarin leerfahren; die Abkuehlzeit der ersten darf sich dabei nicht aendern.
        int ownBefore = MachineFuel.cooldownRemaining(world, MACHINE, now);
        // capacity + 1 trips drain the neighbour whatever the per-trip cost, which should start
        // its own cooldown only.
        for (int i = 0; i < capacity + 1; i++) {
            MachineFuel.consume(world, NEIGHBOUR, neighbourCore);
        }
        int ownAfter = MachineFuel.cooldownRemaining(world, MACHINE, now);
        int neighbourAfter = MachineFuel.cooldownRemaining(world, NEIGHBOUR, now);
        // Passes only if the first machine's cooldown is unchanged while the neighbour now has one
        // and an empty tank.
        result &= check("18 Jede Maschine hat ihre eigene Abkuehlzeit (erste "
                        + ownBefore + " s -> " + ownAfter + " s, zweite " + neighbourAfter + " s)",
                ownAfter == ownBefore && neighbourAfter > 0
                        && MachineFuel.level(world, NEIGHBOUR, neighbourCore) == 0);

        clearMachine(world, NEIGHBOUR, NEIGHBOUR_FACING);
        return result;
    }

    private static void buildMachine(class_3218 world) {
        buildMachine(world, MACHINE, class_2350.field_11043);
    }

    /**
     * Places each pattern entry's canonical state directly at its frame position; only the core is
     * adjusted, getting the requested facing and the READY machine state.
     */
    private static void buildMachine(class_3218 world, class_2338 corePos, class_2350 facing) {
        LocalFrame frame = new LocalFrame(corePos, facing);
        for (MachinePattern.Entry entry : MachinePattern.entries()) {
            class_2338 pos = frame.toWorld(entry.u(), entry.v(), entry.w());
            class_2680 state = entry.type().canonicalState();
            if (entry.type() == PartType.CORE) {
                state = state.method_11657(TimeMachineCoreBlock.FACING, facing)
                        .method_11657(TimeMachineCoreBlock.MACHINE_STATE, MachineState.READY);
            }
            world.method_8501(pos, state);
        }
    }

    /**
     * Sets every pattern position of that frame to air; blocks outside the pattern are left alone.
     */
    private static void clearMachine(class_3218 world, class_2338 corePos, class_2350 facing) {
        LocalFrame frame = new LocalFrame(corePos, facing);
        for (MachinePattern.Entry entry : MachinePattern.entries()) {
            world.method_8501(frame.toWorld(entry.u(), entry.v(), entry.w()), class_2246.field_10124.method_9564());
        }
    }

    /**
     * Shifting by 4 turns block coordinates into chunk coordinates, e.g. x 1200 gives chunk 75, so
     * chunks 74 to 76 on both axes are forced or released.
     */
    private static void force(class_3218 world, boolean forced) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                world.method_17988((MACHINE.method_10263() >> 4) + dx, (MACHINE.method_10260() >> 4) + dz, forced);
            }
        }
        // Den Chunk der Maschine sofort laden.
        if (forced) {
            // Loading the core's chunk right away lets setUp read and place blocks in the same
            // call.
            world.method_22350(MACHINE);
        }
    }

    private static int countBlocks(class_3218 world, class_3341 box) {
        int count = 0;
        // Both corners are inclusive, so every block of the box is visited; anything but air
        // counts.
        for (class_2338 pos : class_2338.method_10097(new class_2338(box.method_35415(), box.method_35416(), box.method_35417()),
                new class_2338(box.method_35418(), box.method_35419(), box.method_35420()))) {
            if (!world.method_8320(pos).method_26215()) {
                count++;
            }
        }
        return count;
    }

    private static int droppedItems(class_3218 world, class_3341 box) {
        // Counts item entities, so each stack counts as one however many items it holds.
        return world.method_8390(class_1542.class, dropArea(box), item -> true).size();
    }

    private static void clearDrops(class_3218 world) {
        class_3341 box = new LocalFrame(MACHINE, class_2350.field_11043).machineBox();
        for (class_1542 item : world.method_8390(class_1542.class, dropArea(box), entity -> true)) {
            item.method_31472();
        }
    }

    /** Die Maschinenbox mit etwas Rand, in dem Drops gesucht werden. */
    private static class_238 dropArea(class_3341 box) {
        // Box maxima are block coordinates and a block reaches to max + 1, so +4 leaves the same
        // 3-block margin as -3 on the low side, e.g. x from 1195 to 1205 becomes 1192.0 to 1209.0.
        return new class_238(box.method_35415() - 3.0, box.method_35416() - 3.0, box.method_35417() - 3.0,
                box.method_35418() + 4.0, box.method_35419() + 4.0, box.method_35420() + 4.0);
    }

    private static void tick(MinecraftServer server) {
        if (stage == 0 || ticksLeft-- > 0) {
            return;
        }
        // The stage is reset before it runs, so a wait call inside it can set the next stage
        // without being overwritten afterwards.
        int current = stage;
        stage = 0;
        switch (current) {
            case 1 -> consumption(server);
            case 2 -> explosion(server);
            default -> {
            }
        }
    }

    private static void wait(int nextStage) {
        stage = nextStage;
        ticksLeft = SETTLE_TICKS;
    }

    private static void finish(MinecraftServer server) {
        ChronoShift.LOGGER.info("[FUELTEST] === ERGEBNIS: {} ===", passed ? "BESTANDEN" : "FEHLGESCHLAGEN");
        server.method_3747(false);
    }

    /**
     * Logs the label with OK or FAIL and returns the condition so callers can and it into their
     * result.
     */
    private static boolean check(String label, boolean condition) {
        ChronoShift.LOGGER.info("[FUELTEST] {} {}", condition ? "OK  " : "FAIL", label);
        return condition;
    }
}
