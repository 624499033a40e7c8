// Stand-in for Fabric API: net.fabricmc.fabric.api.event.Event.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** An event: listeners run in the order registered, through the invoker. */
public final class Event<T> {

    private final Class<T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> listeners = new ArrayList<>();
    private T invoker;

    Event(Class<T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        rebuild();
    }

    public synchronized void register(T listener) {
        // A null listener is accepted here, whereas Fabric API rejects it with a
        // NullPointerException.
        listeners.add(listener);
        rebuild();
    }

    public T invoker() {
        return invoker;
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        T[] array = listeners.toArray((T[]) Array.newInstance(type, 0));
        invoker = invokerFactory.apply(array);
    }
}
