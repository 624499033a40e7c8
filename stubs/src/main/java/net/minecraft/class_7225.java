// Stand-in for Minecraft 1.21.1: registry/RegistryWrapper (class_7225).
package net.minecraft;

import java.util.stream.Stream;

/** Read access to a registry's entries. */
public interface class_7225<T> extends class_7871<T> {

    Stream<class_6880.class_6883<T>> streamEntries();

    /** Impl: the wrapper of one registry. */
    interface class_7226<T> extends class_7225<T> {

        class_5321<? extends class_2378<? extends T>> getRegistryKey();
    }

    /** WrapperLookup: wrappers of all registries. */
    interface class_7874 {

        /** getWrapperOrThrow */
        <T> class_7225.class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registryKey);
    }
}
