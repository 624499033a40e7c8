// Stand-in for Minecraft 1.21.1: server/network/ServerPlayNetworkHandler (class_3244).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A player's in-process connection. What the server sends is kept in the outbox (in order) and
 * handed to the client listener if one is attached; what the client sends comes in through the
 * receive methods.
 */
public class class_3244 implements class_5629, PacketSender {

    private static final Logger LOGGER = LoggerFactory.getLogger("ServerPlayNetworkHandler");

    /** A chat message, or the action bar when overlay. */
    public record Chat(class_2561 message, boolean overlay) {
    }

    /** A screen opened on the server; data holds the encoded opening data of extended screens. */
    public record OpenScreen(int syncId, class_3917<?> type, class_2561 title, class_9129 data) {
    }

    public record CloseScreen(int syncId) {
    }

    /** The credits after the End; the client then asks to respawn. */
    public record GameWon() {
    }

    public record Abilities(boolean flying, boolean allowFlying, boolean creativeMode, boolean invulnerable) {
    }

    private class_3222 player;
    private final List<Object> outbox = new ArrayList<>();
    private Consumer<Object> clientListener;

    public class_3244(class_3222 player) {
        this.player = player;
        player.networkHandler = this;
    }

    /** The connection passes to the new player object on respawn. */
    public void setPlayer(class_3222 player) {
        this.player = player;
        player.networkHandler = this;
    }

    @Override
    public class_3222 method_32311() {
        return player;
    }

    /** Sends a packet to the client: a payload (already through its codec), a Chat, an OpenScreen... */
    public synchronized void deliver(Object packet) {
        if (packet instanceof Chat chat) {
            LOGGER.info("[{} {}] {}", player.getNameString(), chat.overlay() ? "action bar" : "chat",
                    chat.message().getString());
        }
        outbox.add(packet);
        if (clientListener != null) {
            clientListener.accept(packet);
        }
    }

    /** Everything sent to this player so far. */
    public synchronized List<Object> outbox() {
        return List.copyOf(outbox);
    }

    public synchronized void setClientListener(Consumer<Object> listener) {
        this.clientListener = listener;
    }

    @Override
    public void sendPacket(class_8710 payload) {
        ServerPlayNetworking.send(player, payload);
    }

    /** A payload from the client: through its C2S codec, then to the registered receiver. */
    public void receivePayload(class_8710 payload) {
        ServerPlayNetworking.receiveStandIn(this, payload);
    }

    /** A screen button click from the client (clickButton), as the game handles it. */
    public void receiveButtonClick(int syncId, int buttonId) {
        class_1703 handler = player.field_7512;
        // Minecraft also ignores clicks from spectators and syncs the screen after an accepted
        // click; neither happens here.
        if (handler.field_7763 == syncId && handler.method_7597(player)) {
            handler.method_7604(player, buttonId);
        }
    }

    /** The client asks to respawn: after death, or after the credits on leaving the End. */
    public void receivePerformRespawn() {
        if (player.notInAnyWorld) {
            player.notInAnyWorld = false;
            player.field_13995.method_3760().respawnStandIn(player, true);
        } else if (player.method_6032() <= 0.0F) {
            player.field_13995.method_3760().respawnStandIn(player, false);
        }
    }

    /** The client closed its screen. */
    public void receiveCloseScreen(int syncId) {
        if (player.field_7512.field_7763 == syncId) {
            player.field_7512.onClosed(player);
            player.field_7512 = player.playerScreenHandler;
        }
    }
}
