// Stand-in for Fabric API: client/networking/v1/ClientPlayNetworking.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.class_8710;

/** Payloads between the client and the in-process server, always through their codecs. */
public final class ClientPlayNetworking {

    private static final Map<Object, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    /** Registers the receiver of a server-to-client payload; false if the id already has one. */
    public static synchronized <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    /** Sends a payload to the server through the client's connection. */
    public static void send(class_8710 payload) {
        class_634 connection = class_310.method_1551().getNetworkHandler();
        if (connection == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        connection.sendPayload(payload);
    }

    /** A payload from the server (already through its S2C codec), to its receiver on the client thread. */
    @SuppressWarnings("unchecked")
    public static void receiveStandIn(class_310 client, class_8710 payload) {
        PlayPayloadHandler<class_8710> receiver;
        synchronized (ClientPlayNetworking.class) {
            receiver = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        }
        if (receiver == null) {
            throw new IllegalStateException("No client receiver for payload " + payload.method_56479().id());
        }
        class_746 player = client.field_1724;
        receiver.receive(payload, new Context() {
            @Override
            public class_310 client() {
                return client;
            }

            @Override
            public class_746 player() {
                return player;
            }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();
    }
}
