// Stand-in for Minecraft 1.21.1: state/property/Property (class_2769).
package net.minecraft;

import java.util.List;
import java.util.Optional;

/** A named block-state property with a fixed list of values. */
public abstract class class_2769<T extends Comparable<T>> {

    /**
     * Compared by identity here; the game's Property compares equal by its type and name.
     */
    private final String name;
    private final Class<T> type;

    protected class_2769(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Class<T> getType() {
        return type;
    }

    /** The possible values, in order. */
    public abstract List<T> getValues();

    /** The stored name of a value. */
    public abstract String name(T value);

    public Optional<T> parse(String text) {
        for (T value : getValues()) {
            if (name(value).equals(text)) return Optional.of(value);
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + getValues() + "}";
    }
}
