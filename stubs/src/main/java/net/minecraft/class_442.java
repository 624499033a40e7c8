// Stand-in for Minecraft 1.21.1: client/gui/screen/TitleScreen (class_442).
package net.minecraft;

/** The title screen, shown while no world is loaded; worlds are loaded with --world or the integrated server loader. */
public class class_442 extends class_437 {

    public class_442() {
        super(class_2561.method_43470("Minecraft"));
    }

    /** Escape does not leave the title screen. */
    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
