// Stand-in for Fabric API: net.fabricmc.fabric.api.event.EventFactory.
package net.fabricmc.fabric.api.event;

import java.util.function.Function;

public final class EventFactory {

    private EventFactory() {
    }

    /** An event whose invoker is built from the listeners registered so far. */
    public static <T> Event<T> createArrayBacked(Class<T> type, Function<T[], T> invokerFactory) {
        return new Event<>(type, invokerFactory);
    }
}
