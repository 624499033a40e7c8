package dev.kian.chronoshift.travel;

import dev.kian.chronoshift.ChronoShift;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Reisen, die auf ihren Ankunftstick warten. Sie lassen sich abbrechen, und sie sind
 * befristet: eine Reise, die nach Ablauf der Frist noch wartet, wird abgebrochen und
 * gibt die Maschine frei.
 */
public final class PendingArrivals {

    /** Eine Minute bei 20 Ticks pro Sekunde. */
    private static final int TIMEOUT_TICKS = 1200;

    private record Entry(UUID owner, Runnable arrival, Runnable onTimeout, long dueTick, long deadlineTick,
                         boolean abortable) {
    }

    /**
     * Not synchronised; schedule, abort and tick are expected on the server thread.
     */
    private static final List<Entry> PENDING = new ArrayList<>();

    private PendingArrivals() {
    }

    public static void schedule(MinecraftServer server, UUID owner, Runnable arrival, Runnable onTimeout, long dueTick) {
        schedule(server, owner, arrival, onTimeout, dueTick, true);
    }

    /**
     * Wie {@link #schedule(MinecraftServer, UUID, Runnable, Runnable, long)}, aber die Reise
     * laesst sich nicht ueber {@link #abort(UUID)} abbrechen.
     */
    public static void scheduleUnstoppable(MinecraftServer server, UUID owner, Runnable arrival, Runnable onTimeout, long dueTick) {
        schedule(server, owner, arrival, onTimeout, dueTick, false);
    }

    private static void schedule(MinecraftServer server, UUID owner, Runnable arrival, Runnable onTimeout,
                                 long dueTick, boolean abortable) {
        // If dueTick lies beyond the deadline, the entry times out and onTimeout runs instead of
        // arrival.
        PENDING.add(new Entry(owner, arrival, onTimeout, dueTick, server.method_3780() + TIMEOUT_TICKS, abortable));
    }

    /**
     * Bricht alle abbrechbaren wartenden Reisen dieses Reisenden ab und fuehrt jeweils
     * ihr {@code onTimeout} aus.
     *
     * @return wie viele Reisen abgebrochen wurden
     */
    public static int abort(UUID owner) {
        int removed = 0;
        // Iterates a copy so callbacks may schedule or remove entries without breaking the loop;
        // remove guards against entries already gone.
        for (Entry entry : List.copyOf(PENDING)) {
            if (entry.abortable() && entry.owner().equals(owner) && PENDING.remove(entry)) {
                safely(entry.onTimeout());
                removed += 1;
            }
        }
        return removed;
    }

    /** Faelligkeit und Frist werden in Serverticks gemessen, nicht in Weltzeit. */
    public static void tick(MinecraftServer server) {
        if (PENDING.isEmpty()) {
            return;
        }
        long now = server.method_3780();

        // remove guards against entries that a callback earlier in this tick took out.
        for (Entry entry : List.copyOf(PENDING)) {
            // The deadline is checked first, so an entry both due and overdue on the same tick is
            // treated as timed out.
            if (now >= entry.deadlineTick()) {
                if (PENDING.remove(entry)) {
                    ChronoShift.LOGGER.warn("Eine Reise haengt seit einer Minute in der Warteschlange und wird abgebrochen. Die Maschine wird freigegeben.");
                    safely(entry.onTimeout());
                }
                continue;
            }
            if (now >= entry.dueTick() && PENDING.remove(entry)) {
                safely(entry.arrival());
            }
        }
    }

    public static void reset() {
        // Drops all entries without running any callback.
        PENDING.clear();
    }

    private static void safely(Runnable task) {
        try {
            task.run();
        } catch (Exception e) {
            ChronoShift.LOGGER.error("Fehler beim Abschluss einer wartenden Reise", e);
        }
    }
}
