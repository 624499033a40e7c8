// Stand-in for Minecraft 1.21.1: state/property/EnumProperty (class_2754).
package net.minecraft;

import java.util.Arrays;
import java.util.List;

/** A property over (some) constants of an enum; values are stored by their asString names. */
public class class_2754<T extends Enum<T> & class_3542> extends class_2769<T> {

    private final List<T> values;

    protected class_2754(String name, Class<T> type, List<T> values) {
        super(name, type);
        this.values = List.copyOf(values);
    }

    /** of(name, enumClass) with all constants */
    public static <T extends Enum<T> & class_3542> class_2754<T> method_11850(String name, Class<T> type) {
        return new class_2754<>(name, type, Arrays.asList(type.getEnumConstants()));
    }

    @Override
    public List<T> getValues() {
        return values;
    }

    @Override
    public String name(T value) {
        return value.method_15434();
    }
}
