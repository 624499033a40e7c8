// Stand-in for Fabric API: client/rendering/v1/WorldRenderEvents.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/** Events during the world render; only the one the mod uses. */
public final class WorldRenderEvents {

    /** After translucent terrain is drawn. */
    public static final Event<AfterTranslucent> AFTER_TRANSLUCENT = EventFactory.createArrayBacked(AfterTranslucent.class,
            listeners -> context -> {
                for (AfterTranslucent listener : listeners) {
                    listener.afterTranslucent(context);
                }
            });

    private WorldRenderEvents() {
    }

    @FunctionalInterface
    public interface AfterTranslucent {
        void afterTranslucent(WorldRenderContext context);
    }
}
