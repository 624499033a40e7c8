// Stand-in for Minecraft 1.21.1: registry/RegistryKey (class_5321).
package net.minecraft;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/** Key of a registry entry: the registry's id plus the entry's id. Instances are interned. */
public final class class_5321<T> {

    private static final Map<String, class_5321<?>> INTERNED = new ConcurrentHashMap<>();

    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    private static <T> class_5321<T> intern(class_2960 registry, class_2960 value) {
        // Keys stay in this map for good, while Minecraft's interner holds them only weakly.
        return (class_5321<T>) INTERNED.computeIfAbsent(registry + " / " + value, k -> new class_5321<>(registry, value));
    }

    /** of(registryKey, id) */
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return intern(registry.value, id);
    }

    /** Key of a registry itself (its parent is minecraft:root). */
    public static <T> class_5321<class_2378<T>> ofRegistry(class_2960 id) {
        return intern(class_2960.method_60655("minecraft", "root"), id);
    }

    /** A codec storing keys of one registry as their id string. */
    public static <T> com.mojang.serialization.Codec<class_5321<T>> createCodec(class_5321<? extends class_2378<T>> registry) {
        return com.mojang.serialization.Codec.STRING.xmap(s -> method_29179(registry, class_2960.method_60654(s)),
                key -> key.method_29177().toString());
    }

    /** getValue */
    public class_2960 method_29177() {
        return value;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + value + "]";
    }
}
