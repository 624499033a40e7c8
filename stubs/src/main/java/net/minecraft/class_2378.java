// Stand-in for Minecraft 1.21.1: registry/Registry (class_2378).
package net.minecraft;

import java.util.Optional;
import java.util.Set;

/** A registry: ids mapped to values, with references and tags. */
public interface class_2378<T> extends class_7225.class_7226<T>, Iterable<T> {

    /** register(registry, id, entry) */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        ((StandInRegistry<V>) registry).add(id, entry);
        return entry;
    }

    class_5321<? extends class_2378<T>> getKey();

    /** get(id): the value, or null (a defaulted registry gives its default). */
    T method_10223(class_2960 id);

    /** getId(value): the id, or null when not registered. */
    class_2960 getId(T value);

    Optional<class_5321<T>> getKey(T value);

    boolean containsId(class_2960 id);

    Set<class_2960> getIds();

    /** The reference of a registered value. */
    class_6880.class_6883<T> getEntry(T value);

    /** getEntry(key) */
    Optional<class_6880.class_6883<T>> method_40264(class_5321<T> key);

    /** getEntryList(tag): the tag's entries, empty when the tag isn't known. */
    Optional<class_6885.class_6888<T>> method_40266(class_6862<T> tag);

    @Override
    default class_5321<? extends class_2378<? extends T>> getRegistryKey() {
        return getKey();
    }

    @Override
    default Optional<class_6880.class_6883<T>> getOptional(class_5321<T> key) {
        return method_40264(key);
    }

    @Override
    default Optional<class_6885.class_6888<T>> getOptional(class_6862<T> tag) {
        return method_40266(tag);
    }
}
