/*
 * Stores travel state across server restarts in two collections: each travelling player's return
 * point, keyed by player UUID, and the machines displaced from the present. Every method that
 * changes either collection calls method_80 so the data is saved again. method_75 writes both
 * collections to NBT and fromNbt rebuilds them, skipping any journey entry it cannot read.
 * `TimeTravel` queries this data, for example `isTravelling` before an arrival.
 */
package dev.kian.chronoshift.travel;

import dev.kian.chronoshift.ChronoShift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3341;
import net.minecraft.class_4284;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Gespeicherte Reisedaten: die Rueckwege der Spieler in der Vergangenheit
 * und die aus der Gegenwart verdraengten Maschinen. Ueberlebt den Server-Neustart.
 */
public final class TravelData extends class_18 {

    /**
     * Rueckweg eines Reisenden: Ausgangsort, Maschine, Zeitlinie und Respawn-Punkt.
     */
    public record ReturnPoint(class_5321<class_1937> world, class_243 pos, float yaw, float pitch,
                              class_2338 corePos, int snapshotId, class_5321<class_1937> timeline,
                              @Nullable SpawnPoint spawn, @Nullable UUID machineTrip) {
        /**
         * Spawn is null when the entry had no compound-typed Spawn key on load, so callers must
         * handle a missing respawn point.
         */
        public @Nullable SpawnPoint spawn() {
            return spawn;
        }

        /**
         * Null when the entry was saved without a MachineTrip key; `holdsMachine` uses
         * Objects.equals, so a null trip only matches a query for a null trip.
         */
        public @Nullable UUID machineTrip() {
            return machineTrip;
        }
    }

    /**
     * Der Respawn-Punkt des Spielers vor der Reise.
     *
     * @param world  Welt des Respawn-Punktes
     * @param pos    Position des Respawn-Punktes oder {@code null}
     * @param angle  Blickrichtung am Respawn-Punkt
     * @param forced ob der Respawn-Punkt erzwungen war
     */
    public record SpawnPoint(class_5321<class_1937> world, @Nullable class_2338 pos, float angle, boolean forced) {
        /**
         * Null when no SpawnPos key was stored; `method_75` then omits the key and `readSpawn`
         * restores null.
         */
        public @Nullable class_2338 pos() {
            return pos;
        }
    }

    /**
     * Name under which this state is kept in the overworld's persistent storage.
     */
    private static final String KEY = "chronoshift_travel";
    /**
     * NBT key names shared by `method_75` and `fromNbt`; the two must stay in step or saved
     * journeys no longer read back.
     */
    private static final String NBT_JOURNEYS = "Journeys";
    private static final String NBT_DISPLACED = "DisplacedMachines";
    private static final String NBT_PLAYER = "Player";
    private static final String NBT_WORLD = "World";
    private static final String NBT_X = "X";
    private static final String NBT_Y = "Y";
    private static final String NBT_Z = "Z";
    private static final String NBT_YAW = "Yaw";
    private static final String NBT_PITCH = "Pitch";
    private static final String NBT_CORE = "Core";
    private static final String NBT_SNAPSHOT = "Snapshot";
    private static final String NBT_TIMELINE = "Timeline";
    private static final String NBT_SPAWN = "Spawn";
    private static final String NBT_SPAWN_POS = "SpawnPos";
    private static final String NBT_SPAWN_ANGLE = "SpawnAngle";
    private static final String NBT_SPAWN_FORCED = "SpawnForced";
    private static final String NBT_MACHINE_TRIP = "MachineTrip";

    /**
     * At most one return point per player; a second `beginJourney` for the same UUID replaces the
     * first.
     */
    private final Map<UUID, ReturnPoint> journeys = new HashMap<>();
    /**
     * Holds at most one machine per world and core position, because `displace` removes any match
     * before adding.
     */
    private final List<DisplacedMachine> displaced = new ArrayList<>();

    /**
     * New instances come from the no-argument constructor and saved ones from `fromNbt`.
     */
    private static final class_18.class_8645<TravelData> TYPE =
            new class_18.class_8645<>(TravelData::new, TravelData::fromNbt,
                    class_4284.field_19212);

    /**
     * Always read from the overworld's storage, so the caller gets the same instance whichever
     * world the player is in.
     */
    public static TravelData get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE, KEY);
    }

    /**
     * Merkt sich den Rueckweg eines Reisenden.
     */
    public void beginJourney(UUID player, ReturnPoint point) {
        journeys.put(player, point);
        method_80();
    }

    public @Nullable ReturnPoint journeyOf(UUID player) {
        return journeys.get(player);
    }

    public boolean isTravelling(UUID player) {
        return journeys.containsKey(player);
    }

    /**
     * Entfernt den Rueckweg des Spielers und gibt ihn zurueck.
     */
    public @Nullable ReturnPoint endJourney(UUID player) {
        // Marks the data dirty only when something was actually removed; ending a journey that
        // does not exist returns null and changes nothing.
        ReturnPoint point = journeys.remove(player);
        if (point != null) {
            method_80();
        }
        return point;
    }

    public int activeJourneyCount() {
        return journeys.size();
    }

    public boolean hasJourneyTo(class_5321<class_1937> timeline) {
        return journeyCountTo(timeline) > 0;
    }

    /**
     * Anzahl der Reisenden, die sich gerade in der gegebenen Zeitlinie befinden.
     */
    public int journeyCountTo(class_5321<class_1937> timeline) {
        // Linear scan over all journeys; for example, three players whose return points name the
        // same timeline key give 3.
        int count = 0;
        for (ReturnPoint point : journeys.values()) {
            if (point.timeline().equals(timeline)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Ob ein Reisender in dieser Zeitlinie mit genau dieser Maschine und Reise unterwegs ist.
     */
    public boolean holdsMachine(class_5321<class_1937> timeline, class_2338 corePos, @Nullable UUID trip) {
        // Matches timeline, core position and trip together, so a new trip at the same machine
        // does not count as holding it.
        for (ReturnPoint point : journeys.values()) {
            if (point.timeline().equals(timeline) && point.corePos().equals(corePos)
                    && Objects.equals(point.machineTrip(), trip)) {
                return true;
            }
        }
        return false;
    }

    public void displace(DisplacedMachine machine) {
        // The newer record wins: displacing at a world and position already listed drops the old
        // entry first.
        displaced.removeIf(existing -> existing.matches(machine.world(), machine.corePos()));
        displaced.add(machine);
        method_80();
    }

    public @Nullable DisplacedMachine findDisplaced(class_5321<class_1937> world, class_2338 corePos) {
        for (DisplacedMachine machine : displaced) {
            if (machine.matches(world, corePos)) {
                return machine;
            }
        }
        return null;
    }

    /**
     * Wie {@link #findDisplaced(class_5321, class_2338)}, die Maschine muss aber zur gegebenen Reise gehoeren.
     */
    public @Nullable DisplacedMachine findDisplaced(class_5321<class_1937> world, class_2338 corePos, @Nullable UUID trip) {
        DisplacedMachine machine = findDisplaced(world, corePos);
        // The trip must match as well; if the machine at that position belongs to another trip,
        // the result is null, as if nothing were displaced there.
        return machine != null && machine.belongsTo(trip) ? machine : null;
    }

    /**
     * Eine verdraengte Maschine in dieser Welt, deren Bereich die Box schneidet.
     */
    public @Nullable DisplacedMachine displacedIntersecting(class_5321<class_1937> world, class_3341 box) {
        for (DisplacedMachine machine : displaced) {
            // Returns the first machine in list order whose box intersects the given one; later
            // overlapping machines are not reported.
            if (machine.world().equals(world) && machine.box().method_14657(box)) {
                return machine;
            }
        }
        return null;
    }

    /**
     * Entfernt eine verdraengte Maschine und gibt sie zurueck.
     */
    public @Nullable DisplacedMachine takeDisplaced(class_5321<class_1937> world, class_2338 corePos) {
        DisplacedMachine machine = findDisplaced(world, corePos);
        if (machine != null) {
            // Removes the exact instance that `findDisplaced` returned, so only the first match
            // for that world and position is taken.
            displaced.remove(machine);
            method_80();
        }
        return machine;
    }

    public List<DisplacedMachine> displacedMachines() {
        // Returns a copy, so callers cannot change the stored list through it.
        return List.copyOf(displaced);
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        // One compound per journey; the core position is packed into a long and unpacked with
        // method_10092 on load.
        class_2499 journeyList = new class_2499();
        journeys.forEach((player, point) -> {
            class_2487 entry = new class_2487();
            entry.method_25927(NBT_PLAYER, player);
            entry.method_10582(NBT_WORLD, point.world.method_29177().toString());
            entry.method_10549(NBT_X, point.pos.field_1352);
            entry.method_10549(NBT_Y, point.pos.field_1351);
            entry.method_10549(NBT_Z, point.pos.field_1350);
            entry.method_10548(NBT_YAW, point.yaw);
            entry.method_10548(NBT_PITCH, point.pitch);
            entry.method_10544(NBT_CORE, point.corePos.method_10063());
            entry.method_10569(NBT_SNAPSHOT, point.snapshotId);
            entry.method_10582(NBT_TIMELINE, point.timeline.method_29177().toString());
            SpawnPoint spawn = point.spawn();
            if (spawn != null) {
                class_2487 stored = new class_2487();
                stored.method_10582(NBT_WORLD, spawn.world().method_29177().toString());
                // Optional values are left out rather than written as defaults, so the loader can
                // tell that they are absent.
                if (spawn.pos() != null) {
                    stored.method_10544(NBT_SPAWN_POS, spawn.pos().method_10063());
                }
                stored.method_10548(NBT_SPAWN_ANGLE, spawn.angle());
                stored.method_10556(NBT_SPAWN_FORCED, spawn.forced());
                entry.method_10566(NBT_SPAWN, stored);
            }
            // The trip key is written only when present; `fromNbt` checks for the key before
            // reading it.
            if (point.machineTrip != null) {
                entry.method_25927(NBT_MACHINE_TRIP, point.machineTrip);
            }
            journeyList.add(entry);
        });
        nbt.method_10566(NBT_JOURNEYS, journeyList);

        class_2499 machineList = new class_2499();
        for (DisplacedMachine machine : displaced) {
            machineList.add(machine.toNbt());
        }
        nbt.method_10566(NBT_DISPLACED, machineList);
        return nbt;
    }

    private static TravelData fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        TravelData data = new TravelData();
        // Type 10 asks for compound entries only, so a list stored with another element type reads
        // as empty.
        class_2499 journeyList = nbt.method_10554(NBT_JOURNEYS, 10);
        for (int i = 0; i < journeyList.size(); i++) {
            class_2487 entry = journeyList.method_10602(i);
            // Each entry is parsed in its own try, so a malformed world id or missing field drops
            // only that one return point.
            try {
                data.journeys.put(entry.method_25926(NBT_PLAYER), new ReturnPoint(
                        worldKey(entry.method_10558(NBT_WORLD)), new class_243(
                        entry.method_10574(NBT_X), entry.method_10574(NBT_Y), entry.method_10574(NBT_Z)),
                        entry.method_10583(NBT_YAW), entry.method_10583(NBT_PITCH),
                        class_2338.method_10092(entry.method_10537(NBT_CORE)), entry.method_10550(NBT_SNAPSHOT),
                        worldKey(entry.method_10558(NBT_TIMELINE)), readSpawn(entry),
                        entry.method_25928(NBT_MACHINE_TRIP) ? entry.method_25926(NBT_MACHINE_TRIP) : null));
            } catch (Exception e) {
                ChronoShift.LOGGER.error("Ein gespeicherter Rueckweg ist unlesbar und wird uebergangen.", e);
            }
        }

        class_2499 machineList = nbt.method_10554(NBT_DISPLACED, 10);
        for (int i = 0; i < machineList.size(); i++) {
            // Entries that `DisplacedMachine.fromNbt` cannot turn into a machine come back as null
            // and are skipped.
            DisplacedMachine machine = DisplacedMachine.fromNbt(machineList.method_10602(i), registries);
            if (machine != null) {
                data.displaced.add(machine);
            }
        }
        return data;
    }

    /**
     * Liest den gespeicherten Respawn-Punkt, falls vorhanden.
     */
    private static @Nullable SpawnPoint readSpawn(class_2487 entry) {
        // Requires Spawn to be a compound; any other tag type under that key is treated as no
        // spawn point.
        if (!entry.method_10573(NBT_SPAWN, 10)) {
            return null;
        }
        class_2487 stored = entry.method_10562(NBT_SPAWN);
        // A missing SpawnPos yields a spawn point with a null position rather than failing the
        // whole entry.
        class_2338 pos = stored.method_10545(NBT_SPAWN_POS)
                ? class_2338.method_10092(stored.method_10537(NBT_SPAWN_POS)) : null;
        return new SpawnPoint(worldKey(stored.method_10558(NBT_WORLD)), pos,
                stored.method_10583(NBT_SPAWN_ANGLE), stored.method_10577(NBT_SPAWN_FORCED));
    }

    private static class_5321<class_1937> worldKey(String id) {
        // Builds a dimension key from the stored identifier string; an unparsable id throws, and
        // `fromNbt` catches that per journey.
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(id));
    }
}
