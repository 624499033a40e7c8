// Stand-in for Minecraft 1.21.1: client/gui/screen/Screen (class_437).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

/**
 * A screen: built by init on a window of a scaled size, holds its widgets as children. Besides the
 * game's members it offers the player's hands: click a button by its label, type into a field,
 * press a key, scroll, and read what the screen shows.
 */
public abstract class class_437 implements class_4069 {

    /** title */
    protected final class_2561 field_22785;
    /** client */
    protected class_310 field_22787;
    public int width;
    /** height */
    public int field_22790;
    /** textRenderer */
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private class_364 focusedChild;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 getTitle() {
        return field_22785;
    }

    /** Opens the screen on the client at the scaled window size and builds its widgets. */
    public void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        // The game takes the client's text renderer, while this makes its own once.
        if (field_22793 == null) {
            field_22793 = new class_327();
        }
        this.width = width;
        this.field_22790 = height;
        method_41843();
    }

    /** init: adds the widgets. */
    protected void method_25426() {
    }

    /** clearAndInit */
    protected void method_41843() {
        children.clear();
        setFocusedChild(null);
        method_25426();
    }

    /** addDrawableChild */
    protected <T extends class_364> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /** remove */
    protected void method_37066(class_364 child) {
        children.remove(child);
        if (focusedChild == child) {
            setFocusedChild(null);
        }
    }

    /** setInitialFocus */
    protected void method_48265(class_364 element) {
        setFocusedChild(element);
    }

    @Override
    public List<? extends class_364> method_25396() {
        return children;
    }

    @Override
    public class_364 getFocusedChild() {
        return focusedChild;
    }

    @Override
    public void setFocusedChild(class_364 child) {
        if (focusedChild != null) {
            focusedChild.setFocused(false);
        }
        focusedChild = child;
        if (child != null) {
            child.setFocused(true);
        }
    }

    @Override
    public boolean method_25370() {
        return true;
    }

    @Override
    public void setFocused(boolean focused) {
    }

    /** Draws the widgets; the calls go to the device-less context. */
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        // No background is drawn first, unlike the game's screen.
        for (class_364 child : children) {
            if (child instanceof class_339 widget) {
                widget.render(context, mouseX, mouseY, delta);
            }
        }
    }

    /** One client tick while open. */
    public void tick() {
    }

    /** Called when another screen (or none) replaces this one. */
    public void removed() {
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    /** close */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            method_25419();
            return true;
        }
        // Tab and arrow keys move no focus here, unlike the game's screen.
        return class_4069.super.method_25404(keyCode, scanCode, modifiers);
    }

    // ---------------------------------------------------------------- the player's hands

    /** The first visible widget whose label is the text, else the first that starts with it, else the first containing it (any case). */
    public class_339 findWidget(String label) {
        class_339 prefix = null;
        class_339 contains = null;
        for (class_364 child : children) {
            if (!(child instanceof class_339 widget) || !widget.visible) {
                continue;
            }
            String text = widget.method_25369().getString();
            if (text.equals(label)) {
                return widget;
            }
            if (prefix == null && text.startsWith(label)) {
                prefix = widget;
            }
            if (contains == null && text.toLowerCase().contains(label.toLowerCase())) {
                contains = widget;
            }
        }
        return prefix != null ? prefix : contains;
    }

    /** Left-clicks the middle of the widget found by its label; false when there is none or it did not take the click. */
    public boolean clickButton(String label) {
        class_339 widget = findWidget(label);
        return widget != null && mouseClicked(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
    }

    /** Types the characters one by one into the focused widget. */
    public void typeText(String text) {
        for (char c : text.toCharArray()) {
            charTyped(c, 0);
        }
    }

    public boolean pressKey(int keyCode) {
        return method_25404(keyCode, 0, 0);
    }

    /** Turns the mouse wheel over the middle of the screen; positive is up. */
    public boolean scroll(double amount) {
        return method_25401(width / 2.0, field_22790 / 2.0, 0.0, amount);
    }

    /** One line per widget: kind, label, state and tooltip. */
    public List<String> describeWidgets() {
        List<String> lines = new ArrayList<>();
        for (class_364 child : children) {
            if (!(child instanceof class_339 widget) || !widget.visible) {
                continue;
            }
            StringBuilder line = new StringBuilder();
            if (widget instanceof class_342 field) {
                line.append("field [").append(widget.method_25369().getString()).append("] = \"").append(field.method_1882()).append('"');
            } else if (widget instanceof class_4286 box) {
                line.append(box.method_20372() ? "[x] " : "[ ] ").append(widget.method_25369().getString());
            } else {
                line.append("button [").append(widget.method_25369().getString()).append(']');
            }
            if (!widget.field_22763) {
                line.append(" (inactive)");
            }
            if (widget.method_25370()) {
                line.append(" (focused)");
            }
            if (widget.getTooltip() != null) {
                line.append(" - ").append(widget.getTooltip().getText().getString());
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
