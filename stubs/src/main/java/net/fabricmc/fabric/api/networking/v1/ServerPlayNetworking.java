// Stand-in for Fabric API: networking/v1/ServerPlayNetworking.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Payloads between the server and its players' in-process connections, always through their codecs. */
public final class ServerPlayNetworking {

    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    /** Registers the receiver of a client-to-server payload; false if the id already has one. */
    public static synchronized <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    /** Sends a payload to the player: encoded with its S2C codec, decoded again, delivered to the connection. */
    public static void send(class_3222 player, class_8710 payload) {
        if (player.networkHandler == null) {
            throw new IllegalStateException("Player " + player.getNameString() + " is not connected");
        }
        // Unlike Fabric API, which queues a packet on the player's connection, this stub encodes,
        // decodes and delivers the copy within this same call.
        player.networkHandler.deliver(roundTrip(PayloadTypeRegistry.playS2C(), payload, player));
    }

    /** A payload from the player's client: through its C2S codec, then to its receiver. */
    @SuppressWarnings("unchecked")
    public static void receiveStandIn(class_3244 handler, class_8710 payload) {
        class_3222 player = handler.method_32311();
        class_8710 decoded = roundTrip(PayloadTypeRegistry.playC2S(), payload, player);
        PlayPayloadHandler<class_8710> receiver;
        synchronized (ServerPlayNetworking.class) {
            receiver = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        }
        if (receiver == null) {
            throw new IllegalStateException("No receiver for payload " + payload.method_56479().id());
        }
        receiver.receive(decoded, new Context() {
            @Override
            public class_3222 player() {
                return player;
            }

            @Override
            public PacketSender responseSender() {
                return handler;
            }
        });
    }

    /** Encodes the payload with the codec registered for its id and decodes a fresh copy. */
    @SuppressWarnings("unchecked")
    public static class_8710 roundTrip(PayloadTypeRegistry<class_9129> registry, class_8710 payload, class_3222 player) {
        class_8710.class_9154<class_8710> id = (class_8710.class_9154<class_8710>) payload.method_56479();
        class_9139<? super class_9129, class_8710> codec = registry.codecStandIn(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + id.id() + " is not registered");
        }
        class_9129 buf = new class_9129(Unpooled.buffer(), player.field_13995.method_30611());
        codec.encode(buf, payload);
        class_8710 decoded = codec.decode(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + id.id() + " left " + buf.readableBytes() + " unread bytes");
        }
        return decoded;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();

        PacketSender responseSender();
    }
}
