package dev.kian.chronoshift.travel;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.block.MachineState;
import dev.kian.chronoshift.block.TimeMachineCoreBlock;
import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.network.TravelAnimationPayload;
import dev.kian.chronoshift.registry.ModNetworking;
import dev.kian.chronoshift.structure.LocalFrame;
import dev.kian.chronoshift.structure.StructureValidator;
import dev.kian.chronoshift.timeline.TimelineManager;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2382;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3341;
import net.minecraft.class_5539;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Ortswechsel der Zeitmaschine: Die Maschine zieht im Ganzen an eine neue X/Z-Position um,
 * Block für Block, mitsamt Mitreisenden und sonstigen Lebewesen/Objekten im Raum.
 *
 * <p><b>Zum Ablauf:</b> Zuerst wird geprüft, Energie verbraucht und das Ziel vorgeladen; erst nach
 * dem Countdown ({@code travelAnimationTicks}) wird der Umzug vollzogen. Währenddessen steht der Kern
 * auf {@link MachineState#CHARGING}.
 */
public final class MachineTeleport
{
    /** Radius der Vorladung am Ziel (in Chunks). */
    private static final int PRELOAD_RADIUS = 2;

    private MachineTeleport() {}

    /** Abstand der Ankunftshöhe zur unteren und oberen Bauhöhengrenze. */
    private static final int BEDROCK_LAYERS = 5;

    /**
     * Niedrigste zulässige Ankunftshöhe am Ziel: über den untersten Schichten der Welt.
     */
    public static int minFloorY(class_5539 world)
    {
        return world.method_31607() + BEDROCK_LAYERS;
    }

    /**
     * Höchste zulässige Ankunftshöhe am Ziel: unterhalb der Bauhöhengrenze.
     */
    public static int maxFloorY(class_5539 world)
    {
        return world.method_31600() - BEDROCK_LAYERS;
    }

    /** Ist die Höhe als Ankunftsboden nutzbar? */
    static boolean floorAllowed(class_5539 world, int floorY)
    {
        return floorY >= minFloorY(world) && floorY <= maxFloorY(world);
    }

    /**
     * Stößt den Ortswechsel an.
     *
     * <p>Ob der Umzug gelingt, entscheidet sich erst nach dem Countdown ({@link #arrive}). Fehlt
     * die Energie, wird stattdessen die Kernschmelze eingeleitet.
     *
     * @return true, wenn der Vorgang begonnen hat
     */
    public static boolean begin(class_3222 player, class_2338 corePos, int targetX, int targetZ,
                                OptionalInt targetY)
    {
        MinecraftServer server = player.method_5682();
        // Without a running server there is nothing to schedule against, so the request fails
        // before any check or message.
        if (server == null) return false;
        ChronoConfig config = ChronoConfig.get();
        class_3218 world = player.method_51469();
        if (!config.teleportEnabled)
        {
            return deny(player, "message.chronoshift.teleport_disabled");
        }
        // Aus einer Zeitlinie heraus oder während einer Zeitreise gibt es keinen Ortswechsel.
        if (TimelineManager.forWorld(world.method_27983()) != null || TimelineManager.isTravelling(player))
        {
            return deny(player, "message.chronoshift.teleport_in_timeline");
        }

        // Only a core in READY may start a move; a core already in CHARGING is refused here, so a
        // second request cannot start while one is pending.
        class_2680 coreState = world.method_8320(corePos);
        if (!(coreState.method_26204() instanceof TimeMachineCoreBlock)
            || coreState.method_11654(TimeMachineCoreBlock.MACHINE_STATE) != MachineState.READY)
        {
            return deny(player, "message.chronoshift.travel_not_ready");
        }
        LocalFrame frame = LocalFrame.of(corePos, coreState);
        if (!StructureValidator.isValid(world, frame))
        {
            return deny(player, "message.chronoshift.travel_structure_broken");
        }
        // Eine unzulässige Höhenangabe wird abgelehnt, bevor irgendetwas verändert wird.
        if (targetY.isPresent() && !floorAllowed(world, targetY.getAsInt()))
        {
            player.method_7353(class_2561.method_43469("message.chronoshift.teleport_bad_height",
                targetY.getAsInt(), minFloorY(world), maxFloorY(world)).method_27692(class_124.field_1061), false);
            return false;
        }

        // Horizontal distance only, from the core's column to the target column. Example: core at
        // 0/0 and target 30/40 gives 50.
        double distance = Math.sqrt(Math.pow((double) targetX - corePos.method_10263(), 2)
            + Math.pow((double) targetZ - corePos.method_10260(), 2));
        // Dieselbe Stelle ist erlaubt, wenn eine andere Höhe gewählt wurde.
        boolean verticalOnly = targetY.isPresent() && targetY.getAsInt() != frame.machineBox().method_35416();
        // Any target within one block of the core counts as the same spot unless a different
        // height was requested.
        if (distance < 1.0 && !verticalOnly)
        {
            return deny(player, "message.chronoshift.teleport_same_place");
        }
        if (distance > config.maxTeleportDistance)
        {
            player.method_7353(class_2561.method_43469("message.chronoshift.teleport_too_far",
                (int) distance, config.maxTeleportDistance).method_27692(class_124.field_1061), false);
            return false;
        }
        if (!world.method_8621().method_35317(targetX, targetZ))
        {
            return deny(player, "message.chronoshift.teleport_outside_border");
        }

        int cooldown = MachineFuel.cooldownRemaining(world, corePos);
        if (cooldown > 0)
        {
            player.method_7353(class_2561.method_43469("message.chronoshift.teleport_cooldown", cooldown)
                .method_27692(class_124.field_1061), false);
            return false;
        }

        // Lack of fuel does not simply refuse; it hands off to the meltdown path and returns that
        // result instead of false.
        if (!MachineFuel.hasFuel(world, corePos, coreState))
        {
            return MachineFuel.beginMeltdown(server, player, world, corePos);
        }

        // The state goes to CHARGING before fuel is consumed and the target is loaded; arrive()
        // later insists on CHARGING, so anything that resets the core during the countdown cancels
        // the arrival.
        setMachineState(world, corePos, MachineState.CHARGING);
        MachineFuel.consume(world, corePos, coreState);
        // Das Zielviertel bleibt bis zur Ankunft geladen.
        forceTargetChunks(world, targetX, targetZ, true);
        player.method_7353(class_2561.method_43469(
            "message.chronoshift.teleport_charging",
            targetX, targetZ, (int) distance
        ).method_27692(class_124.field_1075), true);
        int departTicks = config.travelAnimationTicks;
        startAnimation(world, corePos, player, departTicks);
        UUID playerId = player.method_5667();
        // The second callback aborts with a message if the scheduled arrival does not happen; the
        // arrival tick is the current server tick plus the animation length, so the move lines up
        // with the end of the departure animation.
        PendingArrivals.schedule(server, playerId,
            () -> arrive(server, world, playerId, corePos, targetX, targetZ, targetY),
            () -> abort(server, world, playerId, corePos, targetX, targetZ, "message.chronoshift.teleport_failed"),
            server.method_3780() + departTicks);
        return true;
    }

    /**
     * Der Ankunftstick: greift nur, wenn die Maschine den Countdown überlebt hat. {@code world} ist
     * die Welt der Maschine, {@code targetY} die gewünschte Ankunftshöhe ({@code OptionalInt.empty()}
     * = Oberfläche).
     */
    private static void arrive(MinecraftServer server, class_3218 world, UUID playerId, class_2338 corePos,
                               int targetX, int targetZ, OptionalInt targetY)
    {
        // The player is looked up again by UUID because they may have left during the countdown;
        // holding the old player object would act on a disconnected player.
        class_3222 player = server.method_3760().method_14602(playerId);
        if (player == null)
        {
            ChronoShift.LOGGER.info("Ortswechsel abgebrochen: Spieler {} ist nicht mehr da.", playerId);
            abort(server, world, playerId, corePos, targetX, targetZ, null);
            return;
        }
        class_2680 coreState = world.method_8320(corePos);
        // If the core was broken or its state changed during the countdown, the move is dropped
        // and only the target chunks are released; fuel already consumed is not returned.
        if (!(coreState.method_26204() instanceof TimeMachineCoreBlock)
            || coreState.method_11654(TimeMachineCoreBlock.MACHINE_STATE) != MachineState.CHARGING)
        {
            releaseTarget(world, targetX, targetZ);
            deny(player, "message.chronoshift.travel_no_machine");
            return;
        }

        // Eine Exception aus dem Server-Tick soll im Log landen und dem Spieler gemeldet werden.
        try
        {
            // The finally block releases the target chunks on every path, including the early
            // returns inside perform().
            perform(server, world, player, corePos, targetX, targetZ, targetY);
        }
        catch (Exception exception)
        {
            ChronoShift.LOGGER.error("Ortswechsel nach {}/{} fehlgeschlagen", targetX, targetZ, exception);
            // abort() also releases the target chunks, so after a failure they are released twice;
            // releasing is idempotent.
            abort(server, world, playerId, corePos, targetX, targetZ, "message.chronoshift.teleport_failed");
        }
        finally
        {
            // Ankunft oder nicht: das Zielviertel wird erst jetzt losgelassen.
            releaseTarget(world, targetX, targetZ);
        }
    }

    private static void perform(MinecraftServer server, class_3218 world, class_3222 player,
                                class_2338 corePos, int targetX, int targetZ, OptionalInt targetY)
    {
        // 0. Das Herkunftsbild abnehmen.
        DisplacedMachine origin = MachineDisplacement.transcribe(world, corePos);
        if (origin == null)
        {
            deny(player, "message.chronoshift.travel_no_machine");
            return;
        }
        class_2338 targetCore = landingCore(world, origin, corePos, targetX, targetZ, targetY);
        // The offset from the old to the new core is applied to the whole recorded machine, so
        // every block keeps its position relative to the core.
        DisplacedMachine moved = origin.shifted(targetCore.method_10059(corePos));
        // The own core is passed in so the machine does not block itself when the target overlaps
        // its present location, for example during a purely vertical move.
        if (!canClear(world, moved.box(), corePos))
        {
            // Der Kern darf nicht dauerhaft im Ladezustand feststecken.
            releaseMachine(world, corePos);
            deny(player, "message.chronoshift.teleport_blocked");
            return;
        }

        // 1. Mitreisende und sonstige Ladung im Maschinenraum erfassen.
        class_238 room = RoomCargo.roomAt(world, corePos);
        List<class_3222> passengers = new ArrayList<>();
        List<class_1297> cargo = List.of();
        if (room != null)
        {
            // The initiator is excluded here and moved separately, so the initiator is never moved
            // twice.
            passengers.addAll(RoomCargo.playersIn(world, room, player.method_5667()));
            cargo = RoomCargo.entitiesIn(world, room);
        }

        // 2. Blöcke umziehen.
        relocateBlocks(world, origin, moved);

        // 3. Spieler und Ladung mitnehmen.
        class_2382 offset = targetCore.method_10059(corePos);
        // Read after relocation, because the new core must already stand at the target for its
        // frame to be found.
        class_243 interior = interiorCenter(world, targetCore);
        movePlayer(world, player, room, offset, interior);
        int movedPlayers = 0;
        for (class_3222 passenger : passengers)
        {
            movePlayer(world, passenger, room, offset, interior);
            passenger.method_7353(
                class_2561.method_43469("message.chronoshift.teleport_taken_along", targetX, targetZ)
                    .method_27692(class_124.field_1075), false);
            movedPlayers++;
        }
        int movedEntities = RoomCargo.move(cargo, world, interior, false);

        ModNetworking.sendAnimation(player, TravelAnimationPayload.Stage.ARRIVE,
            ChronoConfig.get().arrivalAnimationTicks);
        for (class_3222 passenger : passengers)
        {
            ModNetworking.sendAnimation(passenger, TravelAnimationPayload.Stage.ARRIVE,
                ChronoConfig.get().arrivalAnimationTicks);
        }

        player.method_7353(class_2561.method_43469("message.chronoshift.teleport_arrived",
            targetCore.method_10263(), targetCore.method_10264(), targetCore.method_10260())
            .method_27692(class_124.field_1075), false);
        ChronoShift.LOGGER.info(
            "Zeitmaschine von {} nach {} umgezogen -- {} Mitreisende(r), {} sonstige(s) Lebewesen/Objekt(e).",
            corePos.method_23854(), targetCore.method_23854(), movedPlayers, movedEntities);
    }

    /**
     * Überträgt die Maschine Block für Block: alte Stelle räumen, Ziel freimachen, am Ziel wiederherstellen.
     * Schlägt unterwegs etwas fehl, wird die Maschine am Ziel trotzdem wiederhergestellt.
     */
    static void relocateBlocks(class_3218 world, DisplacedMachine origin, DisplacedMachine moved)
    {
        // The displaced machine is registered before any block is touched, so canClear() sees this
        // target as taken by another request while the move runs.
        TravelData.get(world.method_8503()).displace(moved);
        try
        {
            MachineDisplacement.announceDeparture(world, origin);
            MachineDisplacement.erase(world, origin);
            clearTarget(world, moved.box());
            MachineDisplacement.restore(world, moved.corePos());
        }
        catch (RuntimeException exception)
        {
            MachineDisplacement.restore(world, moved.corePos());
            throw exception;
        }
    }

    /**
     * Versetzt einen Spieler: Wer im Maschinenraum steht, behält seine Lage relativ zur Maschine,
     * alle anderen landen in der Mitte des Innenraums.
     */
    private static void movePlayer(class_3218 world, class_3222 player, class_238 room, class_2382 offset,
                                   class_243 interior)
    {
        // Players inside the room keep their offset to the machine, for example a player 2 blocks
        // east of the core stays 2 blocks east of it; everyone else lands at the centre of the
        // interior.
        class_243 destination = room != null && room.method_1006(player.method_19538())
            ? player.method_19538().method_1031(offset.method_10263(), offset.method_10264(), offset.method_10260())
            : interior;
        player.method_14251(world, destination.field_1352, destination.field_1351, destination.field_1350,
            player.method_36454(), player.method_36455());
    }

    private static class_243 interiorCenter(class_3218 world, class_2338 corePos)
    {
        class_2680 state = world.method_8320(corePos);
        if (state.method_26204() instanceof TimeMachineCoreBlock)
        {
            return class_243.method_24955(LocalFrame.of(corePos, state).interiorCenter());
        }
        // Fallback when no core stands at the position: the block directly above it.
        return class_243.method_24955(corePos.method_10084());
    }

    /**
     * Der Kern der Maschine am Ziel: der Boden liegt auf der gewählten Höhe oder an der Oberfläche,
     * begrenzt auf den zulässigen Bereich; der Kern behält seinen Abstand zum Boden.
     */
    static class_2338 landingCore(class_3218 world, DisplacedMachine origin, class_2338 corePos, int targetX,
                                  int targetZ, OptionalInt targetY)
    {
        // Loads the target chunk so the heightmap query below returns real terrain and not an
        // unloaded default. The shift by 4 turns block coordinates into chunk coordinates, for
        // example 100 >> 4 = 6.
        world.method_8497(targetX >> 4, targetZ >> 4); // erst laden, dann fragen
        int wanted = targetY.isPresent() ? targetY.getAsInt()
            : world.method_8624(class_2902.class_2903.field_13203, targetX, targetZ);
        // Example: core at y=70 with the box bottom at y=68 gives 2, so a floor at 120 places the
        // core at 122.
        int coreAboveFloor = corePos.method_10264() - origin.box().method_35416();
        // Clamps instead of refusing; a surface height above maxFloorY is pushed down to
        // maxFloorY.
        int floor = Math.max(minFloorY(world), Math.min(wanted, maxFloorY(world)));
        return new class_2338(targetX, floor + coreAboveFloor, targetZ);
    }

    /** Kann das Ziel für die Maschine freigemacht werden? */
    static boolean canClear(class_3218 world, class_3341 box)
    {
        return canClear(world, box, null);
    }

    /**
     * Wie {@link #canClear(class_3218, class_3341)}, wobei der Kern {@code ownCore} ignoriert wird,
     * damit die Maschine sich nicht selbst als fremde Nachbarin erkennt.
     */
    public static boolean canClear(class_3218 world, class_3341 box, @Nullable class_2338 ownCore)
    {
        for (class_2338 pos : boxPositions(box))
        {
            class_2680 state = world.method_8320(pos);
            // Replaceable blocks such as air or grass never block a move.
            if (state.method_45474())
            {
                continue;
            }
            float hardness = state.method_26214(world, pos);
            // Unzerstörbare Blöcke und fremde Kerne werden nicht geräumt.
            if (hardness < 0 || (state.method_26204() instanceof TimeMachineCoreBlock && !pos.equals(ownCore)))
            {
                return false;
            }
        }
        // Keine fremde Maschine darf sich mit dem Zielbereich überschneiden.
        for (class_2338 pos : boxPositions(box.method_35410(4)))
        {
            class_2680 neighbour = world.method_8320(pos);
            if (neighbour.method_26204() instanceof TimeMachineCoreBlock && !pos.equals(ownCore)
                && LocalFrame.of(pos, neighbour).machineBox().method_14657(box))
            {
                return false;
            }
        }
        // Auch keine bereits versetzte Maschine.
        return TravelData.get(world.method_8503()).displacedIntersecting(world.method_27983(), box) == null;
    }

    /**
     * Räumt den Zielbereich: alles, was nicht ersetzbar ist, wird zu Luft.
     *
     * @return wie viele Blöcke geräumt wurden
     */
    public static int clearTarget(class_3218 world, class_3341 box)
    {
        int cleared = 0;
        for (class_2338 pos : boxPositions(box))
        {
            // Replaceable blocks are left as they are and are not counted.
            if (world.method_8320(pos).method_45474())
            {
                continue;
            }
            // Flag 3 notifies neighbours and clients, so the cleared blocks update at once.
            world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
            cleared++;
        }
        if (cleared > 0)
        {
            ChronoShift.LOGGER.info("Am Ziel {}/{} wurden {} Block/Bloecke fuer die Zeitmaschine geraeumt.",
                box.method_35415(), box.method_35417(), cleared);
        }
        return cleared;
    }

    private static Iterable<class_2338> boxPositions(class_3341 box)
    {
        return class_2338.method_10097(new class_2338(box.method_35415(), box.method_35416(), box.method_35417()),
            new class_2338(box.method_35418(), box.method_35419(), box.method_35420()));
    }

    private static void forceTargetChunks(class_3218 world, int targetX, int targetZ, boolean forced)
    {
        // Forced loading covers a 5 by 5 chunk square around the target chunk (radius 2).
        int centerX = targetX >> 4;
        int centerZ = targetZ >> 4;
        for (int dx = -PRELOAD_RADIUS; dx <= PRELOAD_RADIUS; dx++)
        {
            for (int dz = -PRELOAD_RADIUS; dz <= PRELOAD_RADIUS; dz++)
            {
                world.method_17988(centerX + dx, centerZ + dz, forced);
            }
        }
    }

    /** Gibt die am Ziel erzwungen geladenen Chunks wieder frei. */
    private static void releaseTarget(class_3218 world, int targetX, int targetZ)
    {
        forceTargetChunks(world, targetX, targetZ, false);
    }

    /**
     * Bricht einen begonnenen Ortswechsel ab: Maschine wiederherstellen oder zumindest aus dem
     * Ladezustand holen, Zielviertel freigeben und den Spieler benachrichtigen.
     *
     * @param translationKey Botschaft an den Spieler (oder {@code null} für Stillschweigen)
     */
    private static void abort(MinecraftServer server, class_3218 world, UUID playerId, class_2338 corePos,
                              int targetX, int targetZ, String translationKey)
    {
        // Restoring is tried first, in the machine's own world; only if nothing was displaced is
        // the core pulled out of CHARGING.
        if (!MachineDisplacement.restore(world, corePos))
        {
            // Nichts wiederherzustellen: dann zumindest den Ladezustand des Kerns lösen.
            releaseMachine(world, corePos);
        }
        releaseTarget(world, targetX, targetZ);
        class_3222 player = server.method_3760().method_14602(playerId);
        if (player != null && translationKey != null)
        {
            deny(player, translationKey);
        }
    }

    /** Startet die Abreise-Animation beim Auslöser und allen Mitreisenden im Maschinenraum. */
    private static void startAnimation(class_3218 world, class_2338 corePos, class_3222 initiator, int durationTicks)
    {
        ModNetworking.sendAnimation(initiator, TravelAnimationPayload.Stage.DEPART, durationTicks);
        class_238 room = RoomCargo.roomAt(world, corePos);
        if (room == null)
        {
            return;
        }
        for (class_3222 passenger : RoomCargo.playersIn(world, room, initiator.method_5667()))
        {
            ModNetworking.sendAnimation(passenger, TravelAnimationPayload.Stage.DEPART, durationTicks);
        }
    }

    private static void releaseMachine(class_3218 world, class_2338 corePos)
    {
        // Only a core still in CHARGING is reset to INCOMPLETE, so a machine that was already
        // finished or rebuilt is left alone.
        if (!(world.method_8320(corePos).method_26204() instanceof TimeMachineCoreBlock)
            || world.method_8320(corePos).method_11654(TimeMachineCoreBlock.MACHINE_STATE) != MachineState.CHARGING)
        {
            return;
        }
        setMachineState(world, corePos, MachineState.INCOMPLETE);
    }

    private static void setMachineState(class_3218 world, class_2338 pos, MachineState target)
    {
        class_2680 state = world.method_8320(pos);
        if (state.method_26204() instanceof TimeMachineCoreBlock)
        {
            world.method_8652(pos, state.method_11657(TimeMachineCoreBlock.MACHINE_STATE, target), 3);
        }
    }

    /** Bricht die Animation ab und meldet dem Spieler den Grund in Rot. */
    private static boolean deny(class_3222 player, String translationKey)
    {
        // CANCEL with a length of 0 ends any running animation at once, even on refusals before
        // the animation was started.
        ModNetworking.sendAnimation(player, TravelAnimationPayload.Stage.CANCEL, 0);
        player.method_7353(class_2561.method_43471(translationKey)
            .method_27692(class_124.field_1061), false);
        return false;
    }
}
