package dev.kian.chronoshift.snapshot;

import dev.kian.chronoshift.journal.SnapshotKind;

import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * One selectable destination, as the client needs it to build a button.
 *
 * @param existing true for a timeline that already exists, false for a fresh journal snapshot
 */
public record SnapshotEntry(
        int id,
        int ageMinutes,
        long worldTime,
        SnapshotKind kind,
        String customName,
        String typeKey,
        boolean existing,
        int playersInside,
        String label,
        boolean kept) {
    public static final class_9139<class_9129, SnapshotEntry> PACKET_CODEC =
            class_9139.method_56438(SnapshotEntry::write, SnapshotEntry::read);

    /**
     * The field order must match read exactly; kind is sent as its ordinal, so reordering
     * SnapshotKind changes what old ordinals mean.
     */
    private void write(class_9129 buf) {
        buf.method_10804(id);
        buf.method_10804(ageMinutes);
        buf.method_10791(worldTime);
        buf.method_10804(kind.ordinal());
        buf.method_10814(customName);
        buf.method_10814(typeKey);
        buf.method_52964(existing);
        buf.method_10804(playersInside);
        buf.method_10814(label);
        buf.method_52964(kept);
    }

    /**
     * Arguments are evaluated left to right, which keeps this call in step with write.
     */
    private static SnapshotEntry read(class_9129 buf) {
        return new SnapshotEntry(buf.method_10816(), buf.method_10816(), buf.method_10792(),
                SnapshotKind.byOrdinal(buf.method_10816()), buf.method_19772(), buf.method_19772(),
                buf.readBoolean(), buf.method_10816(), buf.method_19772(), buf.readBoolean());
    }

    /** Day number shown in the button, starting at 1. */
    public long day() {
        // Example: worldTime 50000 gives 50000 / 24000 + 1 = day 3.
        return worldTime / 24000L + 1L;
    }

    /** Clock time as HH:MM, derived from the snapshot's time of day. */
    public String clock() {
        // ticks 0 is 6:00; the offset makes midnight read as 00:00
        long ticks = (worldTime + 6000L) % 24000L;
        // 1000 ticks make one in-game hour; for example worldTime 18000 becomes 0 ticks, so 00:00.
        long hours = ticks / 1000L;
        // Scales the 1000 ticks of an hour to 60 minutes; 500 ticks gives 30.
        long minutes = (ticks % 1000L) * 60L / 1000L;
        return String.format("%02d:%02d", hours, minutes);
    }
}
