// Stand-in for Minecraft 1.21.1: client/gui/widget/ClickableWidget (class_339).
package net.minecraft;

/** A widget with a position, a size, a message and a tooltip; a left click inside it while active calls onClick. */
public abstract class class_339 implements class_364 {

    /** active: an inactive widget ignores clicks and keys. */
    public boolean field_22763 = true;
    public boolean visible = true;
    private final int x;
    private final int y;
    protected int width;
    protected int height;
    private final class_2561 message;
    private class_7919 tooltip;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** getMessage */
    public class_2561 method_25369() {
        return message;
    }

    public class_7919 getTooltip() {
        return tooltip;
    }

    public void setTooltip(class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!field_22763 || !visible || button != 0 || !isMouseOver(mouseX, mouseY)) {
            return false;
        }
        // No click sound plays here; Minecraft's ClickableWidget plays it before onClick.
        onClick(mouseX, mouseY);
        return true;
    }

    public void onClick(double mouseX, double mouseY) {
    }

    /** Draws the widget; there is no device, so only the calls are made. */
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        if (!visible) {
            return;
        }
        context.method_25294(x, y, x + width, y + height, field_22763 ? 0xFF808080 : 0xFF404040);
        context.method_51439(context.textRenderer(), message, x + 4, y + (height - 8) / 2, 0xFFFFFF, true);
    }
}
