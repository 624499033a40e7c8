package dev.kian.chronoshift.block.entity;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.block.LavaTankBlock;
import dev.kian.chronoshift.block.MachineState;
import dev.kian.chronoshift.block.TimeMachineCoreBlock;
import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.registry.ModBlockEntities;
import dev.kian.chronoshift.screen.TimeMachineOpenData;
import dev.kian.chronoshift.screen.TimeMachineScreenHandler;
import dev.kian.chronoshift.snapshot.SnapshotCatalog;
import dev.kian.chronoshift.structure.LocalFrame;
import dev.kian.chronoshift.structure.StructureValidator;
import dev.kian.chronoshift.timeline.TimelineManager;
import dev.kian.chronoshift.timeline.TimelineRegistry;
import dev.kian.chronoshift.travel.MachineFuel;
import dev.kian.chronoshift.travel.MachineTeleport;

import java.util.List;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity of the time machine core. Keeps the machine's cooldown and, once a second,
 * checks the structure and writes {@link MachineState#READY} or {@link MachineState#INCOMPLETE}
 * into the blockstate only when it actually changed. A machine stuck in
 * {@link MachineState#CHARGING} for too long is released again.
 */
public class TimeMachineCoreBlockEntity extends class_2586 implements ExtendedScreenHandlerFactory<TimeMachineOpenData> {

    /** Structure check interval (once per second). */
    private static final int VALIDATION_INTERVAL_TICKS = 20;

    /** Range from the controller within which at least one player has to be for the structure to be checked. */
    private static final double PLAYER_RANGE = 32.0;

    /**
     * Maximum time to remain in the "charging" state before it is assumed that something
     * went permanently wrong and that no further countdown will come (e.g. server stopped
     * during the charge).
     */
    private static final long STUCK_CHARGING_TICKS = 20L * 60 * 2;

    /** No active watch for a stuck charging state. */
    private static final long NOT_CHARGING = Long.MIN_VALUE;

    /** Since when the block has been continuously in {@link MachineState#CHARGING}. */
    private long chargingSince = NOT_CHARGING;

    /**
     * The end of the current cooldown as an absolute overworld tick. {@code 0} means ready.
     */
    private long cooldownUntil;

    private static final String NBT_COOLDOWN_UNTIL = "CooldownUntil";

    public TimeMachineCoreBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.TIME_MACHINE_CORE, pos, state);
    }

    /** Overworld tick at which the cooldown ends, or {@code 0} if the machine is ready. */
    public long cooldownUntil() {
        return this.cooldownUntil;
    }

    /** Extends the cooldown to the given tick; never shortens it. */
    public void coolDownUntil(long overworldTick) {
        // Equal or earlier ticks are ignored, so several callers can push the cooldown and the
        // latest end always wins; no dirty mark is set when nothing changes.
        if (overworldTick <= this.cooldownUntil) {
            return;
        }
        this.cooldownUntil = overworldTick;
        this.method_5431();
    }

    /** Lifts a cooldown that still exists. */
    public void clearCooldown() {
        // Marks the entity dirty only when a cooldown was actually set, avoiding needless saves.
        if (this.cooldownUntil != 0) {
            this.cooldownUntil = 0;
            this.method_5431();
        }
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        // Only a positive cooldown is written; 0 (ready) is left out and comes back as 0 on load.
        if (this.cooldownUntil > 0) {
            nbt.method_10544(NBT_COOLDOWN_UNTIL, this.cooldownUntil);
        }
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        // A missing key reads as 0, so a core saved without a cooldown loads as ready; this pairs
        // with the write side skipping the key when the value is 0 or less.
        this.cooldownUntil = nbt.method_10537(NBT_COOLDOWN_UNTIL);
    }

    /** Static server-side ticker. */
    public static void serverTick(class_1937 world, class_2338 pos, class_2680 state, TimeMachineCoreBlockEntity core) {
        // Stagger validation over one second by position; floorMod also normalizes
        // negative hash codes.
        int offset = Math.floorMod(pos.hashCode(), VALIDATION_INTERVAL_TICKS);
        // Each core runs its work on one tick out of twenty, chosen by position; for example a
        // hash of 47 gives offset 7, so the core acts on ticks 7, 27, 47 and so on.
        if (Math.floorMod(world.method_8510(), VALIDATION_INTERVAL_TICKS) != offset) {
            return;
        }

        MachineState current = state.method_11654(TimeMachineCoreBlock.MACHINE_STATE);

        // The structure check is skipped while busy so that a running charge or trip is never
        // overwritten with READY or INCOMPLETE.
        if (current.isBusy()) {
            // While busy, only watch for a stuck charging state; no structure check.
            checkStuck(world, pos, state, current, core);
            return;
        }
        // Not busy: no stuck watch.
        core.chargingSince = NOT_CHARGING;

        // Without a player inside 32 blocks the state is left as it was, so an unwatched machine
        // can keep a stale READY or INCOMPLETE until someone comes close.
        if (world.method_18459(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, PLAYER_RANGE, false) == null) {
            // nobody watching — no check
            return;
        }

        // Only write if it actually changed, to avoid needless block updates.
        boolean valid = StructureValidator.isValid(world, LocalFrame.of(pos, state));
        MachineState target = valid ? MachineState.READY : MachineState.INCOMPLETE;
        if (current != target) {
            // Flag 3 both notifies neighbours and sends the change to clients.
            world.method_8652(pos, state.method_11657(TimeMachineCoreBlock.MACHINE_STATE, target), 3);
        }
    }

    /**
     * Releases a machine that has been in {@link MachineState#CHARGING} for at least
     * {@link #STUCK_CHARGING_TICKS} by setting it back to {@link MachineState#INCOMPLETE}.
     */
    private static void checkStuck(class_1937 world, class_2338 pos, class_2680 state, MachineState current,
                                   TimeMachineCoreBlockEntity core) {
        if (current != MachineState.CHARGING) {
            // Watch not relevant — reset silently.
            core.chargingSince = NOT_CHARGING;
            return;
        }

        long now = world.method_8510();
        // Because the watch only runs on the staggered tick, the recorded start can lag the real
        // start of CHARGING by up to 19 ticks.
        if (core.chargingSince == NOT_CHARGING || now < core.chargingSince) {
            // The first moment the block appears in CHARGING — watch starts now. Else: the
            // world clock has run backwards — restart the watch from now.
            core.chargingSince = now;
            return;
        }
        // 2400 ticks is two minutes at 20 ticks per second; release happens on the first staggered
        // check at or after that point.
        if (now - core.chargingSince < STUCK_CHARGING_TICKS) {
            return;
        }

        // Release: the block goes back to INCOMPLETE, with a warning in the log.
        ChronoShift.LOGGER.warn("Zeitmaschine bei {} haengt seit {} Ticks im Ladezustand und wird freigegeben. "
                + "Ueblichste Ursache: Der Server wurde waehrend der Aufladung beendet -- die Reise dazu gibt es nicht mehr.",
                pos.method_23854(), now - core.chargingSince);
        // The watch is cleared before the state is written so a later CHARGING starts a fresh
        // count.
        core.chargingSince = NOT_CHARGING;
        world.method_8652(pos, state.method_11657(TimeMachineCoreBlock.MACHINE_STATE, MachineState.INCOMPLETE), 3);
    }

    /** Backdates the charging start so that the next check releases the machine. */
    public void simulateStuckCharging(long worldTime) {
        // One tick past the limit, so the next check with now equal to worldTime sees a difference
        // of 2401 and releases at once, provided the block is still CHARGING.
        this.chargingSince = worldTime - STUCK_CHARGING_TICKS - 1;
    }

    // --- Screen ---

    public class_2561 method_5476() {
        return class_2561.method_43471("gui.chronoshift.title");
    }

    @Nullable
    public class_1703 createMenu(int syncId, class_1661 inventory, class_1657 player) {
        return new TimeMachineScreenHandler(syncId, inventory, buildOpenData(player));
    }

    @Override
    public TimeMachineOpenData getScreenOpeningData(class_3222 player) {
        return buildOpenData(player);
    }

    /**
     * Builds the complete data set of the screen: available snapshots, teleport range,
     * fuel and kept-timeline status. Full data only on the server.
     *
     * @param player the player the screen is built for
     * @return the complete, synced data package
     */
    private TimeMachineOpenData buildOpenData(class_1657 player) {
        ChronoConfig config = ChronoConfig.get();

        // Snapshots, fuel and timeline counts need the server world and server player; anywhere
        // else the fallback below is used.
        if (this.field_11863 instanceof class_3218 serverWorld && player instanceof class_3222 serverPlayer) {
            // Teleport is only available outside timeline worlds.
            boolean teleportPossible = config.teleportEnabled
                    && TimelineManager.forWorld(serverWorld.method_27983()) == null;

            // A capacity of 0 is sent when fuel is not required.
            int capacity = config.fuelRequired ? LavaTankBlock.capacity() : 0;

            return new TimeMachineOpenData(
                    this.field_11867,
                    SnapshotCatalog.availableFor(serverWorld, serverPlayer),
                    new TimeMachineOpenData.TeleportInfo(
                            teleportPossible,
                            config.maxTeleportDistance,
                            MachineTeleport.minFloorY(serverWorld),
                            MachineTeleport.maxFloorY(serverWorld)),
                    new TimeMachineOpenData.FuelStatus(
                            MachineFuel.level(serverWorld, this.field_11867, this.method_11010()),
                            capacity,
                            config.fuelPerTrip,
                            MachineFuel.cooldownRemaining(serverWorld, this.field_11867)),
                    new TimeMachineOpenData.KeptStatus(
                            TimelineRegistry.get(serverWorld.method_8503()).keptCount(),
                            config.keptTimelines));
        }

        // Fallback without a server world: no snapshots, teleport disabled, empty fuel status.
        int minY = this.field_11863 != null ? MachineTeleport.minFloorY(this.field_11863) : 0;
        int maxY = this.field_11863 != null ? MachineTeleport.maxFloorY(this.field_11863) : 0;

        return new TimeMachineOpenData(
                this.field_11867,
                List.of(),
                new TimeMachineOpenData.TeleportInfo(false, config.maxTeleportDistance, minY, maxY),
                new TimeMachineOpenData.FuelStatus(0, 0, config.fuelPerTrip, 0),
                new TimeMachineOpenData.KeptStatus(0, 0));
    }
}
