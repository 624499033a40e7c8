// Stand-in for Minecraft 1.21.1: text/HoverEvent (class_2568).
package net.minecraft;

/** What hovering a text shows. */
public class class_2568 {

    private final class_5247<?> action;
    private final Object value;

    public <T> class_2568(class_5247<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public class_5247<?> getAction() {
        return action;
    }

    /**
     * Unlike the game's getValue(action), there is no action check; the value comes back untyped.
     */
    public Object getValue() {
        return value;
    }

    /** Action */
    public static final class class_5247<T> {

        /** SHOW_TEXT */
        public static final class_5247<class_2561> field_24342 = new class_5247<>("show_text");

        private final String name;

        private class_5247(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "<action " + name + ">";
        }
    }
}
