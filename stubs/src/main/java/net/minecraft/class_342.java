// Stand-in for Minecraft 1.21.1: client/gui/widget/TextFieldWidget (class_342).
package net.minecraft;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

/** A one-line text field with a cursor: typed characters are inserted while it is focused, editing keys move and delete. */
public class class_342 extends class_339 {

    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    /** setMaxLength: a longer text is cut. */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            changed();
        }
    }

    /** setChangedListener */
    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    /** setText: cut to the maximum length, cursor at the end. */
    public void method_1852(String text) {
        // No text predicate is checked here, unlike the game's setText, which leaves the text
        // unchanged when its predicate rejects the new value.
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = this.text.length();
        changed();
    }

    /** getText */
    public String method_1882() {
        return text;
    }

    private void changed() {
        cursor = Math.min(cursor, text.length());
        if (changedListener != null) {
            changedListener.accept(text);
        }
    }

    private boolean editable() {
        return visible && field_22763 && method_25370();
    }

    /** Inserts at the cursor as far as the maximum length allows. */
    public void write(String insert) {
        StringBuilder allowed = new StringBuilder();
        for (char c : insert.toCharArray()) {
            if (c >= ' ' && c != 127 && c != '\u00a7') {
                allowed.append(c);
            }
        }
        int room = maxLength - text.length();
        String add = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        text = text.substring(0, cursor) + add + text.substring(cursor);
        cursor += add.length();
        changed();
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        if (!editable() || chr < ' ' || chr == 127 || chr == '\u00a7') {
            return false;
        }
        write(String.valueOf(chr));
        return true;
    }

    /**
     * Only these six keys are handled here, whereas the game's text field also handles Shift
     * selection, Ctrl word moves and word deletes, and select-all, copy, cut and paste.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!editable()) {
            return false;
        }
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) {
                    text = text.substring(0, cursor - 1) + text.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < text.length()) {
                    text = text.substring(0, cursor) + text.substring(cursor + 1);
                    changed();
                }
            }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(text.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = text.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        if (!visible) {
            return;
        }
        context.method_25294(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_51439(textRenderer, class_2561.method_43470(text), getX() + 4, getY() + (height - 8) / 2, 0xE0E0E0, true);
    }
}
