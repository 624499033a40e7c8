// Stand-in for Minecraft 1.21.1: screen/NamedScreenHandlerFactory (class_3908).
package net.minecraft;

/** Opens a screen with a title. */
public interface class_3908 {

    /** getDisplayName: the screen title */
    class_2561 method_5476();

    /** ScreenHandlerFactory.createMenu: the server-side handler, or null to open nothing. */
    class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player);
}
