package dev.kian.chronoshift.travel;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.block.MachineState;
import dev.kian.chronoshift.block.TimeMachineCoreBlock;
import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.journal.ChangeJournal;
import dev.kian.chronoshift.journal.JournalIndex;
import dev.kian.chronoshift.journal.JournalManager;
import dev.kian.chronoshift.network.TravelAnimationPayload;
import dev.kian.chronoshift.registry.ModNetworking;
import dev.kian.chronoshift.structure.LocalFrame;
import dev.kian.chronoshift.timeline.PastSnapshot;
import dev.kian.chronoshift.timeline.PastSnapshotBuilder;
import dev.kian.chronoshift.timeline.PastUnavailableException;
import dev.kian.chronoshift.timeline.Timeline;
import dev.kian.chronoshift.timeline.TimelineManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Fuehrt die Zeitreise durch: die Maschine laedt auf, der Reisende betritt
 * die Vergangenheit (Zeitlinie) und kehrt spaeter in die Gegenwart zurueck -
 * die Vergangenheit bleibt als Zeitlinie bestehen.
 * <p>
 * Der kostspielige Teil - das Zurueckrechnen des Vergangenheits-Zustands -
 * laeuft ausserhalb des Server-Threads auf den Worker-Threads. Der Spieler
 * laedt inzwischen sichtbar durch die Maschine; angekommen wird erst, wenn
 * beide Seiten fertig sind.
 * <p>
 * Der Rueckweg wird in {@link TravelData} gespeichert. Waehrend des Aufenthalts
 * ist die Maschine in der Gegenwart verdraengt ({@link MachineDisplacement}).
 */
public final class TimeTravel {

    private TimeTravel() {
    }

    /**
     * Startet die Reise: Ladevorgang an der Maschine, Ankunft bei Erfolg.
     * Eine fehlende Vergangenheit wird im Hintergrund berechnet.
     *
     * @return {@code true}, wenn der Ladevorgang begonnen hat
     */
    public static boolean begin(class_3222 player, class_2338 corePos, int snapshotId) {
        // Without a server the player is not in a running game, so the call fails quietly and
        // sends no message.
        MinecraftServer server = player.method_5682();
        if (server == null) {
            return false;
        }

        class_3218 world = player.method_51469();
        // The checks run from cheapest to costliest. Each denial cancels the client animation and
        // returns false, so nothing has changed yet.
        if (TimelineManager.isTravelling(player)) {
            return deny(player, "message.chronoshift.travel_already_travelling");
        }
        if (!class_1937.field_25179.equals(world.method_27983())) {
            return deny(player, "message.chronoshift.travel_only_overworld");
        }
        if (!TimelineManager.hasCapacityFor(snapshotId)) {
            return deny(player, "message.chronoshift.travel_no_capacity");
        }
        if (!TimelineManager.hasRoomFor(snapshotId)) {
            return deny(player, "message.chronoshift.travel_timeline_full");
        }

        ChangeJournal journal = JournalManager.journalFor(world);
        JournalIndex.SnapshotInfo snapshot = findSnapshot(journal, snapshotId);
        // A timeline the manager already knows can be visited again even when the journal no
        // longer lists the snapshot.
        boolean revisit = TimelineManager.knowsTimelineFor(server, snapshotId);
        if (snapshot == null && !revisit) {
            return deny(player, "message.chronoshift.travel_unknown_snapshot");
        }

        class_2680 state = world.method_8320(corePos);
        if (!(state.method_26204() instanceof TimeMachineCoreBlock)
                || state.method_11654(TimeMachineCoreBlock.MACHINE_STATE) != MachineState.READY) {
            return deny(player, "message.chronoshift.travel_not_ready");
        }

        // Eine weggereiste Maschine an dieser Stelle sperrt jede weitere Reise.
        LocalFrame frame = LocalFrame.of(corePos, state);
        // A displaced machine whose box overlaps this machine's box blocks the trip, even if it
        // was a different machine.
        if (MachineDisplacement.awayIn(server, frame.machineBox()) != null) {
            return deny(player, "message.chronoshift.travel_blocked_by_away_machine");
        }

        int cooldown = MachineFuel.cooldownRemaining(world, corePos);
        if (cooldown > 0) {
            return deny(player, "message.chronoshift.travel_cooldown", cooldown);
        }
        if (!MachineFuel.hasFuel(world, corePos, state)) {
            // Ohne Treibstoff: Kernschmelze statt Reise.
            return MachineFuel.beginMeltdown(server, player, world, corePos);
        }

        // Losfahren frisst den Treibstoff, bevor irgendetwas fehlschlagen kann.
        setMachineState(world, corePos, MachineState.CHARGING);
        MachineFuel.consume(world, corePos, state);
        player.method_7353(class_2561.method_43471("message.chronoshift.travel_charging")
                .method_27692(class_124.field_1075), true);

        ChronoConfig config = ChronoConfig.get();
        int departTicks = config.travelAnimationTicks;
        // This is the earliest server tick for arrival. For example, tick 1000 plus 60 animation
        // ticks gives 1060. The arrival waits for this tick even if the past finishes sooner.
        long departEnd = server.method_3780() + departTicks;
        // Die Reise beginnt ab jetzt sichtbar - fuer den Reisenden und alle Mitreisenden.
        startAnimation(world, corePos, player, TravelAnimationPayload.Stage.DEPART, departTicks);

        UUID playerId = player.method_5667();
        // The world time is read here on the server thread, so the worker never touches the world.
        long worldTick = world.method_8510();
        // Der Reise-Token koppelt Abbruch und Wiederherstellung an genau diesen Aufladevorgang.
        UUID trip = UUID.randomUUID();

        // The revisit path: there is no snapshot to build, so the arrival is scheduled at once.
        if (snapshot == null) {
            // Bekannte Zeitlinie ohne Journal-Eintrag: es gibt nichts zu berechnen.
            PendingArrivals.schedule(server, playerId,
                    () -> arrive(server, playerId, corePos, snapshotId, null, trip),
                    () -> cancelJourney(server, playerId, corePos, trip, "message.chronoshift.travel_failed"), departEnd);
            return true;
        }

        // Die Vergangenheit wird im Hintergrund berechnet; die Ankunft wird danach auf dem Server-Thread eingeplant.
        class_156.method_27958().execute(() -> {
            try {
                PastSnapshot past = PastSnapshotBuilder.build(journal, snapshot, worldTick);
                // Results are handed back through server.execute, so PendingArrivals and all world
                // access stay on the server thread.
                server.execute(() -> PendingArrivals.schedule(server, playerId,
                        () -> arrive(server, playerId, corePos, snapshotId, past, trip),
                        () -> cancelJourney(server, playerId, corePos, trip, "message.chronoshift.travel_failed"),
                        departEnd));
            } catch (PastUnavailableException e) {
                ChronoShift.LOGGER.warn("Vergangenheit zu Zeitpunkt {} nicht verfuegbar ({}): {}",
                        snapshotId, e.reason(), e.getMessage());
                // A known "past unavailable" case shows its own message. Any other exception falls
                // back to the generic failure text.
                server.execute(
                        () -> cancelJourney(server, playerId, corePos, trip, e.translationKey()));
            } catch (Exception e) {
                ChronoShift.LOGGER.error("Vergangenheit zu Zeitpunkt {} konnte nicht berechnet werden",
                        snapshotId, e);
                server.execute(
                        () -> cancelJourney(server, playerId, corePos, trip, "message.chronoshift.travel_failed"));
            }
        });
        // true only means charging has started. Success or failure is reported later through
        // arrive or cancelJourney.
        return true;
    }

    /** Ankunft nach dem Aufladen; laeuft auf dem Server-Thread. */
    private static void arrive(MinecraftServer server, UUID playerId, class_2338 corePos, int snapshotId,
                               @Nullable PastSnapshot past, UUID trip) {
        // The player may have logged out while charging. The machine is still recovered, but no
        // message is sent.
        class_3222 player = server.method_3760().method_14602(playerId);
        if (player == null) {
            ChronoShift.LOGGER.info("Reise abgebrochen: Spieler {} ist nicht mehr da.", playerId);
            cancelJourney(server, playerId, corePos, trip, null);
            return;
        }

        class_3218 world = player.method_51469();
        class_2680 state = world.method_8320(corePos);
        if (!(state.method_26204() instanceof TimeMachineCoreBlock)
                || state.method_11654(TimeMachineCoreBlock.MACHINE_STATE) != MachineState.CHARGING) {
            // The core is no longer charging, so this trip has no machine to restore. Only the
            // player is told.
            deny(player, "message.chronoshift.travel_no_machine");
            return;
        }
        // Waehrend des Aufladens kann sich die Lage geaendert haben: dieselben Pruefungen noch einmal.
        if (!TimelineManager.hasCapacityFor(snapshotId)) {
            cancelJourney(server, playerId, corePos, trip, "message.chronoshift.travel_no_capacity");
            return;
        }
        if (!TimelineManager.hasRoomFor(snapshotId)) {
            cancelJourney(server, playerId, corePos, trip, "message.chronoshift.travel_timeline_full");
            return;
        }
        if (MachineDisplacement.awayIn(server, LocalFrame.of(corePos, state).machineBox()) != null) {
            cancelJourney(server, playerId, corePos, trip, "message.chronoshift.travel_blocked_by_away_machine");
            return;
        }
        // This check uses the stored return points rather than TimelineManager, which catches a
        // journey that started during the charge.
        if (TravelData.get(server).isTravelling(playerId)) {
            cancelJourney(server, playerId, corePos, trip, "message.chronoshift.travel_already_travelling");
            return;
        }

        try {
            // Mitreisende im Raum der Maschine werden vor dem Betreten erfasst.
            List<class_3222> watchers = new ArrayList<>();
            watchers.add(player);
            class_238 room = RoomCargo.roomAt(world, corePos);
            if (room != null) {
                watchers.addAll(RoomCargo.playersIn(world, room, playerId));
            }

            Timeline timeline = TimelineManager.enter(server, player, snapshotId, past, corePos, trip);
            if (timeline == null) {
                cancelJourney(server, playerId, corePos, trip, "message.chronoshift.travel_unknown_snapshot");
                return;
            }

            // Erst jetzt verschwindet die Maschine aus der Gegenwart.
            if (!MachineDisplacement.depart(world, corePos, trip)) {
                setMachineState(world, corePos, MachineState.DISPLACED);
            }

            for (class_3222 watcher : watchers) {
                // Only watchers now in the timeline's world actually travelled. Comparing world
                // keys is how that is decided.
                if (watcher.method_51469().method_27983().equals(timeline.worldKey())) {
                    ModNetworking.sendAnimation(watcher, TravelAnimationPayload.Stage.ARRIVE,
                            ChronoConfig.get().arrivalAnimationTicks);
                }
                else {
                    // Nicht mitgekommen: die laufende Animation wird abgebrochen.
                    ModNetworking.sendAnimation(watcher, TravelAnimationPayload.Stage.CANCEL, 0);
                }
            }
            player.method_7353(class_2561.method_43469("message.chronoshift.travel_arrived",
                    snapshotId, timeline.past().entryCount())
                    .method_27692(class_124.field_1075), false);
            player.method_7353(class_2561.method_43471("message.chronoshift.travel_return_hint")
                    .method_27692(class_124.field_1080), false);
        } catch (Exception e) {
            ChronoShift.LOGGER.error("Reise zu Zeitpunkt {} fehlgeschlagen", snapshotId, e);
            cancelJourney(server, playerId, corePos, trip, "message.chronoshift.travel_failed");
        }
    }

    /**
     * Der Weg zurueck in die Gegenwart, ohne Maschinen-Position.
     *
     * @return {@code true}, wenn er zurueck ist
     */
    public static boolean returnToPresent(class_3222 player) {
        return returnToPresent(player, null);
    }

    /**
     * Der Weg zurueck in die Gegenwart. Mitreisende im Raum der Maschine bekommen die Rueckreise-Animation.
     *
     * @return {@code true}, wenn er zurueck ist oder die Rueckkehr verweigert wurde
     */
    public static boolean returnToPresent(class_3222 player, @Nullable class_2338 corePos) {
        MinecraftServer server = player.method_5682();
        if (server == null) {
            return false;
        }

        TravelData.ReturnPoint point = TravelData.get(server).journeyOf(player.method_5667());
        // -1 marks a player with no stored journey. It only appears in the messages and the log.
        int snapshotId = point == null ? -1 : point.snapshotId();

        class_3218 from = player.method_51469();
        // Refusal is checked only when both a journey and a core are known. A refusal counts as
        // handled, so it returns true.
        if (point != null && corePos != null) {
            String refusal = TimelineManager.returnRefusal(server, from, corePos);
            if (refusal != null) {
                deny(player, refusal);
                return true;
            }
        }

        class_238 room = RoomCargo.roomAt(from, corePos);
        // Passengers are collected before finishReturn, while they still share a world with the
        // player.
        List<class_3222> returning = room == null
                ? List.of()
                : RoomCargo.playersIn(from, room, player.method_5667());
        startAnimation(from, corePos, player, TravelAnimationPayload.Stage.RETURN,
                ChronoConfig.get().returnAnimationTicks);

        boolean returned = finishReturn(server, player, corePos, snapshotId);

        // Mitreisende, die noch in der Zeitlinie stehen, bekommen den Abbruch der Animation.
        for (class_3222 watcher : returning) {
            // Comparing by reference: a passenger still in the same world object did not come back
            // along.
            if (watcher.method_51469() == from) {
                ModNetworking.sendAnimation(watcher, TravelAnimationPayload.Stage.CANCEL, 0);
            }
        }
        return returned;
    }

    /**
     * Bricht den Aufladevorgang auf eigenes Verlangen ab.
     *
     * @return {@code true}, wenn noch ein Aufladevorgang lief
     */
    public static boolean abortCharging(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null) {
            return false;
        }
        // A count of 0 means nothing was pending. No animation or log is produced then.
        if (PendingArrivals.abort(player.method_5667()) == 0) {
            return false;
        }
        ModNetworking.sendAnimation(player, TravelAnimationPayload.Stage.CANCEL, 0);
        ChronoShift.LOGGER.info("{} hat die Aufladung seiner Zeitmaschine abgebrochen.", player.method_5477().getString());
        return true;
    }

    private static boolean finishReturn(MinecraftServer server, class_3222 player, @Nullable class_2338 corePos,
                                        int snapshotId) {
        if (!TimelineManager.leave(server, player, corePos)) {
            ModNetworking.sendAnimation(player, TravelAnimationPayload.Stage.CANCEL, 0);
            return false;
        }

        player.method_7353(class_2561.method_43469("message.chronoshift.travel_returned", snapshotId)
                .method_27692(class_124.field_1075), false);
        player.method_7353(class_2561.method_43469("message.chronoshift.travel_timeline_kept", snapshotId)
                .method_27692(class_124.field_1080), false);
        ChronoShift.LOGGER.info("{} ist von Zeitpunkt {} in die Gegenwart zurueckgekehrt.",
                player.method_5477().getString(), snapshotId);
        return true;
    }

    /**
     * Die Reise faellt aus, bevor jemand angekommen ist: die Maschine wird wiederhergestellt,
     * die Animation abgebrochen und gegebenenfalls eine Meldung gezeigt.
     */
    private static void cancelJourney(MinecraftServer server, UUID playerId, class_2338 corePos, UUID trip,
                                      @Nullable String translationKey) {
        recoverMachine(server, corePos, trip);
        class_3222 player = server.method_3760().method_14602(playerId);
        if (player == null) {
            return;
        }
        startAnimation(player.method_51469(), corePos, player, TravelAnimationPayload.Stage.CANCEL, 0);
        if (translationKey != null) {
            deny(player, translationKey);
        }
    }

    /**
     * Bringt die verdraengte Maschine dieser Reise zurueck an ihren Ort; gelingt das nicht,
     * wird ein noch ladender Kern freigegeben.
     */
    private static void recoverMachine(MinecraftServer server, class_2338 corePos, UUID trip) {
        // The machine is restored only in the overworld, and only if it carries this trip's token.
        if (MachineDisplacement.restore(server.method_30002(), corePos, trip)) {
            return;
        }
        releaseMachine(server, corePos);
    }

    /**
     * Setzt jeden noch ladenden Kern an dieser Position in allen Welten auf INCOMPLETE.
     */
    private static void releaseMachine(MinecraftServer server, class_2338 corePos) {
        // Every loaded world is scanned, because the core may be charging in the overworld or in a
        // timeline.
        for (class_3218 world : server.method_3738()) {
            class_2680 state = world.method_8320(corePos);
            if (state.method_26204() instanceof TimeMachineCoreBlock
                    && state.method_11654(TimeMachineCoreBlock.MACHINE_STATE) == MachineState.CHARGING) {
                setMachineState(world, corePos, MachineState.INCOMPLETE);
            }
        }
    }

    private static void startAnimation(class_3218 world, @Nullable class_2338 corePos, class_3222 initiator,
                                       TravelAnimationPayload.Stage stage, int durationTicks) {
        ModNetworking.sendAnimation(initiator, stage, durationTicks);
        class_238 room = RoomCargo.roomAt(world, corePos);
        if (room == null) {
            return;
        }
        for (class_3222 passenger : RoomCargo.playersIn(world, room, initiator.method_5667())) {
            ModNetworking.sendAnimation(passenger, stage, durationTicks);
        }
    }

    private static void setMachineState(class_3218 world, class_2338 pos, MachineState target) {
        class_2680 state = world.method_8320(pos);
        if (state.method_26204() instanceof TimeMachineCoreBlock) {
            // Flag 3 updates neighbours and sends the change to clients. Blocks other than a core
            // are left untouched.
            world.method_8652(pos, state.method_11657(TimeMachineCoreBlock.MACHINE_STATE, target), 3);
        }
    }

    /**
     * This is a linear search over the journal's snapshots. A null journal or an unknown id
     * returns null.
     */
    private static JournalIndex.SnapshotInfo findSnapshot(ChangeJournal journal, int snapshotId) {
        if (journal == null) {
            return null;
        }
        for (JournalIndex.SnapshotInfo snapshot : journal.snapshots()) {
            if (snapshot.id == snapshotId) {
                return snapshot;
            }
        }
        return null;
    }

    /**
     * It always returns false, so checks in begin can return its result directly.
     */
    private static boolean deny(class_3222 player, String translationKey, Object... args) {
        ModNetworking.sendAnimation(player, TravelAnimationPayload.Stage.CANCEL, 0);
        player.method_7353(class_2561.method_43469(translationKey, args)
                .method_27692(class_124.field_1061), false);
        return false;
    }
}
