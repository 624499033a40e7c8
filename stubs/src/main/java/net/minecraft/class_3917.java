// Stand-in for Minecraft 1.21.1: screen/ScreenHandlerType (class_3917).
package net.minecraft;

/** A kind of screen; registered in Registries.SCREEN_HANDLER. */
public class class_3917<T extends class_1703> {

    /**
     * Holds no factory, unlike the game's type.
     */
    protected class_3917() {
    }
}
