// Stand-in for Minecraft 1.21.1: client/gui/screen/ingame/HandledScreens (class_3929).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The client's screen factory per screen handler type. */
public final class class_3929 {

    private static final Logger LOGGER = LoggerFactory.getLogger("HandledScreens");
    private static final Map<class_3917<?>, class_3930<?, ?>> PROVIDERS = new HashMap<>();

    private class_3929() {
    }

    /** register */
    public static synchronized <M extends class_1703, U extends class_437> void method_17542(class_3917<? extends M> type,
            class_3930<M, U> provider) {
        if (PROVIDERS.putIfAbsent(type, provider) != null) {
            throw new IllegalStateException("Duplicate attempt to register a screen for " + type);
        }
    }

    /**
     * A screen the server opened: the client-side handler is built from the opening data (decoded with
     * the type's codec), becomes the player's current handler, and its screen is shown.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void open(class_310 client, class_3244.OpenScreen packet) {
        class_3930 provider;
        synchronized (class_3929.class) {
            provider = PROVIDERS.get(packet.type());
        }
        if (provider == null || client.field_1724 == null) {
            LOGGER.warn("Kein Screen fuer den Typ {} registriert", packet.type());
            return;
        }
        // A plain type opens nothing here, while the game builds its handler through the type's
        // factory.
        if (!(packet.type() instanceof ExtendedScreenHandlerType<?, ?> type) || packet.data() == null) {
            LOGGER.warn("Screen-Typ {} hat keine Daten zum Oeffnen", packet.type());
            return;
        }
        class_1661 inventory = client.field_1724.method_31548();
        class_1703 handler = createHandler(type, packet.syncId(), inventory, packet.data());
        class_437 screen = provider.create(handler, inventory, packet.title());
        client.field_1724.field_7512 = handler;
        client.method_1507(screen);
    }

    private static <T extends class_1703, D> T createHandler(ExtendedScreenHandlerType<T, D> type, int syncId,
            class_1661 inventory, class_9129 data) {
        return type.create(syncId, inventory, type.getPacketCodec().decode(data));
    }

    /** Provider: builds the screen for a handler. */
    @FunctionalInterface
    public interface class_3930<M extends class_1703, U extends class_437> {
        U create(M handler, class_1661 inventory, class_2561 title);
    }
}
