// Stand-in for Minecraft 1.21.1: state/property/IntProperty (class_2758).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** An integer property from min to max inclusive. */
public final class class_2758 extends class_2769<Integer> {

    private final List<Integer> values;

    private class_2758(String name, int min, int max) {
        super(name, Integer.class);
        // The game makes the same checks but gives each failure its own message.
        if (min < 0 || max <= min) throw new IllegalArgumentException("Bad range for " + name + ": " + min + ".." + max);
        List<Integer> list = new ArrayList<>();
        for (int i = min; i <= max; i++) list.add(i);
        values = List.copyOf(list);
    }

    /** of(name, min, max) */
    public static class_2758 method_11867(String name, int min, int max) {
        return new class_2758(name, min, max);
    }

    @Override
    public List<Integer> getValues() {
        return values;
    }

    @Override
    public String name(Integer value) {
        return value.toString();
    }
}
