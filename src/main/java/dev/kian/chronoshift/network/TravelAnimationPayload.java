/*
 * Sends one travel animation phase and its duration in ticks from server to clients. Write emits
 * the stage and then the duration, and read takes them back in the same order. CODEC binds the two
 * so the network layer can encode and decode instances identified by ID.
 */
package dev.kian.chronoshift.network;

import dev.kian.chronoshift.ChronoShift;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server → Clients: löst die Zeitreise-Animation aus. Trägt die Reise-Phase und
 * die Dauer in Ticks.
 */
public record TravelAnimationPayload(Stage stage, int durationTicks) implements class_8710 {

    /** Welche Reise-Phase der Client abspielen soll. */
    public enum Stage {
        DEPART,
        ARRIVE,
        RETURN,
        CANCEL
    }

    public static final class_8710.class_9154<TravelAnimationPayload> ID = new class_8710.class_9154<>(ChronoShift.id("travel_animation"));

    public static final class_9139<class_9129, TravelAnimationPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> payload.write(buf),
            buf -> read(buf));

    private void write(class_2540 buf) {
        buf.method_10817(stage);
        buf.method_10804(durationTicks);
    }

    /**
     * Stage is read first and duration second, mirroring write. Any change in order on one side
     * would misread every following field.
     */
    private static TravelAnimationPayload read(class_2540 buf) {
        return new TravelAnimationPayload(
                buf.method_10818(Stage.class),
                buf.method_10816());
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
