// Stand-in for Minecraft 1.21.1: client/gui/ParentElement (class_4069).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** An element holding child elements; keys and characters go to the focused child, clicks and scrolls to the one under the mouse. */
public interface class_4069 extends class_364 {

    /** children */
    List<? extends class_364> method_25396();

    class_364 getFocusedChild();

    void setFocusedChild(class_364 child);

    @Override
    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        class_364 focused = getFocusedChild();
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    default boolean charTyped(char chr, int modifiers) {
        class_364 focused = getFocusedChild();
        return focused != null && focused.charTyped(chr, modifiers);
    }

    @Override
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (class_364 child : new ArrayList<>(method_25396())) {
            // Unlike the game, a left click starts no drag, and focus skips a child no longer
            // listed.
            if (child.mouseClicked(mouseX, mouseY, button)) {
                // A click that rebuilt the screen leaves the focus the rebuild chose.
                if (method_25396().contains(child)) {
                    setFocusedChild(child);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_364 child : new ArrayList<>(method_25396())) {
            if (child.isMouseOver(mouseX, mouseY)) {
                return child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
            }
        }
        return false;
    }
}
