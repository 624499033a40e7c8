/*
 * Carries one rift animation step from server to clients: a stage, the core position, two box
 * corners and a duration in ticks. CODEC bridges write and read, which must use the same field
 * order. method_56479 hands the network layer ID, registered under the machine_rift identifier.
 */
package dev.kian.chronoshift.network;

import dev.kian.chronoshift.ChronoShift;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server → Clients: steuert die Rift-Animation einer Maschine mit Kernposition,
 * Begrenzungsbox und Dauer in Ticks.
 */
public record MachineRiftPayload(Stage stage, class_2338 corePos, class_2338 boxMin, class_2338 boxMax,
        int durationTicks) implements class_8710 {

    /** Welche Rift-Phase der Client abspielen soll. */
    public enum Stage {
        DEPART,
        RETURN
    }

    public static final class_8710.class_9154<MachineRiftPayload> ID = new class_8710.class_9154<>(ChronoShift.id("machine_rift"));

    /**
     * Encoding goes to the instance write and decoding to the static read, so both can stay
     * private to the record.
     */
    public static final class_9139<class_9129, MachineRiftPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> payload.write(buf),
            buf -> read(buf));

    /**
     * The wire order is stage, then corePos, boxMin and boxMax, then durationTicks. Read mirrors
     * this exactly, so adding a field means changing both methods.
     */
    private void write(class_2540 buf) {
        buf.method_10817(stage);
        buf.method_10807(corePos);
        buf.method_10807(boxMin);
        buf.method_10807(boxMax);
        buf.method_10804(durationTicks);
    }

    /**
     * Constructor arguments are evaluated left to right, so the three position reads land in
     * corePos, boxMin and boxMax in that order.
     */
    private static MachineRiftPayload read(class_2540 buf) {
        return new MachineRiftPayload(
                buf.method_10818(Stage.class),
                buf.method_10811(), buf.method_10811(), buf.method_10811(),
                buf.method_10816());
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
