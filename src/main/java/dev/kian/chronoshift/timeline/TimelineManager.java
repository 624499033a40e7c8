package dev.kian.chronoshift.timeline;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.block.MachineState;
import dev.kian.chronoshift.block.TimeMachineCoreBlock;
import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.entity.PastEntityStamper;
import dev.kian.chronoshift.structure.LocalFrame;
import dev.kian.chronoshift.travel.DisplacedMachine;
import dev.kian.chronoshift.travel.MachineDisplacement;
import dev.kian.chronoshift.travel.MachineTeleport;
import dev.kian.chronoshift.travel.RoomCargo;
import dev.kian.chronoshift.travel.TravelData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_3341;
import net.minecraft.class_5321;
import net.minecraft.class_7871;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Owns the live parallel timelines.
 *
 * <p>One timeline per past snapshot. The first player to travel to a snapshot
 * creates it; later arrivals join it. Every timeline is a runtime
 * {@link class_3218} whose chunks are stamped from the present world plus the
 * recorded past, chunk by chunk within a per-tick budget.
 *
 * <p>A timeline without travellers either sleeps (its progress stays in the
 * registry and on disk, and it is woken again on the next visit) or is removed
 * when it has no registry entry. Timelines left unvisited for longer than the
 * configured idle limit are discarded.
 */
public final class TimelineManager {

    /**
     * Awake timelines keyed by their runtime world key. A LinkedHashMap keeps insertion order, so
     * tick and persistAll visit timelines in the order they were opened or woken. Every path that
     * mutates it while iterating goes through a copy of the keys or values first.
     */
    private static final Map<class_5321<class_1937>, Timeline> ACTIVE = new LinkedHashMap<>();

    /**
     * Chunks stamped per server tick, <em>at most</em>.
     *
     * <p>The wall-clock budget from the config may end a pass earlier.
     */
    private static final int CHUNKS_PER_TICK = 4;

    /** Pending chunks whose present-side source is requested ahead of stamping. */
    private static final int READ_AHEAD_CHUNKS = 32;

    /** Ticket used to pull chunks in ahead of stamping and landing. */
    private static final class_3230<class_1923> PREFETCH =
            class_3230.method_20628("chronoshift_prefetch", Comparator.comparingLong(class_1923::method_8324), 100);

    /** Ticks between journey reconciliation, idle cleanup and saving. */
    private static final int CLEANUP_INTERVAL = 1200;

    private TimelineManager() {
    }

    public static void registerAll() {
        ServerChunkEvents.CHUNK_LOAD.register(TimelineManager::onChunkLoad);
        ServerTickEvents.END_SERVER_TICK.register(TimelineManager::tick);
    }

    /** Every chunk loaded in a timeline world is queued for stamping. */
    private static void onChunkLoad(class_3218 world, class_2818 chunk) {
        Timeline timeline = ACTIVE.get(world.method_27983());
        if (timeline != null) {
            timeline.enqueue(chunk.method_12004());
        }
    }

    public static void tick(MinecraftServer server) {
        // Periodically: close stale journeys, clear idle timelines, save progress.
        if (server.method_3780() % CLEANUP_INTERVAL == 0) {
            reconcileJourneys(server);
            discardIdleTimelines(server);
            persistAll(server);
        }
        if (ACTIVE.isEmpty()) {
            return;
        }
        // One wall-clock budget shared by all timelines this tick.
        long deadline = System.nanoTime() + ChronoConfig.get().chunkStampMillisPerTick * 1_000_000L;
        // Iterates a copy because drain can reach code that removes or adds entries, which would
        // break a live iterator over ACTIVE. The shared deadline means later timelines in the
        // order may get only their one guaranteed chunk once earlier ones use up the budget.
        for (Timeline timeline : List.copyOf(ACTIVE.values())) {
            drain(server, timeline, CHUNKS_PER_TICK, deadline, false);
        }
    }

    /**
     * Stamp every chunk and entity a timeline still owes right now, loading
     * chunks synchronously where needed. Returns how many chunks this call
     * stamped.
     */
    public static int prepareNow(MinecraftServer server, Timeline timeline) {
        // Integer.MAX_VALUE and Long.MAX_VALUE turn off both the count limit and the time limit.
        // With waitForPresent true, chunks load synchronously, so the loop ends only when the
        // pending queue is empty or a timeline chunk is missing.
        int chunks = drain(server, timeline, Integer.MAX_VALUE, Long.MAX_VALUE, true);
        // A second entity pass picks up the chunks drain just queued; the pass at the start of
        // drain ran before they existed.
        stampEntities(timeline, Integer.MAX_VALUE);
        return chunks;
    }

    /** One budgeted stamping pass without a deadline. */
    static int drainOnce(MinecraftServer server, Timeline timeline) {
        return drain(server, timeline, CHUNKS_PER_TICK, Long.MAX_VALUE, false);
    }

    /**
     * Stamp up to {@code limit} pending chunks of a timeline.
     *
     * <p>With {@code waitForPresent} chunks are loaded synchronously; otherwise
     * chunks whose present source is not loaded yet are requeued and requested.
     */
    private static int drain(MinecraftServer server, Timeline timeline, int limit, long deadline,
                             boolean waitForPresent) {
        // Entities first.
        stampEntities(timeline, limit);
        class_3218 world = timeline.world();
        class_3218 present = server.method_30002();
        int done = 0;
        List<class_3341> protectedAreas = timeline.protectedAreas();
        List<class_1923> waiting = new ArrayList<>();
        // Chunks parked in waiting count against the limit too, so a pass that finds no loaded
        // present chunks still ends after limit polls instead of spinning through the whole queue.
        // With limit 4 and three waiting chunks, only one more chunk can be taken.
        while (done + waiting.size() < limit && timeline.hasPendingBlocks()) {
            // The first chunk always goes, even when it alone exceeds the budget.
            if (done > 0 && System.nanoTime() >= deadline) {
                break;
            }
            class_1923 pos = timeline.pollPendingBlocks();
            if (pos == null) {
                break;
            }
            // The target is checked before the source. A chunk not loaded in the timeline is
            // released rather than requeued; it comes back through onChunkLoad when the chunk does
            // load.
            class_2818 target = timelineChunk(world, pos, waitForPresent);
            if (target == null) {
                // Not loaded in the timeline: nothing was stamped.
                timeline.release(pos);
                continue;
            }
            class_2818 source = presentChunk(present, pos, waitForPresent);
            if (source == null) {
                // Without waitForPresent, presentChunk has already put a ticket on the chunk, so a
                // later pass should find it loaded. Requeueing happens only after the loop, so the
                // same chunk cannot be polled twice in one pass.
                waiting.add(pos);
                continue;
            }
            PastChunkStamper.stamp(world, target, source, timeline.past(), protectedAreas);
            // Entities are queued only after their chunk's blocks are stamped, so past entities
            // never land on unstamped terrain.
            timeline.enqueueEntities(pos);
            done++;
        }
        // Chunks taken but not stamped go back into the queue.
        timeline.requeue(waiting);
        if (!waitForPresent) {
            // Prefetching runs only on budgeted passes. A synchronous pass has already loaded what
            // it needed.
            prefetchAhead(present, timeline);
        }
        return done;
    }

    /** Request the present-side chunks of the next pending chunks. */
    private static void prefetchAhead(class_3218 present, Timeline timeline) {
        for (class_1923 pos : timeline.peekPendingBlocks(READ_AHEAD_CHUNKS)) {
            presentChunk(present, pos, false);
        }
    }

    /**
     * Where the stamping writes. Without {@code wait} only an already loaded
     * chunk is returned.
     */
    @Nullable
    private static class_2818 timelineChunk(class_3218 world, class_1923 pos, boolean wait) {
        // With wait, method_8497 loads or generates the chunk on the server thread and can stall
        // the tick. Without it, method_21730 only looks up an already loaded chunk and may return
        // null.
        return wait
                ? world.method_8497(pos.field_9181, pos.field_9180)
                : world.method_14178().method_21730(pos.field_9181, pos.field_9180);
    }

    /**
     * Where the reading comes from. Without {@code wait} a chunk that is not
     * loaded yet gets a ticket and {@code null} is returned.
     */
    @Nullable
    private static class_2818 presentChunk(class_3218 present, class_1923 pos, boolean wait) {
        if (wait) {
            return present.method_8497(pos.field_9181, pos.field_9180);
        }
        class_2818 loaded = present.method_14178().method_21730(pos.field_9181, pos.field_9180);
        if (loaded == null) {
            // Level 0 with PREFETCH requests a load and returns at once. The ticket's comparator
            // orders by the packed chunk position from method_8324, and 100 is the ticket's
            // lifetime argument.
            present.method_14178().method_17297(PREFETCH, pos, 0, pos);
        }
        return loaded;
    }

    /**
     * Close the journeys of online players whose timeline no longer exists or
     * who stand outside of their journey.
     */
    private static void reconcileJourneys(MinecraftServer server) {
        TravelData data = TravelData.get(server);
        if (data.activeJourneyCount() == 0) {
            return;
        }
        // Iterates a copy because abandonJourney teleports players, which may change the player
        // list during the loop.
        for (class_3222 player : List.copyOf(server.method_3760().method_14571())) {
            TravelData.ReturnPoint point = data.journeyOf(player.method_5667());
            if (point == null) {
                continue;
            }
            class_5321<class_1937> standingIn = player.method_51469().method_27983();
            // A journey is closed if its timeline is no longer awake, or if the player stands
            // outside it. A timeline that is only asleep counts as gone here as well, because
            // ACTIVE holds just the awake ones.
            boolean timelineGone = !ACTIVE.containsKey(point.timeline());
            if (!timelineGone && !standsOutsideJourney(standingIn, point)) {
                continue;
            }
            if (timelineGone) {
                ChronoShift.LOGGER.warn("{} galt als Reisender in {}, aber diese Zeitlinie gibt es nicht mehr. Die Reise wird geschlossen.",
                        player.method_5477().getString(), point.timeline().method_29177());
            } else {
                ChronoShift.LOGGER.warn("{} galt als Reisender in {}, steht aber in {}. Die Reise wird geschlossen -- sonst bliebe die Zeitreise fuer ihn dauerhaft gesperrt.",
                        player.method_5477().getString(), point.timeline().method_29177(),
                        standingIn.method_29177());
            }
            abandonJourney(server, player, timelineGone
                    ? "message.chronoshift.journey_ended"
                    : "message.chronoshift.journey_out_of_sync");
        }
    }

    /**
     * Whether a traveller stands outside of his journey: in the world he
     * started from, or in another runtime dimension than his timeline.
     */
    static boolean standsOutsideJourney(class_5321<class_1937> standingIn, TravelData.ReturnPoint point) {
        // The order matters: standing in the journey's own timeline wins first; being back in the
        // start world comes next. Any other runtime dimension is also outside, while an ordinary
        // world other than the start world is not.
        if (standingIn.equals(point.timeline())) {
            return false;
        }
        if (standingIn.equals(point.world())) {
            return true;
        }
        return RuntimeDimensionManager.isRuntimeDimension(standingIn);
    }

    /** Second lane: stamp the past entities into chunks that can hold them. */
    private static int stampEntities(Timeline timeline, int limit) {
        class_3218 world = timeline.world();
        int done = 0;
        // At most one pass through the queue, since requeued chunks go back to its tail.
        int toLook = timeline.pendingEntityCount();
        while (done < limit && toLook-- > 0) {
            class_1923 pos = timeline.pollPendingEntities();
            if (pos == null) {
                break;
            }
            if (!canHoldEntities(world, pos)) {
                timeline.requeueEntities(pos);
                continue;
            }
            PastEntityStamper.stamp(world, pos, timeline.past().entities());
            done++;
        }
        return done;
    }

    /** The chunk's entities are loaded and the chunk itself is loaded. */
    private static boolean canHoldEntities(class_3218 world, class_1923 pos) {
        // Both checks are needed: the entity section can be loaded while the block chunk is not,
        // and stamping entities into a chunk that is not loaded would fail.
        return world.method_37116(pos.method_8324())
                && world.method_14178().method_21730(pos.field_9181, pos.field_9180) != null;
    }

    /**
     * The one way to enter a timeline.
     *
     * <p>If the timeline already exists, the player joins it. Players and
     * other entities in the machine's room come along.
     *
     * @param snapshotId the snapshot the operator aimed at
     * @param past       the computed past, or null if there is none
     * @param corePos    the operator's machine in the present, copied into the
     *                   timeline so it stands there as well
     * @param trip       the operator's machine trip, or null
     * @return the timeline, or null if none could be opened
     */
    @Nullable
    public static Timeline enter(MinecraftServer server, class_3222 player, int snapshotId, @Nullable PastSnapshot past,
                                 class_2338 corePos, @Nullable UUID trip) {
        // Collect the room before the operator leaves it.
        class_3218 present = player.method_51469();
        class_238 room = RoomCargo.roomAt(present, corePos);
        List<class_3222> passengers = room == null ? List.of() : RoomCargo.playersIn(present, room, player.method_5667());
        List<class_1297> cargo = room == null ? List.of() : RoomCargo.entitiesIn(present, room);
        Timeline timeline = openOrJoin(server, snapshotId, past, player.method_5667());
        if (timeline == null) {
            return null;
        }
        // The machine is admitted before anyone joins, so landIn stamps it into the world and the
        // landing search sees it.
        admitMachine(server, timeline, corePos, trip);
        // Only the operator's landing is computed. Passengers and cargo reuse the same spot, so
        // landIn runs just once per entry.
        class_243 landing = joinAt(server, timeline, player, corePos, trip, null);
        int broughtPlayers = boardPassengers(server, timeline, passengers, corePos, trip, landing);
        // Entities are moved after the players, into the already prepared landing.
        int broughtEntities = RoomCargo.move(cargo, timeline.world(), landing, true);
        if (broughtPlayers > 0 || broughtEntities > 0) {
            ChronoShift.LOGGER.info("Mitgereist: {} Spieler und {} sonstige(s) Lebewesen/Objekt(e).",
                    broughtPlayers, broughtEntities);
            player.method_7353(class_2561.method_43469("message.chronoshift.travel_cargo",
                            broughtPlayers, broughtEntities)
                    .method_27692(class_124.field_1080), false);
        }
        return timeline;
    }

    /**
     * Bring the players who stood in the room along to the same landing spot.
     *
     * <p>Only with group travel enabled. A full timeline or a passenger who is
     * already travelling turns that passenger away.
     */
    private static int boardPassengers(MinecraftServer server, Timeline timeline, List<class_3222> passengers,
                                       class_2338 corePos, @Nullable UUID trip, class_243 landing) {
        ChronoConfig config = ChronoConfig.get();
        if (!config.groupTravel) {
            return 0;
        }
        TravelData data = TravelData.get(server);
        int boarded = 0;
        for (class_3222 passenger : passengers) {
            // Capacity is checked once per passenger against the live count, so a group larger
            // than maxTravellersPerTimeline is boarded until the timeline is full and the rest are
            // turned away.
            if (timeline.travellerCount() >= config.maxTravellersPerTimeline) {
                passenger.method_7353(class_2561.method_43471("message.chronoshift.travel_group_full")
                        .method_27692(class_124.field_1061), false);
                continue;
            }
            // A travelling player already has a return point that must not be overwritten.
            if (data.isTravelling(passenger.method_5667())) {
                passenger.method_7353(class_2561.method_43471("message.chronoshift.travel_passenger_busy")
                        .method_27692(class_124.field_1061), false);
                continue;
            }
            joinAt(server, timeline, passenger, corePos, trip, landing);
            passenger.method_7353(class_2561.method_43469("message.chronoshift.travel_taken_along",
                            timeline.past().snapshotId())
                    .method_27692(class_124.field_1075), false);
            boarded++;
        }
        return boarded;
    }

    /**
     * Record the player's return point and teleport him into the timeline.
     *
     * @param landing the spot to land on, or null to compute it with
     *                {@link #landIn}
     * @return the spot the player landed on, so passengers can reuse it
     */
    public static class_243 joinAt(MinecraftServer server, Timeline timeline, class_3222 player, class_2338 corePos,
                                   @Nullable UUID trip, @Nullable class_243 landing) {
        class_3218 world = timeline.world();
        UUID playerId = player.method_5667();
        TravelData data = TravelData.get(server);
        // The return point goes first; it is taken back if the teleport fails.
        data.beginJourney(playerId, new TravelData.ReturnPoint(
                player.method_51469().method_27983(),
                player.method_19538(),
                player.method_36454(),
                player.method_36455(),
                corePos,
                timeline.past().snapshotId(),
                timeline.worldKey(),
                new TravelData.SpawnPoint(
                        player.method_26281(),
                        player.method_26280(),
                        player.method_30631(),
                        player.method_26282()),
                trip));
        try {
            if (landing == null) {
                // The argument order is x, z, y: method_31477 is x, method_31479 is z and
                // method_31478 is y, matching landIn's blockX, blockZ and preferredY.
                landing = landIn(server, timeline, corePos, trip, player.method_31477(), player.method_31479(),
                        player.method_31478());
            }
            player.method_14251(world,
                    landing.field_1352, landing.field_1351, landing.field_1350,
                    player.method_36454(), player.method_36455());
        } catch (RuntimeException e) {
            data.endJourney(playerId);
            throw e;
        }
        ChronoShift.LOGGER.info("{} reist zu Zeitpunkt {} ({} Chunk(s) vorbereitet, {} Reisende(r)).",
                player.method_5477().getString(), timeline.past().snapshotId(),
                timeline.stampedChunkCount(), timeline.travellerCount());
        return landing;
    }

    /** The awake timeline for a snapshot, or null. */
    @Nullable
    public static Timeline forSnapshot(int snapshotId) {
        for (Timeline timeline : ACTIVE.values()) {
            if (timeline.past().snapshotId() == snapshotId) {
                return timeline;
            }
        }
        return null;
    }

    /** Does {@code snapshotId} already have a timeline -- awake or sleeping? */
    public static boolean knowsTimelineFor(MinecraftServer server, int snapshotId) {
        return forSnapshot(snapshotId) != null
                || TimelineRegistry.get(server).findBySnapshot(snapshotId) != null;
    }

    /**
     * Return the awake timeline for a snapshot, wake a sleeping one, or open a
     * new one from {@code past}.
     */
    @Nullable
    static Timeline openOrJoin(MinecraftServer server, int snapshotId, @Nullable PastSnapshot past, UUID initiator) {
        Timeline awake = forSnapshot(snapshotId);
        if (awake != null) {
            // Joining an awake timeline can still swap in a newer past, but replacePastIfNewer
            // decides whether it is newer.
            refreshPast(server, awake, past);
            return awake;
        }
        TimelineRegistry.Entry sleeping = TimelineRegistry.get(server).findBySnapshot(snapshotId);
        if (sleeping != null) {
            Timeline woken = wake(server, sleeping);
            if (woken != null) {
                refreshPast(server, woken, past);
                return woken;
            }
            ChronoShift.LOGGER.warn("Zeitlinie {} zu Zeitpunkt {} liess sich nicht wecken und wird verworfen.",
                    sleeping.name(), snapshotId);
            // A registry entry that cannot be woken is deleted so that the next visit falls
            // through and opens a new timeline from past.
            forget(server, sleeping.name());
        }
        if (past == null) {
            ChronoShift.LOGGER.warn("Zu Zeitpunkt {} gibt es weder eine Zeitlinie noch eine berechenbare Vergangenheit.", snapshotId);
            return null;
        }
        return open(server, past, initiator);
    }

    /**
     * Replace a timeline's past with a fresher one, if it is newer, and save
     * it.
     */
    private static void refreshPast(MinecraftServer server, Timeline timeline, @Nullable PastSnapshot past) {
        if (past == null || !timeline.replacePastIfNewer(past)) {
            return;
        }
        TimelinePastStorage.save(RuntimeDimensionManager.worldDirectory(server, timeline.worldKey()), past);
        persist(server, timeline);
        ChronoShift.LOGGER.info("Zeitlinie {} hat eine aufgefrischte Vergangenheit erhalten ({} veraenderte Bloecke, gerechnet bei Weltalter {}).",
                RuntimeDimensionManager.shortName(timeline.worldKey()), past.entryCount(), past.computedAt());
    }

    /**
     * Create a new timeline for {@code past}. It is registered only if its past
     * could be saved.
     */
    public static Timeline open(MinecraftServer server, PastSnapshot past, UUID initiator) {
        String name = RuntimeDimensionManager.freshName();
        class_3218 world = RuntimeDimensionManager.create(server, name, past.timeOfDay());
        Timeline timeline = new Timeline(world.method_27983(), world, past, initiator, List.of());
        // The timeline goes into ACTIVE before the save. If the save fails it stays awake without
        // a registry entry, and sleepIfDone, onDisconnect and onServerStopping then remove or
        // discard it instead of putting it to sleep.
        ACTIVE.put(world.method_27983(), timeline);
        if (TimelinePastStorage.save(RuntimeDimensionManager.worldDirectory(server, world.method_27983()), past)) {
            TimelineRegistry.get(server).put(new TimelineRegistry.Entry(
                    name, past.snapshotId(), past.worldTick(), past.computedAt(), past.timeOfDay(),
                    List.of(), server.method_30002().method_8510(), initiator, new long[0], "", false));
        }
        return timeline;
    }

    /** Record a machine as standing in {@code timeline} -- once. */
    static void admitMachine(MinecraftServer server, Timeline timeline, class_2338 corePos, @Nullable UUID trip) {
        // Checking first keeps a machine from being listed twice when a second player travels with
        // the same core and trip.
        if (timeline.hasMachine(corePos, trip)) {
            return;
        }
        class_3341 area = machineAreaAt(server, corePos, trip);
        if (area == null) {
            return;
        }
        timeline.addMachine(new PastMachine(corePos, area, trip));
    }

    // ---------------------------------------------------------------- sleep

    /**
     * Resume the registered timelines after a server start.
     *
     * <p>Expired timelines are deleted, timelines nobody has a journey to stay
     * asleep on disk, and the rest are woken; those that cannot be woken are
     * deleted.
     */
    public static void restoreAll(MinecraftServer server) {
        TimelineRegistry registry = TimelineRegistry.get(server);
        if (registry.isEmpty()) {
            return;
        }
        TravelData data = TravelData.get(server);
        long now = server.method_30002().method_8510();
        int restored = 0;
        int sleeping = 0;
        int dropped = 0;
        for (TimelineRegistry.Entry entry : registry.all()) {
            class_5321<class_1937> key = RuntimeDimensionManager.keyFor(entry.name());
            // Idle time is measured against the present overworld's time, the same clock persist
            // writes into lastActive.
            int idleHours = idleHours(entry, now);
            int limit = ChronoConfig.get().timelineIdleHoursUntilDiscard;
            if (expires(entry, idleHours, limit)) {
                ChronoShift.LOGGER.info(
                        "Zeitlinie {} war {} Stunden Weltzeit unbesucht (Grenze: {}) und wird geloescht. Wer noch dort eingetragen war, kommt beim naechsten Anmelden an seinem Ausgangspunkt heraus.",
                        entry.name(), idleHours, limit);
                forget(server, entry.name());
                dropped++;
                continue;
            }
            // Entries with no journey pointing at them are left unloaded. openOrJoin wakes them
            // when someone travels to that snapshot again.
            if (!data.hasJourneyTo(key)) {
                // Nobody is travelling there: it stays asleep until needed.
                sleeping++;
                continue;
            }
            if (wake(server, entry) == null) {
                ChronoShift.LOGGER.info("Zeitlinie {} liess sich nicht fortsetzen und wird geloescht. Wer noch dort eingetragen war, kommt beim naechsten Anmelden an seinem Ausgangspunkt heraus.",
                        entry.name());
                forget(server, entry.name());
                dropped++;
                continue;
            }
            restored++;
        }
        ChronoShift.LOGGER.info("{} Zeitlinie(n) fortgesetzt, {} schlafen auf der Platte, {} geloescht.",
                restored, sleeping, dropped);
    }

    /**
     * Bring a sleeping timeline back to life from its registry entry and its
     * saved past. Returns null if that fails.
     */
    @Nullable
    static Timeline wake(MinecraftServer server, TimelineRegistry.Entry entry) {
        class_5321<class_1937> key = RuntimeDimensionManager.keyFor(entry.name());
        // Waking an already awake timeline returns it, so a second RuntimeDimensionManager.create
        // is never made for the same key.
        Timeline already = ACTIVE.get(key);
        if (already != null) {
            return already;
        }
        class_7871<class_2248> blocks = server.method_30611().method_46762(class_7924.field_41254);
        PastSnapshot past = TimelinePastStorage.load(
                RuntimeDimensionManager.worldDirectory(server, key), entry, blocks);
        if (past == null) {
            ChronoShift.LOGGER.error("Zeitlinie {}: die gesicherte Vergangenheit fehlt oder ist unlesbar.",
                    entry.name());
            return null;
        }
        try {
            class_3218 world = RuntimeDimensionManager.create(server, entry.name(), entry.timeOfDay());
            Timeline timeline = new Timeline(key, world, past, entry.initiator(), entry.machines());
            // Already stamped chunks are restored so that onChunkLoad and drain do not stamp over
            // changes made in the timeline since then.
            timeline.restoreStampedChunks(entry.stampedChunks());
            ACTIVE.put(key, timeline);
            ChronoShift.LOGGER.info("Zeitlinie {} geweckt: Zeitpunkt {}, {} veraenderte Bloecke, {} Chunk(s) bereits aufgebaut, {} Maschine(n), Tageszeit {}.",
                    entry.name(), past.snapshotId(), past.entryCount(),
                    entry.stampedChunks().length, entry.machines().size(), entry.timeOfDay());
            return timeline;
        } catch (RuntimeException e) {
            ChronoShift.LOGGER.error("Zeitlinie {} liess sich nicht wieder anlegen.", entry.name(), e);
            return null;
        }
    }

    /**
     * Delete a registered timeline together with its files.
     *
     * <p>If machines are still left in it, the timeline is woken and removed so
     * they come home as they stand; if it cannot be woken, the machines are
     * restored from their blueprints.
     *
     * @return {@code true} when there was something to delete.
     */
    public static boolean forget(MinecraftServer server, String name) {
        TimelineRegistry registry = TimelineRegistry.get(server);
        TimelineRegistry.Entry entry = registry.get(name);
        if (entry == null) {
            return false;
        }
        // Machines still displaced from the present have to come home before the files go. Waking
        // lets them come home in the state they have in the timeline; remove then also deletes the
        // entry and the dimension.
        if (holdsLeftMachines(server, entry.machines())) {
            if (wake(server, entry) != null) {
                remove(server, RuntimeDimensionManager.keyFor(name));
                return true;
            }
            // The fallback is used only when waking fails: each machine is restored in the present
            // from its blueprint, and any changes made in the timeline are lost.
            for (PastMachine machine : entry.machines()) {
                MachineDisplacement.restore(server.method_30002(), machine.corePos(), machine.trip());
            }
        }
        registry.remove(name);
        RuntimeDimensionManager.deleteSleepingFiles(server, RuntimeDimensionManager.keyFor(name));
        return true;
    }

    /** Drop the live timelines as a stop and start would, then restore them. */
    static int simulateRestart(MinecraftServer server) {
        persistAll(server);
        for (class_5321<class_1937> key : List.copyOf(ACTIVE.keySet())) {
            RuntimeDimensionManager.unload(server, key);
        }
        ACTIVE.clear();
        restoreAll(server);
        return ACTIVE.size();
    }

    /** A timeline expires when it is over the limit and is not marked as kept. */
    private static boolean expires(TimelineRegistry.Entry entry, int idleHours, int limit) {
        // A limit of 0 or less turns expiry off. Timelines marked kept never expire.
        return limit > 0 && idleHours >= limit && !entry.kept();
    }

    /** Hours (72000 ticks each) since the timeline was last active. */
    private static int idleHours(TimelineRegistry.Entry entry, long now) {
        long elapsed = now - entry.lastActive();
        // 72000 ticks is one hour at 20 ticks a second. For example 150000 elapsed ticks give 2
        // hours after integer division. A negative elapsed time, such as a clock behind
        // lastActive, counts as 0. The min caps the result so the cast cannot wrap.
        return elapsed <= 0 ? 0 : (int) Math.min(Integer.MAX_VALUE, elapsed / 72000L);
    }

    // ---------------------------------------------------------------- save

    /** Save the progress of every awake timeline into the registry. */
    public static void persistAll(MinecraftServer server) {
        for (Timeline timeline : ACTIVE.values()) {
            persist(server, timeline);
        }
    }

    private static void persist(MinecraftServer server, Timeline timeline) {
        TimelineRegistry registry = TimelineRegistry.get(server);
        String name = RuntimeDimensionManager.shortName(timeline.worldKey());
        TimelineRegistry.Entry entry = registry.get(name);
        // Timelines without a registry entry, whose past could not be saved, have nothing to
        // update and are skipped.
        if (entry == null) {
            return;
        }
        // Activity is measured in present world time, and only while someone is inside.
        long lastActive = timeline.travellerCount() > 0
                ? server.method_30002().method_8510()
                : entry.lastActive();
        registry.put(entry.withProgress(
                timeline.past().computedAt(),
                timeline.world().method_8532(),
                lastActive,
                timeline.persistableStampedChunks(),
                timeline.machines()));
    }

    /**
     * Discard the awake timelines without a registry entry, then save the
     * rest.
     */
    public static void onServerStopping(MinecraftServer server) {
        TimelineRegistry registry = TimelineRegistry.get(server);
        // A copy is needed because discard removes entries from ACTIVE. Discarding unregistered
        // timelines before saving keeps their worlds from outliving the server, since they could
        // not be woken again.
        for (class_5321<class_1937> key : List.copyOf(ACTIVE.keySet())) {
            if (registry.get(RuntimeDimensionManager.shortName(key)) == null) {
                discard(server, key);
            }
        }
        persistAll(server);
    }

    /**
     * Throw away the registered timelines that reached the idle limit --
     * awake ones are discarded, sleeping ones forgotten.
     */
    private static void discardIdleTimelines(MinecraftServer server) {
        int limit = ChronoConfig.get().timelineIdleHoursUntilDiscard;
        TimelineRegistry registry = TimelineRegistry.get(server);
        if (limit <= 0 || registry.isEmpty()) {
            return;
        }
        long now = server.method_30002().method_8510();
        for (TimelineRegistry.Entry entry : registry.all()) {
            int idle = idleHours(entry, now);
            if (!expires(entry, idle, limit)) {
                continue;
            }
            ChronoShift.LOGGER.info("Zeitlinie {} war {} Stunden Weltzeit unbesucht und wird weggeraeumt. Ihre Reisenden kommen beim naechsten Anmelden an ihrem Ausgangspunkt heraus.",
                    entry.name(), idle);
            class_5321<class_1937> key = RuntimeDimensionManager.keyFor(entry.name());
            // Awake timelines go through discard, which also sends travellers home. Sleeping ones
            // have no world loaded and are only forgotten.
            if (ACTIVE.containsKey(key)) {
                discard(server, key);
            } else {
                forget(server, entry.name());
            }
        }
    }

    /**
     * The box of a machine: from its blueprint if it is displaced, otherwise
     * from the core standing in the present. Null if neither exists.
     */
    @Nullable
    private static class_3341 machineAreaAt(MinecraftServer server, class_2338 corePos, @Nullable UUID trip) {
        DisplacedMachine machine = MachineDisplacement.blueprintOf(server, corePos, trip);
        if (machine != null) {
            return machine.box();
        }
        class_2680 state = server.method_30002().method_8320(corePos);
        if (!(state.method_26204() instanceof TimeMachineCoreBlock)) {
            return null;
        }
        return LocalFrame.of(corePos, state).machineBox();
    }

    /** A machine copied while busy is reset to incomplete in the timeline. */
    static void unfreezeCopiedMachine(class_3218 world, class_2338 corePos) {
        class_2680 state = world.method_8320(corePos);
        if (!(state.method_26204() instanceof TimeMachineCoreBlock)) {
            return;
        }
        if (state.method_11654(TimeMachineCoreBlock.MACHINE_STATE).isBusy()) {
            // Flag 3 updates the block and notifies clients. A busy state copied from the present
            // would leave the copy stuck mid-operation, so it is reset to INCOMPLETE.
            world.method_8652(corePos, state.method_11657(TimeMachineCoreBlock.MACHINE_STATE, MachineState.INCOMPLETE), 3);
        }
    }

    /**
     * Prepare the area around a block column, copy the arriving machine into
     * it, and find a safe spot to land on.
     */
    static class_243 landIn(MinecraftServer server, Timeline timeline, @Nullable class_2338 arriving, @Nullable UUID arrivingTrip, int blockX, int blockZ, int preferredY) {
        class_3218 world = timeline.world();
        // Terrain around the landing is stamped before the machine, so stamping past chunks cannot
        // later overwrite the machine just placed.
        prepareAround(server, timeline, blockX, blockZ);
        if (arriving != null) {
            // Stamping runs before the landing search so that SafeLanding sees the machine's
            // blocks.
            stampMachineInto(server, world, arriving, arrivingTrip);
            unfreezeCopiedMachine(world, arriving);
        }
        return SafeLanding.find(world, blockX, blockZ, preferredY);
    }

    /**
     * Stamp the whole machine into the timeline world -- from its blueprint if
     * it is displaced, otherwise transcribed from the present.
     */
    private static void stampMachineInto(MinecraftServer server, class_3218 timelineWorld, class_2338 corePos, @Nullable UUID trip) {
        DisplacedMachine blueprint = MachineDisplacement.blueprintOf(server, corePos, trip);
        // A machine not displaced is read from the present as it stands. If neither a blueprint
        // nor a core exists, nothing is stamped.
        if (blueprint == null) {
            blueprint = MachineDisplacement.transcribe(server.method_30002(), corePos);
        }
        if (blueprint != null) {
            MachineDisplacement.stampWhole(timelineWorld, blueprint);
        }
    }

    /** Load the chunks around a block column and stamp everything pending. */
    public static void prepareAround(MinecraftServer server, Timeline timeline, int blockX, int blockZ) {
        prepareLanding(timeline.world(), blockX, blockZ);
        prepareNow(server, timeline);
    }

    /** Load the 5x5 chunks around a block column in the timeline world. */
    private static void prepareLanding(class_3218 world, int blockX, int blockZ) {
        class_1923 center = new class_1923(new class_2338(blockX, 0, blockZ));
        // Put tickets on all of them first, then load them.
        for (int dx = -LANDING_RADIUS; dx <= LANDING_RADIUS; dx++) {
            for (int dz = -LANDING_RADIUS; dz <= LANDING_RADIUS; dz++) {
                class_1923 pos = new class_1923(center.field_9181 + dx, center.field_9180 + dz);
                world.method_14178().method_17297(PREFETCH, pos, 0, pos);
            }
        }
        for (int dx = -LANDING_RADIUS; dx <= LANDING_RADIUS; dx++) {
            for (int dz = -LANDING_RADIUS; dz <= LANDING_RADIUS; dz++) {
                world.method_8497(center.field_9181 + dx, center.field_9180 + dz);
            }
        }
    }

    private static final int LANDING_RADIUS = 2;

    // ---------------------------------------------------------------- leave

    /** Return a traveller home without his machine. */
    public static boolean leave(MinecraftServer server, class_3222 player) {
        return leave(server, player, null);
    }

    /**
     * Return a traveller home -- with the machine at {@code corePos}, or
     * without one when it is null.
     */
    public static boolean leave(MinecraftServer server, class_3222 player, @Nullable class_2338 corePos) {
        return corePos == null
                ? leaveWithoutMachine(server, player)
                : driveHome(server, player, corePos);
    }

    /** End the journey and put the player back at his return point. */
    private static boolean leaveWithoutMachine(MinecraftServer server, class_3222 player) {
        TravelData.ReturnPoint point = TravelData.get(server).endJourney(player.method_5667());
        if (point == null) {
            return false;
        }
        settleMachineOf(server, point);
        returnHome(server, player, point);
        sleepIfDone(server, point.timeline());
        return true;
    }

    /**
     * Why the machine at {@code corePos} cannot return to the present, as a
     * message key, or null if it can.
     */
    @Nullable
    public static String returnRefusal(MinecraftServer server, class_3218 from, class_2338 corePos) {
        Timeline timeline = ACTIVE.get(from.method_27983());
        class_2680 state = from.method_8320(corePos);
        if (timeline == null || !(state.method_26204() instanceof TimeMachineCoreBlock)) {
            return null;
        }
        // A displaced machine has its own place in the present waiting for it.
        if (awayVehicle(server, timeline, corePos) != null) {
            return null;
        }
        class_3341 box = LocalFrame.of(corePos, state).machineBox();
        return MachineTeleport.canClear(server.method_30002(), box, null)
                ? null
                : "message.chronoshift.return_blocked_present";
    }

    /**
     * Bring the machine and everyone in its room home to the present.
     */
    private static boolean driveHome(MinecraftServer server, class_3222 player, class_2338 corePos) {
        TravelData data = TravelData.get(server);
        class_3218 from = player.method_51469();
        Timeline timeline = ACTIVE.get(from.method_27983());
        class_2680 coreState = from.method_8320(corePos);
        // returnRefusal is checked again here so that driveHome, when called directly, cannot
        // clear a blocked box in the present.
        if (!data.isTravelling(player.method_5667())
                || timeline == null
                || !(coreState.method_26204() instanceof TimeMachineCoreBlock)
                || returnRefusal(server, from, corePos) != null) {
            return false;
        }
        // Collect the room before the machine leaves.
        class_238 room = RoomCargo.roomAt(from, corePos);
        List<class_3222> riders = room == null
                ? List.of() : RoomCargo.playersIn(from, room, player.method_5667());
        List<class_1297> cargo = room == null
                ? List.of() : RoomCargo.entitiesIn(from, room);
        class_243 interior = class_243.method_24955(LocalFrame.of(corePos, coreState).interiorCenter());
        // The machine goes first, so the travellers arrive inside it.
        transportVehicle(server, timeline, corePos);
        class_3218 home = server.method_30002();
        // The operator's journey ends after the machine has moved, so arrival and settling see the
        // machine already home.
        TravelData.ReturnPoint point = data.endJourney(player.method_5667());
        if (point != null) {
            arriveInVehicle(player, point, room, interior, home);
        }
        int broughtEntities = RoomCargo.move(cargo, home, interior, false);
        int broughtPlayers = 0;
        for (class_3222 rider : riders) {
            TravelData.ReturnPoint riderPoint = data.endJourney(rider.method_5667());
            if (riderPoint == null) {
                continue;
            }
            arriveInVehicle(rider, riderPoint, room, interior, home);
            rider.method_7353(class_2561.method_43471("message.chronoshift.travel_taken_home")
                    .method_27692(class_124.field_1075), false);
            broughtPlayers++;
            // A rider from another timeline may leave that one empty.
            if (!riderPoint.timeline().equals(timeline.worldKey())) {
                sleepIfDone(server, riderPoint.timeline());
            }
        }
        if (broughtPlayers > 0 || broughtEntities > 0) {
            player.method_7353(class_2561.method_43469("message.chronoshift.travel_cargo",
                            broughtPlayers, broughtEntities)
                    .method_27692(class_124.field_1080), false);
        }
        sleepIfDone(server, timeline.worldKey());
        if (point != null && !point.timeline().equals(timeline.worldKey())) {
            sleepIfDone(server, point.timeline());
        }
        return true;
    }

    /**
     * Put a traveller into the machine in the present: at his own position if
     * he stood in the room, otherwise at the interior center.
     */
    private static void arriveInVehicle(class_3222 player, TravelData.ReturnPoint point,
                                        @Nullable class_238 room, class_243 interior, class_3218 home) {
        // A player who stood inside the room keeps his position, which lines up with the same spot
        // in the machine now in the present. Anyone else lands at the interior centre.
        class_243 target = room != null && room.method_1006(player.method_19538())
                ? player.method_19538()
                : interior;
        restoreSpawnPoint(player, point.spawn());
        player.method_14251(home, target.field_1352, target.field_1351, target.field_1350,
                player.method_36454(), player.method_36455());
    }

    /**
     * The blueprint of the displaced machine recorded at {@code corePos} in
     * this timeline, or null.
     */
    @Nullable
    private static DisplacedMachine awayVehicle(MinecraftServer server, Timeline timeline, class_2338 corePos) {
        // The timeline's list decides which trip the machine belongs to.
        PastMachine listed = timeline.machineAt(corePos);
        return listed == null ? null : MachineDisplacement.blueprintOf(server, corePos, listed.trip());
    }

    /**
     * Move the machine at {@code corePos} from the timeline to the present.
     *
     * <p>If it no longer stands in the timeline, a displaced original is
     * restored from its blueprint instead.
     */
    static void transportVehicle(MinecraftServer server, Timeline timeline, class_2338 corePos) {
        class_3218 present = server.method_30002();
        DisplacedMachine away = awayVehicle(server, timeline, corePos);
        DisplacedMachine current = MachineDisplacement.transcribe(timeline.world(), corePos);
        // If the machine is gone from the timeline but a blueprint exists, it is dropped from the
        // list, saved, and restored in the present from its blueprint.
        if (current == null) {
            if (away != null) {
                timeline.removeMachine(corePos);
                persist(server, timeline);
                MachineDisplacement.restore(present, corePos);
            }
            return;
        }
        if (away == null) {
            // No reserved place in the present: clear the target box first.
            MachineTeleport.clearTarget(present, current.box());
        }
        carryHome(server, timeline, current.rehomed(present.method_27983(),
                away == null ? null : away.trip()));
    }

    /** Erase a machine from the timeline and restore it in the present. */
    private static void carryHome(MinecraftServer server, Timeline timeline, DisplacedMachine vehicle) {
        // The order matters: the displacement is recorded and the machine removed from the list
        // and saved before the world is erased, so a crash does not leave the list pointing at a
        // machine that has already been erased.
        TravelData.get(server).displace(vehicle);
        timeline.removeMachine(vehicle.corePos());
        persist(server, timeline);
        MachineDisplacement.announceDeparture(timeline.world(), vehicle);
        MachineDisplacement.erase(timeline.world(), vehicle);
        MachineDisplacement.restore(server.method_30002(), vehicle.corePos());
    }

    /**
     * Bring a returning traveller's displaced machine home, unless another
     * journey still holds it.
     */
    public static void settleMachineOf(MinecraftServer server, TravelData.ReturnPoint point) {
        DisplacedMachine away = MachineDisplacement.blueprintOf(server, point.corePos(), point.machineTrip());
        if (away == null) {
            return;
        }
        // Another journey still tied to this machine keeps it where it is. It comes home when the
        // last of them leaves.
        if (TravelData.get(server).holdsMachine(point.timeline(), point.corePos(), point.machineTrip())) {
            return;
        }
        Timeline timeline = ACTIVE.get(point.timeline());
        if (timeline != null && timeline.hasMachine(point.corePos(), point.machineTrip())) {
            // Still standing in an awake timeline: it comes home as it stands there.
            bringHomeAsItStands(server, timeline, away);
            return;
        }
        MachineDisplacement.restore(server.method_30002(), point.corePos());
    }

    /** Bring home every displaced machine still standing in the timeline. */
    private static void bringHomeLeftMachines(MinecraftServer server, Timeline timeline) {
        for (PastMachine machine : timeline.machines()) {
            DisplacedMachine away = MachineDisplacement.blueprintOf(server, machine.corePos(), machine.trip());
            if (away != null) {
                bringHomeAsItStands(server, timeline, away);
            }
        }
    }

    /** Whether any of the machines is displaced from the present. */
    private static boolean holdsLeftMachines(MinecraftServer server, List<PastMachine> machines) {
        for (PastMachine machine : machines) {
            if (MachineDisplacement.blueprintOf(server, machine.corePos(), machine.trip()) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Carry a displaced machine home in the state it currently has in the
     * timeline.
     */
    private static void bringHomeAsItStands(MinecraftServer server, Timeline timeline, DisplacedMachine away) {
        DisplacedMachine current = MachineDisplacement.transcribeBox(timeline.world(), away.box(), away.corePos());
        carryHome(server, timeline, current.rehomed(server.method_30002().method_27983(), away.trip()));
    }

    /**
     * Does a machine currently stand in any past -- in an awake timeline or in
     * a sleeping one's registry entry?
     */
    public static boolean standsInPast(MinecraftServer server, class_2338 corePos, @Nullable UUID trip) {
        for (Timeline timeline : ACTIVE.values()) {
            if (timeline.hasMachine(corePos, trip)) {
                return true;
            }
        }
        for (TimelineRegistry.Entry entry : TimelineRegistry.get(server).all()) {
            // Awake timelines were checked through ACTIVE above. Their registry entries may hold
            // an older machine list, so they are skipped here.
            if (ACTIVE.containsKey(RuntimeDimensionManager.keyFor(entry.name()))) {
                continue;
            }
            for (PastMachine machine : entry.machines()) {
                if (machine.corePos().equals(corePos) && Objects.equals(machine.trip(), trip)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- close

    /**
     * Put an abandoned timeline nobody is journeying to to sleep, or remove it
     * when it has no registry entry.
     */
    static void sleepIfDone(MinecraftServer server, class_5321<class_1937> key) {
        Timeline timeline = ACTIVE.get(key);
        if (timeline == null || !timeline.isAbandoned()) {
            return;
        }
        // An empty timeline stays awake while any journey still points to it, for example a
        // traveller who is offline.
        if (TravelData.get(server).hasJourneyTo(key)) {
            return;
        }
        if (TimelineRegistry.get(server).get(RuntimeDimensionManager.shortName(key)) == null) {
            remove(server, key);
            return;
        }
        sleep(server, key);
    }

    /** Save an awake timeline and unload its world. */
    private static void sleep(MinecraftServer server, class_5321<class_1937> key) {
        Timeline timeline = ACTIVE.remove(key);
        if (timeline == null) {
            return;
        }
        persist(server, timeline);
        RuntimeDimensionManager.unload(server, key);
        ChronoShift.LOGGER.info("Zeitlinie {} schlaeft: Zeitpunkt {}, {} Chunk(s) aufgebaut. Wer erneut zu diesem Zeitpunkt reist, findet sie unveraendert wieder vor.",
                RuntimeDimensionManager.shortName(key), timeline.past().snapshotId(), timeline.stampedChunkCount());
    }

    /**
     * End a player's journey, send him back to his return point and tell him
     * why.
     */
    static boolean abandonJourney(MinecraftServer server, class_3222 player, String reasonKey) {
        TravelData data = TravelData.get(server);
        TravelData.ReturnPoint point = data.endJourney(player.method_5667());
        if (point == null) {
            return false;
        }
        settleMachineOf(server, point);
        returnHome(server, player, point);
        sleepIfDone(server, point.timeline());
        player.method_7353(class_2561.method_43471(reasonKey).method_27692(class_124.field_1080), false);
        return true;
    }

    /** Move the traveller home and give the spawn back. */
    private static void returnHome(MinecraftServer server, class_3222 player, TravelData.ReturnPoint point) {
        class_3218 world = server.method_3847(point.world());
        if (world == null) {
            // The world he left is gone: fall back to the overworld.
            world = server.method_30002();
            ChronoShift.LOGGER.warn("Rueckwelt {} existiert nicht mehr -- {} landet in der Overworld.",
                    point.world().method_29177(), player.method_5477().getString());
        }
        restoreSpawnPoint(player, point.spawn());
        class_243 target = point.pos();
        player.method_14251(world, target.field_1352, target.field_1351, target.field_1350,
                point.yaw(), point.pitch());
    }

    // ---------------------------------------------------------------- spawn

    /**
     * Set the player's spawn point back if it currently lies in a runtime
     * dimension -- to the saved one, or to the overworld default.
     */
    private static void restoreSpawnPoint(class_3222 player, @Nullable TravelData.SpawnPoint spawn) {
        // RuntimeDimensionManager.get finds a runtime world by the spawn's dimension key. A spawn
        // point in an ordinary world is left as it is.
        if (RuntimeDimensionManager.get(player.method_26281()) == null) {
            // The spawn point is not in a timeline: nothing to restore.
            return;
        }
        if (spawn == null) {
            // With no saved spawn, the player is sent to the overworld default, with no position
            // and no forced flag.
            player.method_26284(class_1937.field_25179, null, 0.0f, false, false);
        } else {
            player.method_26284(spawn.world(), spawn.pos(), spawn.angle(), spawn.forced(), false);
        }
        player.method_7353(class_2561.method_43471("message.chronoshift.spawn_restored")
                .method_27692(class_124.field_1080), false);
    }

    // --------------------------------------------------------------- logout

    /**
     * On login: a journey whose timeline is not awake, or that the player
     * stands outside of, is abandoned.
     *
     * @return {@code true} if the player was sent back to his return point
     */
    public static boolean restoreAfterRestart(MinecraftServer server, class_3222 player) {
        TravelData.ReturnPoint point = TravelData.get(server).journeyOf(player.method_5667());
        if (point == null) {
            return false;
        }
        // After a restart, timelines left asleep by restoreAll are not in ACTIVE, so their
        // travellers are sent home here.
        if (!ACTIVE.containsKey(point.timeline()) || standsOutsideJourney(player.method_51469().method_27983(), point)) {
            abandonJourney(server, player, "message.chronoshift.journey_ended");
            ChronoShift.LOGGER.info("{} war beim Anmelden noch in einer beendeten Zeitlinie und wurde an den Ausgangspunkt zurueckgesetzt.",
                    player.method_5477().getString());
            return true;
        }
        ChronoShift.LOGGER.info("{} setzt seine Reise zu Zeitpunkt {} fort.",
                player.method_5477().getString(), point.snapshotId());
        return false;
    }

    /**
     * When the last player in a timeline disconnects, put it to sleep or
     * remove it -- unless someone still has a journey to it.
     */
    public static void onDisconnect(MinecraftServer server, class_3222 player) {
        class_5321<class_1937> key = player.method_51469().method_27983();
        Timeline timeline = ACTIVE.get(key);
        if (timeline == null) {
            return;
        }
        // The player who is disconnecting is still in the world, so he is excluded from the check.
        if (!timeline.isAbandonedExcept(player)) {
            return;
        }
        if (TravelData.get(server).hasJourneyTo(key)) {
            // Stays awake for the returning traveller; just save.
            persistAll(server);
            return;
        }
        if (TimelineRegistry.get(server).get(RuntimeDimensionManager.shortName(key)) != null) {
            sleep(server, key);
        } else {
            remove(server, key);
        }
    }

    // ---------------------------------------------------------------- delete

    /**
     * Delete an awake timeline: bring its machines home, send every traveller
     * back, then remove or forget it.
     *
     * @return {@code false} if the timeline was not awake
     */
    public static boolean discard(MinecraftServer server, class_5321<class_1937> key) {
        Timeline timeline = ACTIVE.get(key);
        if (timeline == null) {
            return false;
        }
        // Machines come home before the travellers leave, so a traveller's settleMachineOf finds
        // nothing left to move.
        bringHomeLeftMachines(server, timeline);
        // leave may put the timeline to sleep once its last traveller goes, which is why ACTIVE is
        // checked again below.
        for (class_3222 traveller : timeline.players()) {
            leave(server, traveller);
        }
        // Online players whose journey points here but who stand elsewhere.
        TravelData data = TravelData.get(server);
        for (class_3222 player : List.copyOf(server.method_3760().method_14571())) {
            TravelData.ReturnPoint point = data.journeyOf(player.method_5667());
            if (point != null && point.timeline().equals(key)) {
                abandonJourney(server, player, "message.chronoshift.timeline_removed");
            }
        }
        if (ACTIVE.containsKey(key)) {
            remove(server, key);
        } else {
            // Already put to sleep by the departures above.
            forget(server, RuntimeDimensionManager.shortName(key));
        }
        return true;
    }

    /**
     * Remove an awake timeline: bring its machines home, drop its registry
     * entry and delete its dimension.
     */
    public static void remove(MinecraftServer server, class_5321<class_1937> key) {
        Timeline timeline = ACTIVE.remove(key);
        if (timeline == null) {
            return;
        }
        bringHomeLeftMachines(server, timeline);
        TimelineRegistry.get(server).remove(RuntimeDimensionManager.shortName(key));
        RuntimeDimensionManager.remove(server, key);
    }

    /** Delete every timeline, awake and sleeping. */
    public static void removeAll(MinecraftServer server) {
        // Awake timelines are discarded first. forget then handles what remains, including
        // timelines put to sleep along the way.
        for (class_5321<class_1937> key : List.copyOf(ACTIVE.keySet())) {
            discard(server, key);
        }
        for (TimelineRegistry.Entry entry : TimelineRegistry.get(server).all()) {
            forget(server, entry.name());
        }
    }

    // ---------------------------------------------------------------- state

    /** The awake timeline for a world key, or null. */
    @Nullable
    public static Timeline forWorld(class_5321<class_1937> key) {
        return ACTIVE.get(key);
    }

    public static boolean isTravelling(class_3222 player) {
        return ACTIVE.containsKey(player.method_51469().method_27983());
    }

    public static int activeCount() {
        return ACTIVE.size();
    }

    /**
     * Can a timeline for this snapshot be used? Joining an awake one always
     * can; a new one only below the parallel limit.
     */
    public static boolean hasCapacityFor(int snapshotId) {
        return forSnapshot(snapshotId) != null
                || ACTIVE.size() < ChronoConfig.get().maxParallelTimelines;
    }

    /** Is there room for another traveller in this snapshot's timeline? */
    public static boolean hasRoomFor(int snapshotId) {
        Timeline timeline = forSnapshot(snapshotId);
        return timeline == null
                || timeline.travellerCount() < ChronoConfig.get().maxTravellersPerTimeline;
    }

    /** A copy of the awake timelines by world key. */
    public static Map<class_5321<class_1937>, Timeline> active() {
        // An immutable snapshot; callers cannot change ACTIVE through it.
        return Map.copyOf(ACTIVE);
    }
}
