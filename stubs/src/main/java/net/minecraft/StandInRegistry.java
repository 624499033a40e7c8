// Stand-in for Minecraft 1.21.1: registry/SimpleRegistry and DefaultedRegistry in one plain class.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/** Entries in registration order; tags are read from the class path when first asked for. */
public final class StandInRegistry<T> implements class_7922<T> {

    private final class_5321<? extends class_2378<T>> key;
    private final class_2960 defaultId;
    private final Runnable bootstrap;
    private volatile boolean bootstrapped;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();
    private final Map<class_6862<T>, Optional<class_6885.class_6888<T>>> tags = new ConcurrentHashMap<>();

    /** defaultId may be null; bootstrap (may be null) runs once before the first lookup, e.g. to register vanilla entries. */
    public StandInRegistry(class_5321<? extends class_2378<T>> key, class_2960 defaultId, Runnable bootstrap) {
        this.key = key;
        this.defaultId = defaultId;
        this.bootstrap = bootstrap;
        this.bootstrapped = bootstrap == null;
    }

    public StandInRegistry(class_5321<? extends class_2378<T>> key) {
        this(key, null, null);
    }

    private void ready() {
        if (!bootstrapped) {
            bootstrapped = true;
            bootstrap.run();
        }
    }

    public synchronized class_6880.class_6883<T> add(class_2960 id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.method_29177());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.method_29177());
        }
        class_6880.class_6883<T> entry = new class_6880.class_6883<>(class_5321.method_29179(key, id), value, this);
        byId.put(id, entry);
        byValue.put(value, entry);
        // This registry is never frozen, so entries can be added at any time, unlike the game's
        // registries, which refuse additions once frozen. Cached tags are dropped so they are
        // rebuilt with the new entry.
        tags.clear();
        return entry;
    }

    @Override
    public class_5321<? extends class_2378<T>> getKey() {
        return key;
    }

    @Override
    public class_2960 getDefaultId() {
        return defaultId;
    }

    @Override
    public synchronized T method_10223(class_2960 id) {
        ready();
        class_6880.class_6883<T> entry = id == null ? null : byId.get(id);
        if (entry == null && defaultId != null) entry = byId.get(defaultId);
        return entry == null ? null : entry.comp_349();
    }

    @Override
    public synchronized class_2960 getId(T value) {
        ready();
        class_6880.class_6883<T> entry = byValue.get(value);
        return entry != null ? entry.registryKey().method_29177() : defaultId;
    }

    @Override
    public synchronized Optional<class_5321<T>> getKey(T value) {
        ready();
        return Optional.ofNullable(byValue.get(value)).map(class_6880.class_6883::registryKey);
    }

    @Override
    public synchronized boolean containsId(class_2960 id) {
        ready();
        return byId.containsKey(id);
    }

    @Override
    public synchronized Set<class_2960> getIds() {
        ready();
        return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public synchronized class_6880.class_6883<T> getEntry(T value) {
        ready();
        class_6880.class_6883<T> entry = byValue.get(value);
        if (entry == null) throw new IllegalStateException("Not registered in " + key.method_29177() + ": " + value);
        return entry;
    }

    @Override
    public synchronized Optional<class_6880.class_6883<T>> method_40264(class_5321<T> entryKey) {
        ready();
        return Optional.ofNullable(byId.get(entryKey.method_29177()));
    }

    @Override
    public Optional<class_6885.class_6888<T>> method_40266(class_6862<T> tag) {
        ready();
        return tags.computeIfAbsent(tag, this::loadTag);
    }

    private synchronized Optional<class_6885.class_6888<T>> loadTag(class_6862<T> tag) {
        Set<class_2960> ids = class_6862.resolveIds(key.method_29177().method_12832(), tag.id());
        if (ids == null) return Optional.empty();
        List<class_6880<T>> entries = new ArrayList<>();
        for (class_2960 id : ids) {
            class_6880.class_6883<T> entry = byId.get(id);
            // Tag ids with no registered entry are skipped here, while the game's tag loading
            // fails on a missing required entry.
            if (entry != null) entries.add(entry);
        }
        return Optional.of(new class_6885.class_6888<>(tag, entries));
    }

    @Override
    public synchronized Stream<class_6880.class_6883<T>> streamEntries() {
        ready();
        return new ArrayList<>(byId.values()).stream();
    }

    @Override
    public synchronized Iterator<T> iterator() {
        ready();
        List<T> values = new ArrayList<>();
        for (class_6880.class_6883<T> entry : byId.values()) values.add(entry.comp_349());
        return values.iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.method_29177() + "]";
    }
}
