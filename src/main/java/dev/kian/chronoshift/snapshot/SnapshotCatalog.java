/*
 * Builds the destination list by joining existing timelines, youngest first, with journal
 * snapshots no timeline has claimed yet, newest first and capped. Nothing is cached: availableFor
 * recomputes from TimelineRegistry, TimelineManager and the world's journal on every call. find
 * filters that same fresh list, so an id lookup reflects the state at the moment of the click.
 */
package dev.kian.chronoshift.snapshot;

import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.journal.ChangeJournal;
import dev.kian.chronoshift.journal.JournalIndex;
import dev.kian.chronoshift.journal.JournalManager;
import dev.kian.chronoshift.journal.SnapshotKind;
import dev.kian.chronoshift.timeline.Timeline;
import dev.kian.chronoshift.timeline.TimelineManager;
import dev.kian.chronoshift.timeline.TimelineRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The list of destinations the screen offers right now.
 *
 * <p>Built on demand from two sources: timelines that already exist and fresh journal snapshots
 * that no timeline uses yet.
 */
public final class SnapshotCatalog {
    private SnapshotCatalog() {
    }

    public static List<SnapshotEntry> availableFor(class_3218 world, class_3222 player) {
        MinecraftServer server = world.method_8503();
        // One tick reading serves as the reference for both halves, so ages in the combined list
        // are comparable.
        long now = world.method_8510();
        List<SnapshotEntry> existing = existingTimelines(server, now);
        List<SnapshotEntry> fresh = freshSnapshots(world, now);
        List<SnapshotEntry> all = new ArrayList<>(existing.size() + fresh.size());
        all.addAll(existing);
        all.addAll(fresh);
        // The result is unmodifiable and always lists existing timelines before fresh snapshots.
        return List.copyOf(all);
    }

    private static List<SnapshotEntry> existingTimelines(MinecraftServer server, long now) {
        List<SnapshotEntry> entries = new ArrayList<>();
        for (TimelineRegistry.Entry entry : TimelineRegistry.get(server).all()) {
            // Integer division truncates toward zero, and the clamp turns a registry tick lying
            // ahead of now into age 0 instead of a negative age.
            int ageMinutes = (int) Math.max(0L, (now - entry.worldTick()) / ChangeJournal.TICKS_PER_MINUTE);
            Timeline timeline = TimelineManager.forSnapshot(entry.snapshotId());
            int inside = timeline == null ? 0 : timeline.travellerCount();
            // Existing timelines are always reported as INTERVAL with empty name and type key,
            // existing set to true, and the live traveller count, which is 0 when no Timeline is
            // loaded.
            entries.add(new SnapshotEntry(entry.snapshotId(), ageMinutes, entry.timeOfDay(),
                    SnapshotKind.INTERVAL, "", "", true, inside, entry.label(), entry.kept()));
        }
        // List.sort is stable, so timelines of equal age keep the registry's order.
        entries.sort((a, b) -> Integer.compare(a.ageMinutes(), b.ageMinutes()));
        return entries;
    }

    private static List<SnapshotEntry> freshSnapshots(class_3218 world, long now) {
        ChangeJournal journal = JournalManager.journalFor(world);
        // Without a journal, only existing timelines are offered.
        if (journal == null) {
            return List.of();
        }
        ChronoConfig config = ChronoConfig.get();
        TimelineRegistry registry = TimelineRegistry.get(world.method_8503());
        List<SnapshotEntry> entries = new ArrayList<>();
        for (JournalIndex.SnapshotInfo info : journal.snapshots()) {
            if (registry.findBySnapshot(info.id) != null) {
                // already used by a timeline, shown by existingTimelines
                continue;
            }
            long ageTicks = now - info.worldTick;
            int ageMinutes = (int) (ageTicks / ChangeJournal.TICKS_PER_MINUTE);
            // Non-death snapshots under one full minute old are hidden, while death snapshots
            // appear at once.
            if (!info.kind.isDeath() && ageMinutes < 1) {
                continue;
            }
            // Snapshots older than the configured travel range are dropped before the count cap is
            // applied.
            if (ageMinutes > config.maxTravelDistanceMinutes) {
                continue;
            }
            entries.add(new SnapshotEntry(info.id, ageMinutes, info.timeOfDay, info.kind,
                    info.label, info.entityTypeKey, false, 0, "", false));
        }
        // newest first
        Collections.reverse(entries);
        // One combined cap covers both kinds, e.g. maxSnapshots 10 and maxDeathSnapshots 5 keep
        // the first 15 after reversal, whatever their kind mix.
        int limit = config.maxSnapshots + config.maxDeathSnapshots;
        if (entries.size() > limit) {
            entries = entries.subList(0, limit);
        }
        return entries;
    }

    /**
     * Looks up one entry by id, re-reading the live state. Used when a button is pressed, because
     * what the player saw when the screen opened may have changed since.
     */
    public static Optional<SnapshotEntry> find(class_3218 world, class_3222 player, int id) {
        // If an id appears twice, the first match wins, which is the existing timeline because
        // those come first.
        return availableFor(world, player).stream().filter(entry -> entry.id() == id).findFirst();
    }
}
