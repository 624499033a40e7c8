// Stand-in for Minecraft 1.21.1: state/StateManager (class_2689).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** All states of an owner: one shared instance per combination of property values, built up front. */
public class class_2689<O, S extends class_2688<O, S>> {

    private final O owner;
    private final Map<String, class_2769<?>> properties;
    private final List<S> states;

    private class_2689(O owner, Map<String, class_2769<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        // The game sorts properties by name; here they keep the order they were added, which sets
        // the state order and the order in a state's text.
        this.properties = Collections.unmodifiableMap(properties);
        // Every combination, the first property's values varying slowest.
        List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (class_2769<?> property : properties.values()) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.getValues()) {
                    Map<class_2769<?>, Comparable<?>> map = new LinkedHashMap<>(combo);
                    map.put(property, value);
                    next.add(map);
                }
            }
            combos = next;
        }
        Map<Map<class_2769<?>, Comparable<?>>, S> byEntries = new HashMap<>();
        List<S> list = new ArrayList<>();
        for (Map<class_2769<?>, Comparable<?>> combo : combos) {
            S state = factory.create(owner, combo);
            byEntries.put(combo, state);
            list.add(state);
        }
        for (S state : list) {
            Map<class_2769<?>, Map<Comparable<?>, S>> table = new HashMap<>();
            for (class_2769<?> property : properties.values()) {
                Map<Comparable<?>, S> row = new HashMap<>();
                for (Comparable<?> value : property.getValues()) {
                    Map<class_2769<?>, Comparable<?>> key = new LinkedHashMap<>(state.getEntries());
                    key.put(property, value);
                    row.put(value, byEntries.get(key));
                }
                table.put(property, row);
            }
            state.setWithTable(table);
        }
        this.states = List.copyOf(list);
    }

    /** getDefaultState: the first state (every property at its first value) */
    public S method_11664() {
        return states.get(0);
    }

    /** The property of that name, or null. */
    public class_2769<?> getProperty(String name) {
        return properties.get(name);
    }

    /** Creates a state of an owner from its property values. */
    public interface Factory<O, S> {
        S create(O owner, Map<class_2769<?>, Comparable<?>> entries);
    }

    /** Builder */
    public static class class_2690<O, S extends class_2688<O, S>> {

        private final O owner;
        private final Map<String, class_2769<?>> properties = new LinkedHashMap<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        /** add(properties...) */
        public class_2690<O, S> method_11667(class_2769<?>... added) {
            for (class_2769<?> property : added) {
                // Unlike the game's builder, names and value names are not checked against the
                // allowed pattern, and a property with fewer than two values is not refused; only
                // duplicates throw.
                if (properties.containsKey(property.getName())) {
                    throw new IllegalArgumentException(owner + " has duplicate property: " + property.getName());
                }
                properties.put(property.getName(), property);
            }
            return this;
        }

        public class_2689<O, S> build(Factory<O, S> factory) {
            return new class_2689<>(owner, properties, factory);
        }
    }
}
