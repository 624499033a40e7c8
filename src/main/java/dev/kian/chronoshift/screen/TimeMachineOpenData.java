/*
 * Bundles the core position, the destination list and the teleport, fuel and keep settings into
 * one record, which a single composite codec writes and reads. Each nested record carries its own
 * codec, and the outer codec chains those after the position and the entry list. Adding or
 * reordering a field therefore means changing the matching codec in the same order. FuelStatus and
 * KeptStatus treat a non-positive capacity or limit as switched off. The accessors at the end only
 * reach into the nested records.
 */
package dev.kian.chronoshift.screen;

import dev.kian.chronoshift.snapshot.SnapshotEntry;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Everything the time-machine screen shows, sent to the client when it opens.
 */
public record TimeMachineOpenData(
        class_2338 corePos,
        List<SnapshotEntry> entries,
        TimeMachineOpenData.TeleportInfo teleport,
        TimeMachineOpenData.FuelStatus fuel,
        TimeMachineOpenData.KeptStatus kept) {
    /** Teleport settings: whether it is enabled, its maximum distance and the allowed height range. */
    public record TeleportInfo(boolean enabled, int maxDistance, int minY, int maxY) {
        /**
         * Pairs each element codec with the getter it reads, and rebuilds through the constructor,
         * so reading and writing follow this field order; the heights use a different int codec
         * than maxDistance.
         */
        public static final class_9139<class_9129, TeleportInfo> PACKET_CODEC = class_9139.method_56905(
                class_9135.field_48547, TeleportInfo::enabled,
                class_9135.field_48550, TeleportInfo::maxDistance,
                class_9135.field_49675, TeleportInfo::minY,
                class_9135.field_49675, TeleportInfo::maxY,
                TeleportInfo::new
        );
    }

    /** Fuel state of the machine; a capacity of zero or less means fuel is not used. */
    public record FuelStatus(int level, int capacity, int perTrip, int cooldown) {
        public static final class_9139<class_9129, FuelStatus> PACKET_CODEC = class_9139.method_56905(
                class_9135.field_49675, FuelStatus::level,
                class_9135.field_48550, FuelStatus::capacity,
                class_9135.field_48550, FuelStatus::perTrip,
                class_9135.field_48550, FuelStatus::cooldown,
                FuelStatus::new
        );

        public boolean disabled() {
            return capacity <= 0;
        }

        /**
         * A disabled fuel system always passes; otherwise one trip must be affordable, e.g. level
         * 20 with perTrip 25 gives false, level 25 gives true.
         */
        public boolean sufficient() {
            return disabled() || level >= perTrip;
        }
    }

    /** How many timelines are kept and how many may be; a limit of zero or less disables keeping. */
    public record KeptStatus(int count, int limit) {
        public static final class_9139<class_9129, KeptStatus> PACKET_CODEC = class_9139.method_56435(
                class_9135.field_48550, KeptStatus::count,
                class_9135.field_48550, KeptStatus::limit,
                KeptStatus::new
        );

        public boolean disabled() {
            return limit <= 0;
        }

        /**
         * Re-keeping an already kept timeline is allowed even at the limit (count 3, limit 3
         * passes only with alreadyKept true), but a limit of zero or less refuses even that.
         */
        public boolean canKeep(boolean alreadyKept) {
            return !disabled() && (alreadyKept || count < limit);
        }
    }

    /**
     * The entries component reuses SnapshotEntry's codec, adapted to the whole list, and is
     * written between the position and the nested settings.
     */
    public static final class_9139<class_9129, TimeMachineOpenData> PACKET_CODEC = class_9139.method_56906(
            class_2338.field_48404, TimeMachineOpenData::corePos,
            SnapshotEntry.PACKET_CODEC.method_56433(class_9135.method_56363()), TimeMachineOpenData::entries,
            TeleportInfo.PACKET_CODEC, TimeMachineOpenData::teleport,
            FuelStatus.PACKET_CODEC, TimeMachineOpenData::fuel,
            KeptStatus.PACKET_CODEC, TimeMachineOpenData::kept,
            TimeMachineOpenData::new
    );

    public boolean teleportEnabled() {
        return teleport.enabled();
    }

    public int maxTeleportDistance() {
        return teleport.maxDistance();
    }

    /**
     * The cooldown is stored in FuelStatus, not in TeleportInfo.
     */
    public int cooldown() {
        return fuel.cooldown();
    }

    public int minTeleportY() {
        return teleport.minY();
    }

    public int maxTeleportY() {
        return teleport.maxY();
    }
}
