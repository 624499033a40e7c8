// Stand-in for Minecraft 1.21.1: client/gui/widget/CheckboxWidget (class_4286).
package net.minecraft;

/** A box with a label that flips between checked and unchecked when pressed. */
public class class_4286 extends class_4264 {

    /** Side of the box in pixels. */
    private static final int BOX_SIZE = 17;

    private boolean checked;

    protected class_4286(int x, int y, int width, class_2561 message, boolean checked) {
        super(x, y, width, BOX_SIZE, message);
        this.checked = checked;
    }

    /** builder */
    public static class_8929 method_54787(class_2561 message, class_327 textRenderer) {
        return new class_8929(message, textRenderer);
    }

    /** isChecked */
    public boolean method_20372() {
        return checked;
    }

    @Override
    public void method_25306() {
        // Unlike the game's checkbox, no value-change callback runs.
        checked = !checked;
    }

    /** CheckboxWidget$Builder */
    public static class class_8929 {

        private final class_2561 message;
        private final class_327 textRenderer;
        private int x;
        private int y;
        private boolean checked;
        private class_7919 tooltip;

        class_8929(class_2561 message, class_327 textRenderer) {
            this.message = message;
            this.textRenderer = textRenderer;
        }

        /** pos */
        public class_8929 method_54789(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        /** checked */
        public class_8929 method_54794(boolean checked) {
            this.checked = checked;
            return this;
        }

        /** tooltip */
        public class_8929 method_54793(class_7919 tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        /** build: the box, a 4-pixel gap and the label make the width. */
        public class_4286 method_54788() {
            int width = BOX_SIZE + 4 + textRenderer.method_27525(message);
            class_4286 box = new class_4286(x, y, width, message, checked);
            box.setTooltip(tooltip);
            return box;
        }
    }
}
