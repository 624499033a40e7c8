// Stand-in for Minecraft 1.21.1: registry/DynamicRegistryManager (class_5455).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** All registries of a server by key: the static ones plus those filled from data (e.g. dimension types). */
public interface class_5455 extends class_7225.class_7874 {

    /** get(registryKey) */
    <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key);

    @Override
    default <T> class_7225.class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registryKey) {
        return method_30530(registryKey);
    }

    /** Immutable: the server's registry manager. */
    interface class_6890 extends class_5455 {
    }

    /** A manager holding the static registries plus those added (or created empty) for data. */
    final class StandIn implements class_6890 {

        private final Map<class_5321<?>, class_2378<?>> registries = new LinkedHashMap<>();

        public StandIn() {
            add(class_7923.field_41175);
            add(class_7923.field_41178);
            add(class_7923.FLUID);
            add(class_7923.field_41181);
            add(class_7923.field_41187);
            add(class_7923.field_44687);
        }

        public synchronized void add(class_2378<?> registry) {
            registries.put(registry.getKey(), registry);
        }

        /** The registry of a key, created empty when missing (for registries filled from data). */
        @SuppressWarnings("unchecked")
        public synchronized <E> class_2378<E> getOrCreate(class_5321<? extends class_2378<E>> key) {
            return (class_2378<E>) registries.computeIfAbsent(key, k -> new StandInRegistry<>(key));
        }

        @Override
        @SuppressWarnings("unchecked")
        public synchronized <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
            class_2378<E> registry = (class_2378<E>) registries.get(key);
            if (registry == null) throw new IllegalStateException("Missing registry: " + key.method_29177());
            return registry;
        }
    }
}
