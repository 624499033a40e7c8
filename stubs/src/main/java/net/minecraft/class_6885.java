// Stand-in for Minecraft 1.21.1: registry/entry/RegistryEntryList (class_6885).
package net.minecraft;

import java.util.Iterator;
import java.util.List;

/** A list of registry entries, e.g. the members of a tag. */
public interface class_6885<T> extends Iterable<class_6880<T>> {

    /** size */
    int method_40247();

    boolean contains(class_6880<T> entry);

    /** Named: the entries of a tag. */
    final class class_6888<T> implements class_6885<T> {

        private final class_6862<T> tag;
        private final List<class_6880<T>> entries;

        public class_6888(class_6862<T> tag, List<class_6880<T>> entries) {
            this.tag = tag;
            // Fixed here; the game rebinds Named entries on tag load.
            this.entries = List.copyOf(entries);
        }

        @Override
        public int method_40247() {
            return entries.size();
        }

        @Override
        public boolean contains(class_6880<T> entry) {
            return entries.contains(entry);
        }

        @Override
        public Iterator<class_6880<T>> iterator() {
            return entries.iterator();
        }
    }
}
