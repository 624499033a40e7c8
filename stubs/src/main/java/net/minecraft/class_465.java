// Stand-in for Minecraft 1.21.1: client/gui/screen/ingame/HandledScreen (class_465).
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** A screen on a screen handler: a centred panel with a background, its widgets and a foreground drawn relative to the panel. */
public abstract class class_465<T extends class_1703> extends class_437 {

    /** handler */
    protected final T field_2797;
    /** backgroundWidth */
    protected int field_2792 = 176;
    /** backgroundHeight */
    protected int field_2779 = 166;
    /** x: left edge of the panel */
    protected int field_2776;
    /** y: top edge of the panel */
    protected int field_2800;
    /** playerInventoryTitleY */
    protected int field_25270;

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
        this.field_25270 = field_2779 - 94;
    }

    /** init: centres the panel. */
    @Override
    protected void method_25426() {
        field_2776 = (width - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    /** drawBackground */
    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    /** drawForeground: the title at the panel's top left. */
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        // Only the title is drawn, while the game also draws the player inventory title.
        context.method_51439(field_22793, field_22785, 8, 6, 0x404040, false);
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        method_2389(context, delta, mouseX, mouseY);
        super.render(context, mouseX, mouseY, delta);
        method_2388(context, mouseX - field_2776, mouseY - field_2800);
    }

    /** handledScreenTick */
    protected void method_37432() {
    }

    @Override
    public final void tick() {
        super.tick();
        method_37432();
    }

    /** The inventory key (E) closes the screen as Escape does. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (super.method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }
        // A fixed key, while the game checks the bound inventory key and also hotbar keys.
        if (keyCode == GLFW.GLFW_KEY_E) {
            method_25419();
            return true;
        }
        return false;
    }

    /** close: through the player, who tells the server. */
    @Override
    public void method_25419() {
        if (field_22787.field_1724 != null) {
            field_22787.field_1724.method_7346();
        } else {
            super.method_25419();
        }
    }

    /** The client-side handler closes with the screen. */
    @Override
    public void removed() {
        if (field_22787 != null && field_22787.field_1724 != null) {
            field_2797.onClosed(field_22787.field_1724);
        }
    }
}
