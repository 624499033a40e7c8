// Stand-in for Minecraft 1.21.1: text/StringVisitable (class_5348).
package net.minecraft;

/** Text that can be rendered to a plain string. */
public interface class_5348 {

    /** The plain text, translations resolved. */
    String getString();
}
