// Stand-in for Minecraft 1.21.1: screen/ScreenHandler (class_1703).
package net.minecraft;

/** The server side of an open screen, identified by its sync id. */
public abstract class class_1703 {

    private final class_3917<?> type;
    /** syncId */
    public final int field_7763;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    public class_3917<?> getType() {
        return type;
    }

    /** quickMove: shift-click of a slot */
    public abstract class_1799 method_7601(class_1657 player, int slot);

    /** canUse: whether the player may keep the screen open */
    public abstract boolean method_7597(class_1657 player);

    /** onButtonClick */
    public boolean method_7604(class_1657 player, int id) {
        return false;
    }

    /**
     * Empty here; Minecraft returns the cursor stack.
     */
    public void onClosed(class_1657 player) {
    }
}
