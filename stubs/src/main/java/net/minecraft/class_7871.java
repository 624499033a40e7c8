// Stand-in for Minecraft 1.21.1: registry/RegistryEntryLookup (class_7871).
package net.minecraft;

import java.util.Optional;

/** Looks up registry entries by key or tag. */
public interface class_7871<T> {

    Optional<class_6880.class_6883<T>> getOptional(class_5321<T> key);

    Optional<class_6885.class_6888<T>> getOptional(class_6862<T> tag);
}
