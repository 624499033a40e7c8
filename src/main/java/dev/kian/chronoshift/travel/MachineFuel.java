package dev.kian.chronoshift.travel;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.block.LavaTankBlock;
import dev.kian.chronoshift.block.MachineState;
import dev.kian.chronoshift.block.TimeMachineCoreBlock;
import dev.kian.chronoshift.block.entity.TimeMachineCoreBlockEntity;
import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.network.TravelAnimationPayload;
import dev.kian.chronoshift.registry.ModNetworking;
import dev.kian.chronoshift.structure.LocalFrame;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3341;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

/**
 * Der Antrieb: ein Lavatank im Rahmen der Maschine.
 *
 * Ein Sprung verbrennt "fuelPerTrip" Lavastufen. Wird der Tank dabei leer,
 * beginnt eine Abklingzeit. Ein Start mit leerem Tank fuehrt zur Kernschmelze,
 * die die Maschine zerstoert.
 */
public final class MachineFuel {
    private MachineFuel() {
    }

    /** Position des Tanks relativ zum Kern, gedreht mit dessen Ausrichtung. */
    public static class_2338 tankPos(class_2338 corePos, class_2680 coreState) {
        // The tank sits two blocks along the core's local depth axis, so it rotates with the
        // machine's facing.
        return LocalFrame.of(corePos, coreState).toWorld(0, 0, 2);
    }

    /** Lavastufen im Tank, -1 ohne Tankblock. */
    public static int level(class_1937 world, class_2338 corePos, class_2680 coreState) {
        class_2680 tank = world.method_8320(tankPos(corePos, coreState));
        return tank.method_26204() instanceof LavaTankBlock
                ? tank.method_11654(LavaTankBlock.LEVEL)
                : -1;
    }

    /** Genug Treibstoff fuer einen Sprung? Ohne Treibstoffpflicht immer. */
    public static boolean hasFuel(class_1937 world, class_2338 corePos, class_2680 coreState) {
        if (!ChronoConfig.get().fuelRequired) {
            return true;
        }
        // A missing tank reads as -1, which fails any non-negative fuel requirement.
        return level(world, corePos, coreState) >= ChronoConfig.get().fuelPerTrip;
    }

    /** Verbraucht den Treibstoff eines Sprungs. Ohne Tankblock geschieht still nichts. */
    public static void consume(class_3218 world, class_2338 corePos, class_2680 coreState) {
        if (!ChronoConfig.get().fuelRequired) {
            return;
        }
        class_2338 pos = tankPos(corePos, coreState);
        class_2680 tank = world.method_8320(pos);
        if (!(tank.method_26204() instanceof LavaTankBlock)) {
            return;
        }
        int before = tank.method_11654(LavaTankBlock.LEVEL);
        // The level is clamped at zero, so a trip that costs more than the tank holds empties it
        // instead of going negative.
        int left = Math.max(0, before - ChronoConfig.get().fuelPerTrip);
        world.method_8652(pos, tank.method_11657(LavaTankBlock.LEVEL, left), 3);
        world.method_8396(null, pos, class_3417.field_19198, class_3419.field_15245, 0.6F, 0.8F);
        // The cooldown starts only when this trip drained a non-empty tank, not when the tank was
        // already empty.
        if (left <= 0 && before > 0) {
            startCooldown(world, corePos);
        }
    }

    /** Setzt die Abklingzeit des Kerns ab dem aktuellen Overworld-Tick. */
    public static void startCooldown(class_3218 world, class_2338 corePos) {
        int seconds = ChronoConfig.get().machineCooldownSeconds;
        if (seconds <= 0) {
            return;
        }
        if (world.method_8321(corePos) instanceof TimeMachineCoreBlockEntity core) {
            // Seconds become ticks at 20 per second; the time is anchored to the overworld clock,
            // so it is the same whichever dimension the core is in.
            core.coolDownUntil(overworldTick(world) + seconds * 20L);
        }
    }

    /** Volle Sekunden bis zur naechsten Fahrt (0 = sie ist bereit). */
    public static int cooldownRemaining(class_3218 world, class_2338 corePos) {
        return cooldownRemaining(world, corePos, overworldTick(world));
    }

    /** Wie {@link #cooldownRemaining(class_3218, class_2338)}, aber mit einem schon gelesenen Overworld-Tick. */
    public static int cooldownRemaining(class_3218 world, class_2338 corePos, long overworldTick) {
        if (world.method_8321(corePos) instanceof TimeMachineCoreBlockEntity core) {
            long remainingTicks = core.cooldownUntil() - overworldTick;
            if (remainingTicks <= 0L) {
                return 0;
            }
            // Rounded up to whole seconds, so 21 remaining ticks report 2 seconds; the result is
            // capped to fit an int.
            return (int) Math.min((long) Integer.MAX_VALUE, (remainingTicks + 19L) / 20L);
        }
        return 0;
    }

    private static long overworldTick(class_3218 world) {
        return world.method_8503().method_30002().method_8510();
    }

    /**
     * Die Kettenreaktion. Ein leerer Tank sprengt nicht sofort, sondern nach
     * derselben Fahranimation wie jeder Sprung. Der Tank wird NICHT veraendert;
     * eingeplant wird nur die nicht abbrechbare Detonation.
     */
    public static boolean beginMeltdown(MinecraftServer server, class_3222 player, class_3218 world, class_2338 corePos) {
        int delay = ChronoConfig.get().travelAnimationTicks;
        class_2680 state = world.method_8320(corePos);
        if (state.method_26204() instanceof TimeMachineCoreBlock) {
            // The core shows CHARGING so the meltdown looks like an ordinary departure until the
            // detonation.
            world.method_8652(corePos, state.method_11657(TimeMachineCoreBlock.MACHINE_STATE, MachineState.CHARGING), 3);
        }
        player.method_7353(class_2561.method_43471("message.chronoshift.fuel_meltdown_started")
                .method_27695(class_124.field_1061, class_124.field_1067), false);
        ModNetworking.sendAnimation(player, TravelAnimationPayload.Stage.DEPART, delay);
        // Alle anderen Spieler im Raum der Maschine erfahren es ebenfalls.
        class_238 room = RoomCargo.roomAt(world, corePos);
        if (room != null) {
            for (class_3222 passenger : RoomCargo.playersIn(world, room, player.method_5667())) {
                ModNetworking.sendAnimation(passenger, TravelAnimationPayload.Stage.DEPART, delay);
                passenger.method_7353(class_2561.method_43471("message.chronoshift.fuel_meltdown_started")
                        .method_27695(class_124.field_1061, class_124.field_1067), false);
            }
        }
        UUID playerId = player.method_5667();
        // Both callbacks detonate, so the explosion happens whichever way the scheduled arrival
        // resolves.
        PendingArrivals.scheduleUnstoppable(
                server,
                playerId,
                () -> detonate(world, corePos),
                () -> detonate(world, corePos),
                server.method_3780() + delay
        );
        // Always false: the trip itself never starts, only the detonation is scheduled.
        return false;
    }

    /**
     * Zerstoert die Maschine nach einem Start mit leerem Tank: alle Bloecke im
     * Rahmen werden entfernt, danach folgt eine Explosion, sofern deren Staerke
     * groesser als 0 ist.
     */
    static void detonate(class_3218 world, class_2338 corePos) {
        class_2680 state = world.method_8320(corePos);
        // If the core is already gone, a north-facing frame at the same position is used so the
        // machine area is still cleared.
        LocalFrame frame = state.method_26204() instanceof TimeMachineCoreBlock
                ? LocalFrame.of(corePos, state)
                : new LocalFrame(corePos, class_2350.field_11043);
        class_3341 box = frame.machineBox();
        int removed = 0;
        for (class_2338 pos : class_2338.method_10097(
                new class_2338(box.method_35415(), box.method_35416(), box.method_35417()),
                new class_2338(box.method_35418(), box.method_35419(), box.method_35420())
        )) {
            if (world.method_8320(pos).method_26215()) {
                continue;
            }
            // Block entities are removed first so their contents vanish with the machine instead
            // of dropping.
            world.method_8544(pos);
            world.method_8652(pos, class_2246.field_10124.method_9564(), 50);
            removed++;
        }
        double power = ChronoConfig.get().fuelExplosionPower;
        // The explosion is centred on the machine interior, and runs only after the blocks are
        // cleared so it cannot scatter machine parts.
        class_243 centre = class_243.method_24953(frame.interiorCenter());
        if (power > 0.0) {
            world.method_8437(null, centre.field_1352, centre.field_1351, centre.field_1350, (float) power, class_1937.class_7867.field_40889);
        }
        ChronoShift.LOGGER.info("Zeitmaschine bei {} mit leerem Tank gestartet und zerstoert: {} Block/Bloecke entfernt, Explosionsstaerke {}.",
                corePos.method_23854(), removed, power);
    }

}
