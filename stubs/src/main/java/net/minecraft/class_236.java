// Stand-in for Minecraft 1.21.1: world/timer/Timer (class_236).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Scheduled events of a world: callbacks run once the world time reaches their trigger time. */
public class class_236<T> {

    private final class_233<T> serializer;
    private final List<Event<T>> events = new ArrayList<>();

    public class_236(class_233<T> serializer) {
        this.serializer = serializer;
    }

    public void setEvent(String name, long triggerTime, Consumer<T> callback) {
        events.removeIf(e -> e.name.equals(name));
        events.add(new Event<>(name, triggerTime, callback));
    }

    /** Runs and drops the events due at the given time. */
    public void processEvents(T server, long time) {
        // Due events run in the order they were set. Minecraft's timer runs them by trigger time.
        for (Event<T> event : List.copyOf(events)) {
            if (event.triggerTime <= time) {
                events.remove(event);
                event.callback.accept(server);
            }
        }
    }

    private record Event<T>(String name, long triggerTime, Consumer<T> callback) {
    }
}
