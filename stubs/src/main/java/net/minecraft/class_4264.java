// Stand-in for Minecraft 1.21.1: client/gui/widget/PressableWidget (class_4264).
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** A widget pressed by a click or, while focused, by Enter or Space. */
public abstract class class_4264 extends class_339 {

    protected class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** onPress */
    public abstract void method_25306();

    @Override
    public void onClick(double mouseX, double mouseY) {
        method_25306();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !visible || !method_25370()) {
            return false;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            method_25306();
            return true;
        }
        return false;
    }
}
