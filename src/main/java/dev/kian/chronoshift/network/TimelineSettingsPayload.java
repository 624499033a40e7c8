/*
 * Encodes a request to relabel a snapshot and set its keep flag, addressed by machine core
 * position and snapshot id. Both sides bound the label by TimelineRegistry.MAX_LABEL_LENGTH. CODEC
 * links write and read, and method_56479 returns ID.
 */
package dev.kian.chronoshift.network;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.timeline.TimelineRegistry;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client → Server: Label und Bewahren-Markierung einer Sicherung ändern. */
public record TimelineSettingsPayload(class_2338 corePos, int snapshotId, String label, boolean kept)
        implements class_8710 {

    public static final class_8710.class_9154<TimelineSettingsPayload> ID = new class_8710.class_9154<>(ChronoShift.id("timeline_settings"));

    public static final class_9139<class_9129, TimelineSettingsPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> payload.write(buf),
            buf -> read(buf));

    private void write(class_2540 buf) {
        buf.method_10807(corePos);
        buf.method_10804(snapshotId);
        // The same MAX_LABEL_LENGTH bound is passed on write and on read, so changing the limit in
        // one place keeps both sides in step.
        buf.method_10788(label, TimelineRegistry.MAX_LABEL_LENGTH);
        buf.method_52964(kept);
    }

    private static TimelineSettingsPayload read(class_2540 buf) {
        // Arguments are evaluated left to right, which matches the write order: position, snapshot
        // id, label, keep flag.
        return new TimelineSettingsPayload(buf.method_10811(), buf.method_10816(),
                buf.method_10800(TimelineRegistry.MAX_LABEL_LENGTH), buf.readBoolean());
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
