package dev.kian.chronoshift.timeline;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3341;
import net.minecraft.class_5321;

import org.jetbrains.annotations.Nullable;

/**
 * Laufzeitwissen einer aktiven Zeitlinie: welche Dimension sie bewohnt, welches
 * Vergangenheits-Modell sie zeigt, und welche Maschinen in der Vergangenheit
 * existieren.
 */
public final class Timeline {

    private final class_5321<class_1937> worldKey;
    private final class_3218 world;
    private PastSnapshot past;
    private final UUID initiator;
    private final List<PastMachine> machines = new ArrayList<>();

    /** Schluessel aller zur Erneuerung angemeldeten Chunks. */
    private final LongSet stampedChunks = new LongOpenHashSet();

    /** Chunks, deren Bloecke noch erneuert werden muessen. */
    private final ArrayDeque<class_1923> pendingBlocks = new ArrayDeque<>();

    /** Chunks, deren Entities noch bearbeitet werden muessen. */
    private final ArrayDeque<class_1923> pendingEntities = new ArrayDeque<>();

    Timeline(class_5321<class_1937> worldKey, class_3218 world, PastSnapshot past,
             UUID initiator, List<PastMachine> machines) {
        this.worldKey = worldKey;
        this.world = world;
        this.past = past;
        this.initiator = initiator;
        this.machines.addAll(machines);
    }

    public class_5321<class_1937> worldKey() {
        return worldKey;
    }

    public class_3218 world() {
        return world;
    }

    /** Aktuelles Vergangenheits-Modell. */
    public PastSnapshot past() {
        return past;
    }

    public UUID initiator() {
        return initiator;
    }

    public List<PastMachine> machines() {
        // Returns a copy. Changes must go through addMachine and removeMachine.
        return List.copyOf(machines);
    }

    /** Die Bereiche aller Maschinen. */
    public List<class_3341> protectedAreas() {
        List<class_3341> areas = new ArrayList<>(machines.size());
        for (PastMachine machine : machines) areas.add(machine.box());
        return areas;
    }

    public boolean hasMachineAt(class_2338 corePos) {
        return machineAt(corePos) != null;
    }

    /** Die Maschine, deren Kern hier sitzt -- falls es eine gibt. */
    @Nullable
    public PastMachine machineAt(class_2338 corePos) {
        for (PastMachine machine : machines) {
            if (machine.corePos().equals(corePos)) return machine;
        }
        return null;
    }

    /**
     * Steht an diesem Kern eine Maschine, die zu genau dieser Fahrt gehoert?
     */
    public boolean hasMachine(class_2338 corePos, @Nullable UUID trip) {
        PastMachine machine = machineAt(corePos);
        return machine != null && Objects.equals(machine.trip(), trip);
    }

    /**
     * Traegt eine Maschine ein -- ersetzt dabei eine frueher eingetragene am selben
     * Kern.
     *
     * @return {@code true}, wenn am Kern vorher keine Maschine stand
     */
    public boolean addMachine(PastMachine machine) {
        // Removing first keeps at most one machine per core. The replacement goes to the end of
        // the list.
        boolean added = !removeMachine(machine.corePos());
        machines.add(machine);
        return added;
    }

    /** Entfernt die Maschine mit diesem Kern -- falls vorhanden. */
    public boolean removeMachine(class_2338 corePos) {
        return machines.removeIf(machine -> machine.corePos().equals(corePos));
    }

    // ---- Vergangenheits-Modell --------------------------------------------

    /**
     * Uebernimmt den Kandidaten nur, wenn er zum selben Snapshot gehoert und
     * spaeter berechnet wurde.
     *
     * @return {@code true}, wenn der Kandidat uebernommen wurde
     */
    public boolean replacePastIfNewer(PastSnapshot candidate) {
        // A candidate from a different snapshot is never accepted, even if it is newer.
        if (candidate.snapshotId() != past.snapshotId()) return false;
        // The candidate must be strictly newer. One with the same computedAt is rejected.
        if (candidate.computedAt() <= past.computedAt()) return false;
        past = candidate;
        return true;
    }

    // ---- Reisende ---------------------------------------------------------

    /** Kopie der Spieler in der Dimension. */
    public List<class_3222> players() {
        return List.copyOf(world.method_18456());
    }

    /** Wie viele befinden sich grade drin? */
    public int travellerCount() {
        return world.method_18456().size();
    }

    /** Niemand mehr drin? */
    public boolean isAbandoned() {
        return world.method_18456().isEmpty();
    }

    /**
     * Bliebe die Dimension leer, wenn {@code leaving} ginge?
     */
    public boolean isAbandonedExcept(class_3222 leaving) {
        for (class_3222 player : world.method_18456()) {
            // This compares by reference. A player who is not in the world at all leaves the
            // result untouched.
            if (player != leaving) return false;
        }
        return true;
    }

    // ---- Chunk-Stempelwarteschlangen --------------------------------------

    /**
     * Meldet einen Chunk zur Erneuerung an. {@code false}, wenn er schon
     * angemeldet ist.
     */
    public boolean enqueue(class_1923 pos) {
        // The set tracks the long key, not the chunk object. This key is the duplicate check for
        // as long as the chunk stays registered.
        if (!stampedChunks.add(pos.method_8324())) return false;
        pendingBlocks.addLast(pos);
        return true;
    }

    /**
     * Nimmt den naechsten Chunk fuer die Bloecke heraus, oder {@code null}.
     * Die Anmeldung bleibt bestehen, bis {@link #release} sie freigibt.
     */
    @Nullable
    public class_1923 pollPendingBlocks() {
        return pendingBlocks.pollFirst();
    }

    /**
     * Steckt Chunks in ihrer Reihenfolge wieder an den Kopf der Warteschlange,
     * ohne ihre Anmeldung zu aendern.
     */
    public void requeue(List<class_1923> positions) {
        // Inserting backwards at the head keeps the list's order. For example, [a, b] puts a
        // first, then b, then whatever was queued before.
        for (int i = positions.size() - 1; i >= 0; i--) {
            pendingBlocks.addFirst(positions.get(i));
        }
    }

    /**
     * Gibt die Anmeldung eines Chunks wieder frei.
     */
    public void release(class_1923 pos) {
        // Removing the key lets enqueue accept the same chunk again.
        stampedChunks.remove(pos.method_8324());
    }

    public boolean hasPendingBlocks() {
        return !pendingBlocks.isEmpty();
    }

    /**
     * Die {@code max} naechsten Chunks, ohne sie herauszunehmen.
     */
    public List<class_1923> peekPendingBlocks(int max) {
        // The initial capacity is capped at the queue size, so a large max does not allocate
        // needlessly. A max of 0 gives an empty list.
        List<class_1923> ahead = new ArrayList<>(Math.min(max, pendingBlocks.size()));
        for (class_1923 pos : pendingBlocks) {
            if (ahead.size() >= max) break;
            ahead.add(pos);
        }
        return ahead;
    }

    public void enqueueEntities(class_1923 pos) {
        // Unlike enqueue, there is no duplicate check here. The same chunk can be queued more than
        // once.
        pendingEntities.addLast(pos);
    }

    @Nullable
    public class_1923 pollPendingEntities() {
        return pendingEntities.pollFirst();
    }

    /**
     * Setzt einen noch nicht fertigen Chunk wieder ans Ende der Warteschlange.
     */
    public void requeueEntities(class_1923 pos) {
        // Adding at the tail lets other chunks take their turn before this one comes up again.
        pendingEntities.addLast(pos);
    }

    public boolean hasPendingEntities() {
        return !pendingEntities.isEmpty();
    }

    /** Wie viele Chunks stehen fuer die Entities noch an? */
    public int pendingEntityCount() {
        return pendingEntities.size();
    }

    public int stampedChunkCount() {
        return stampedChunks.size();
    }

    // ---- Wiederaufnahme ---------------------------------------------------

    /**
     * Schluessel der Chunks, die fertig erneuert sind -- also angemeldet UND
     * in keiner Warteschlange mehr.
     */
    public long[] persistableStampedChunks() {
        // This works on a copy, so the live registrations stay unchanged.
        LongSet done = new LongOpenHashSet(stampedChunks);
        for (class_1923 pos : pendingBlocks) done.remove(pos.method_8324());
        for (class_1923 pos : pendingEntities) done.remove(pos.method_8324());
        return done.toLongArray();
    }

    /** Stellt gespeicherte Anmeldungen wieder her. */
    void restoreStampedChunks(long[] chunks) {
        // Only the set is filled here. The restored chunks are not put back into any queue, so
        // they count as done.
        for (long key : chunks) stampedChunks.add(key);
    }
}
