// Stand-in for Minecraft 1.21.1: state/property/BooleanProperty (class_2746).
package net.minecraft;

import java.util.List;

/** A true/false property. */
public final class class_2746 extends class_2769<Boolean> {

    private class_2746(String name) {
        super(name, Boolean.class);
    }

    public static class_2746 of(String name) {
        return new class_2746(name);
    }

    @Override
    public List<Boolean> getValues() {
        return List.of(true, false);
    }

    @Override
    public String name(Boolean value) {
        return value.toString();
    }
}
