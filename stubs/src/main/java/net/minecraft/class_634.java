// Stand-in for Minecraft 1.21.1: client/network/ClientPlayNetworkHandler (class_634), the client end
// of the in-process connection to the player's server-side class_3244.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.MinecraftServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What the server sends waits in the inbox until the client's next tick handles it; what the client
 * sends is handed to the server on its thread.
 */
public class class_634 {

    private static final Logger LOGGER = LoggerFactory.getLogger("ClientPlayNetworkHandler");

    private final class_310 client;
    private final class_3244 connection;
    private final Queue<Object> inbox = new ConcurrentLinkedQueue<>();

    /** Attaches to the player's connection; what was sent before (on join) comes first. */
    public class_634(class_310 client, class_3244 connection) {
        this.client = client;
        this.connection = connection;
        inbox.addAll(connection.outbox());
        connection.setClientListener(inbox::add);
    }

    /** The player on the server side of this connection (a new object after a respawn). */
    public class_3222 serverPlayer() {
        return connection.method_32311();
    }

    private MinecraftServer server() {
        return connection.method_32311().field_13995;
    }

    /** Handles every packet received since the last tick, in order. */
    public void tickStandIn() {
        Object packet;
        while ((packet = inbox.poll()) != null) {
            handle(packet);
        }
    }

    private void handle(Object packet) {
        if (packet instanceof class_8710 payload) {
            ClientPlayNetworking.receiveStandIn(client, payload);
        } else if (packet instanceof class_3244.OpenScreen open) {
            class_3929.open(client, open);
        } else if (packet instanceof class_3244.CloseScreen close) {
            if (client.field_1724 != null && client.field_1724.field_7512.field_7763 == close.syncId()) {
                client.field_1724.closeScreenFromServer();
            }
        } else if (packet instanceof class_3244.GameWon) {
            // The credits have nothing to show here; the client asks to respawn at once.
            LOGGER.info("Abspann uebersprungen, Wiedereintritt angefordert");
            server().execute(connection::receivePerformRespawn);
        }
        // Chat is logged on the server side; abilities are the server's business here.
    }

    public void sendPayload(class_8710 payload) {
        server().execute(() -> connection.receivePayload(payload));
    }

    public void sendButtonClick(int syncId, int buttonId) {
        server().execute(() -> connection.receiveButtonClick(syncId, buttonId));
    }

    public void sendCloseScreen(int syncId) {
        server().execute(() -> connection.receiveCloseScreen(syncId));
    }

    /** Asks to respawn after death. */
    public void sendRespawn() {
        server().execute(connection::receivePerformRespawn);
    }

    /** The connection closes: DISCONNECT fires, and the server's messages no longer reach this client. */
    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, client);
        connection.setClientListener(null);
        inbox.clear();
    }
}
