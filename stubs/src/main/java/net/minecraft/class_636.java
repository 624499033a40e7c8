// Stand-in for Minecraft 1.21.1: client/network/ClientPlayerInteractionManager (class_636).
package net.minecraft;

/** The player's actions sent to the server. */
public class class_636 {

    private final class_634 networkHandler;

    public class_636(class_634 networkHandler) {
        this.networkHandler = networkHandler;
    }

    /** clickButton: a screen button click, handled by the server's screen handler (onButtonClick). */
    public void method_2900(int syncId, int buttonId) {
        networkHandler.sendButtonClick(syncId, buttonId);
    }
}
