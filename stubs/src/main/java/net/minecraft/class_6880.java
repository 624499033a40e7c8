// Stand-in for Minecraft 1.21.1: registry/entry/RegistryEntry (class_6880).
package net.minecraft;

/** A registry entry: holds a value, and for references its key in the registry. */
public interface class_6880<T> {

    /** value */
    T comp_349();

    /** A plain entry that isn't in any registry. */
    static <T> class_6880<T> of(T value) {
        return () -> value;
    }

    /** Reference: an entry registered under a key. */
    final class class_6883<T> implements class_6880<T> {

        private final class_5321<T> key;
        private final T value;
        private final class_2378<T> owner;

        public class_6883(class_5321<T> key, T value, class_2378<T> owner) {
            this.key = key;
            this.value = value;
            this.owner = owner;
        }

        @Override
        public T comp_349() {
            return value;
        }

        public class_5321<T> registryKey() {
            return key;
        }

        /** Whether the tag (as loaded from data) holds this entry; false outside a registry. */
        public boolean isIn(class_6862<T> tag) {
            // Without an owner this gives false, while Minecraft's reference throws as long as its
            // tags are unbound.
            return owner != null && owner.method_40266(tag).map(list -> list.contains(this)).orElse(false);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
