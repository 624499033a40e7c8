// Stand-in for Minecraft 1.21.1: client/gui/widget/ButtonWidget (class_4185).
package net.minecraft;

/** A button that runs its press action. */
public class class_4185 extends class_4264 {

    private final class_4241 onPress;

    /**
     * Minecraft's constructor also takes a narration supplier; this stub's constructor takes none.
     */
    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder */
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override
    public void method_25306() {
        onPress.onPress(this);
    }

    /** ButtonWidget$PressAction */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** ButtonWidget$Builder: 150x20 at 0,0 unless told otherwise. */
    public static class class_7840 {

        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;
        private class_7919 tooltip;

        public class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** dimensions */
        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** tooltip */
        public class_7840 method_46436(class_7919 tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        /** build */
        public class_4185 method_46431() {
            class_4185 button = new class_4185(x, y, width, height, message, onPress);
            button.setTooltip(tooltip);
            return button;
        }
    }
}
