// Stand-in for Minecraft 1.21.1: client/gui/Element (class_364).
package net.minecraft;

/** Something on a screen that takes keys, characters, clicks, scrolls and focus. */
public interface class_364 {

    /** keyPressed: true when the key was used. */
    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** mouseScrolled: true when the scroll was used. */
    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean charTyped(char chr, int modifiers) {
        return false;
    }

    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }

    /** isFocused */
    boolean method_25370();

    void setFocused(boolean focused);
}
