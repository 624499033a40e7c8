// Stand-in for Minecraft 1.21.1: state/State (class_2688).
package net.minecraft;

import java.util.Collections;
import java.util.Map;

/** One combination of property values of an owner (e.g. a block). States are shared; with() looks up the table. */
public abstract class class_2688<O, S> {

    protected final O owner;
    private final Map<class_2769<?>, Comparable<?>> entries;
    private Map<class_2769<?>, Map<Comparable<?>, S>> withTable;

    protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> entries) {
        this.owner = owner;
        this.entries = Collections.unmodifiableMap(entries);
    }

    public Map<class_2769<?>, Comparable<?>> getEntries() {
        return entries;
    }

    /** get(property) */
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = entries.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getType().cast(value);
    }

    /** with(property, value): the shared state with that value */
    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
        Map<Comparable<?>, S> row = withTable == null ? null : withTable.get(property);
        if (row == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        S state = row.get(value);
        if (state == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner
                    + ", it is not an allowed value");
        }
        return state;
    }

    void setWithTable(Map<class_2769<?>, Map<Comparable<?>, S>> table) {
        this.withTable = table;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(owner));
        if (!entries.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<class_2769<?>, Comparable<?>> e : entries.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                sb.append(e.getKey().getName()).append('=').append(valueName(e.getKey(), e.getValue()));
            }
            sb.append(']');
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends Comparable<T>> String valueName(class_2769<T> property, Comparable<?> value) {
        return property.name((T) value);
    }
}
