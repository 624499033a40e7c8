/*
 * Serializes a client's teleport request for a machine: the core position, x and z, and an
 * optional y. The optional height goes over the wire as a boolean presence flag, followed by the
 * value only when it is present. Read rebuilds the OptionalInt from that flag, and CODEC ties
 * write and read together.
 */
package dev.kian.chronoshift.network;

import dev.kian.chronoshift.ChronoShift;

import java.util.OptionalInt;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Client → Server: Teleport-Anfrage an der Maschine bei {@code corePos}. X und Z
 * sind immer gesetzt; Y ist {@code OptionalInt.empty()}, wenn der Client keine
 * Höhe vorgibt.
 */
public record TeleportRequestPayload(class_2338 corePos, int x, int z, OptionalInt y) implements class_8710 {

    public static final class_8710.class_9154<TeleportRequestPayload> ID = new class_8710.class_9154<>(ChronoShift.id("teleport_request"));

    public static final class_9139<class_9129, TeleportRequestPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> payload.write(buf),
            buf -> read(buf));

    private void write(class_2540 buf) {
        buf.method_10807(corePos);
        buf.method_10804(x);
        buf.method_10804(z);
        // The presence flag comes first. A request with y 64 writes true and then 64, while an
        // empty y writes only false, so the reader must check the flag before reading a height.
        buf.method_52964(y.isPresent());
        if (y.isPresent()) {
            buf.method_53002(y.getAsInt());
        }
    }

    private static TeleportRequestPayload read(class_2540 buf) {
        class_2338 corePos = buf.method_10811();
        int x = buf.method_10816();
        int z = buf.method_10816();
        // The int is consumed only when the flag was true, which keeps the stream aligned with
        // what write produced.
        OptionalInt y = buf.readBoolean() ? OptionalInt.of(buf.readInt()) : OptionalInt.empty();
        return new TeleportRequestPayload(corePos, x, z, y);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
