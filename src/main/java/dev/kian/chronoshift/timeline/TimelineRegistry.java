package dev.kian.chronoshift.timeline;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.config.ChronoConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3544;
import net.minecraft.class_4284;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Persistent registry of all named timelines — saved state on the overworld so it survives
 * restarts and lives per world save.
 */
public final class TimelineRegistry extends class_18 {

    private static final String KEY = "chronoshift_timelines";
    private static final String NBT_TIMELINES = "Timelines";
    private static final String NBT_NAME = "Name";
    private static final String NBT_SNAPSHOT = "Snapshot";
    private static final String NBT_WORLD_TICK = "WorldTick";
    private static final String NBT_COMPUTED_AT = "ComputedAt";
    private static final String NBT_TIME_OF_DAY = "TimeOfDay";
    private static final String NBT_MACHINES = "Machines";
    private static final String NBT_LAST_ACTIVE = "LastActive";
    private static final String NBT_INITIATOR = "Initiator";
    private static final String NBT_CHUNKS = "StampedChunks";
    private static final String NBT_LABEL = "Label";
    private static final String NBT_KEPT = "Kept";
    /** A label is a short memory jogger, not an essay — longer input is clipped here. */
    public static final int MAX_LABEL_LENGTH = 24;
    /** Older format: Core NBT directly on the timeline entry instead of a Machines list. */
    private static final String NBT_LEGACY_CORE = "Core";

    /**
     * stampedChunks is an array and is shared, not copied, by the with* methods, so callers must
     * not mutate it after handing it over.
     */
    public record Entry(String name, int snapshotId, long worldTick, long computedAt, long timeOfDay,
                        List<PastMachine> machines, long lastActive, UUID initiator, long[] stampedChunks,
                        /** Player-given memory label (empty = none). */
                        String label,
                        /**
                         * Held past the age limit — but only up to {@code keptTimelines} may be
                         * kept at once.
                         */
                        boolean kept) {

        /** Same entry with fresh progress numbers and machine list. */
        public Entry withProgress(long computedAt, long timeOfDay, long lastActive,
                                  long[] stampedChunks, List<PastMachine> machines) {
            // The machine list is copied to keep the entry immutable; the other with* methods
            // reuse the already-copied list.
            return new Entry(name, snapshotId, worldTick, computedAt, timeOfDay,
                    List.copyOf(machines), lastActive, initiator, stampedChunks, label, kept);
        }

        /** Same entry with another label — everything else is kept. */
        public Entry withLabel(String label) {
            return new Entry(name, snapshotId, worldTick, computedAt, timeOfDay,
                    machines, lastActive, initiator, stampedChunks, label, kept);
        }

        /** Same entry, (not) held past the age limit. */
        public Entry withKept(boolean kept) {
            return new Entry(name, snapshotId, worldTick, computedAt, timeOfDay,
                    machines, lastActive, initiator, stampedChunks, label, kept);
        }
    }

    /**
     * LinkedHashMap keeps insertion order, so all(), names() and the saved NBT list share one
     * stable order; entries are keyed by name, and put replaces an entry with the same name.
     */
    private final Map<String, Entry> entries = new LinkedHashMap<>();

    private static final class_18.class_8645<TimelineRegistry> TYPE = new class_18.class_8645<>(
            TimelineRegistry::new, TimelineRegistry::fromNbt, class_4284.field_19212);

    public static TimelineRegistry get(MinecraftServer server) {
        // The state is always stored on the overworld, so every timeline lives in one per-save
        // file regardless of the dimension it runs in.
        return server.method_30002().method_17983().method_17924(TYPE, KEY);
    }

    public void put(Entry entry) {
        entries.put(entry.name(), entry);
        method_80();
    }

    public void remove(String name) {
        if (entries.remove(name) != null) {
            method_80();
        }
    }

    @Nullable
    public Entry get(String name) {
        return entries.get(name);
    }

    /**
     * Sets or clears the player-given memory label for the timeline whose snapshot id the list
     * picker maps to. Returns {@code false} if the timeline is gone meanwhile.
     */
    public boolean rename(int snapshotId, String label) {
        Entry entry = findBySnapshot(snapshotId);
        if (entry == null) {
            return false;
        }
        entries.put(entry.name(), entry.withLabel(label));
        method_80();
        return true;
    }

    /**
     * Holds/releases a timeline past the age limit. Returns {@code false} if it is gone or the
     * {@code keptTimelines} cap is full; releasing always succeeds.
     */
    public boolean setKept(int snapshotId, boolean kept) {
        Entry entry = findBySnapshot(snapshotId);
        if (entry == null) {
            return false;
        }
        // A request that changes nothing succeeds without counting, so re-keeping an already kept
        // timeline cannot fail on a full cap.
        if (entry.kept() == kept) {
            return true;
        }
        // Only the transition to kept is capped; lowering keptTimelines below keptCount leaves
        // existing kept entries alone.
        if (kept && keptCount() >= ChronoConfig.get().keptTimelines) {
            return false;
        }
        entries.put(entry.name(), entry.withKept(kept));
        method_80();
        return true;
    }

    /** How many timelines are currently held past the age limit. */
    public int keptCount() {
        int count = 0;
        for (Entry entry : entries.values()) {
            if (entry.kept()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Cleans a player-supplied label: invalid characters stripped, trimmed, clipped to
     * {@code MAX_LABEL_LENGTH}. An empty result clears the label.
     */
    public static String sanitizeLabel(String raw) {
        String cleaned = class_3544.method_57180(raw).trim();
        // The substring is trimmed again so the clip cannot leave a trailing space, e.g. 24
        // characters ending in a space become 23.
        return cleaned.length() <= MAX_LABEL_LENGTH ? cleaned : cleaned.substring(0, MAX_LABEL_LENGTH).trim();
    }

    /** The timeline whose {@code snapshotId} matches, or {@code null}. */
    @Nullable
    public Entry findBySnapshot(int snapshotId) {
        // This is a linear scan; if two entries share a snapshot id, the first in insertion order
        // wins.
        for (Entry entry : entries.values()) {
            if (entry.snapshotId() == snapshotId) {
                return entry;
            }
        }
        return null;
    }

    public List<Entry> all() {
        return List.copyOf(entries.values());
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (Entry entry : entries.values()) {
            class_2487 compound = new class_2487();
            compound.method_10582(NBT_NAME, entry.name());
            compound.method_10569(NBT_SNAPSHOT, entry.snapshotId());
            compound.method_10544(NBT_WORLD_TICK, entry.worldTick());
            compound.method_10544(NBT_COMPUTED_AT, entry.computedAt());
            compound.method_10544(NBT_TIME_OF_DAY, entry.timeOfDay());
            compound.method_10544(NBT_LAST_ACTIVE, entry.lastActive());
            compound.method_25927(NBT_INITIATOR, entry.initiator());
            compound.method_10564(NBT_CHUNKS, entry.stampedChunks());
            // An empty label and kept=false are left out; on load, a missing string reads as ""
            // and a missing boolean as false, so omission round-trips.
            if (!entry.label().isEmpty()) {
                compound.method_10582(NBT_LABEL, entry.label());
            }
            if (entry.kept()) {
                compound.method_10556(NBT_KEPT, true);
            }
            class_2499 machines = new class_2499();
            for (PastMachine machine : entry.machines()) {
                machines.add(machine.toNbt());
            }
            compound.method_10566(NBT_MACHINES, machines);
            list.add(compound);
        }
        nbt.method_10566(NBT_TIMELINES, list);
        return nbt;
    }

    private static TimelineRegistry fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        TimelineRegistry registry = new TimelineRegistry();
        // Type 10 is the NBT compound tag; list elements of any other type yield an empty list.
        class_2499 list = nbt.method_10554(NBT_TIMELINES, 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 compound = list.method_10602(i);
            // Faults are per-entry: one corrupt timeline must not take every other timeline
            // down with it.
            try {
                String name = compound.method_10558(NBT_NAME);
                // Entries without a name are dropped because the name is the map key.
                if (name.isEmpty()) {
                    continue;
                }
                List<PastMachine> machines = new ArrayList<>();
                class_2499 stored = compound.method_10554(NBT_MACHINES, 10);
                for (int m = 0; m < stored.size(); m++) {
                    PastMachine machine = PastMachine.fromNbt(stored.method_10602(m));
                    if (machine != null) {
                        machines.add(machine);
                    }
                }
                // The legacy Core field is read from the entry compound itself, but only when no
                // machine could be read from the Machines list.
                if (machines.isEmpty() && compound.method_10545(NBT_LEGACY_CORE)) {
                    PastMachine legacy = PastMachine.fromNbt(compound);
                    if (legacy != null) {
                        machines.add(legacy);
                    }
                }
                registry.entries.put(name, new Entry(
                        name,
                        compound.method_10550(NBT_SNAPSHOT),
                        compound.method_10537(NBT_WORLD_TICK),
                        compound.method_10537(NBT_COMPUTED_AT),
                        compound.method_10537(NBT_TIME_OF_DAY),
                        List.copyOf(machines),
                        compound.method_10537(NBT_LAST_ACTIVE),
                        compound.method_25926(NBT_INITIATOR),
                        compound.method_10565(NBT_CHUNKS),
                        sanitizeLabel(compound.method_10558(NBT_LABEL)),
                        compound.method_10577(NBT_KEPT)));
            } catch (Exception e) {
                ChronoShift.LOGGER.error("Ein gespeicherter Zeitlinien-Eintrag ist unlesbar und wird uebergangen -- seine Reisenden kommen ueber ihren Rueckweg nach Hause.", e);
            }
        }
        return registry;
    }

    public List<String> names() {
        return new ArrayList<>(entries.keySet());
    }
}
