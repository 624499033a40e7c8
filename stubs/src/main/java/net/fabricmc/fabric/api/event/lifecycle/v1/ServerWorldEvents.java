// Stand-in for Fabric API: net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/** Server world load and unload. */
public final class ServerWorldEvents {

    private ServerWorldEvents() {
    }

    public static final Event<Load> LOAD = EventFactory.createArrayBacked(Load.class, listeners -> (server, world) -> {
        for (Load listener : listeners) listener.onWorldLoad(server, world);
    });

    public static final Event<Unload> UNLOAD = EventFactory.createArrayBacked(Unload.class, listeners -> (server, world) -> {
        for (Unload listener : listeners) listener.onWorldUnload(server, world);
    });

    @FunctionalInterface
    public interface Load {
        void onWorldLoad(MinecraftServer server, class_3218 world);
    }

    @FunctionalInterface
    public interface Unload {
        void onWorldUnload(MinecraftServer server, class_3218 world);
    }
}
