// Stand-in for Minecraft 1.21.1: text/OrderedText (class_5481).
package net.minecraft;

/** A line of text prepared for drawing. */
public interface class_5481 {

    /** The plain text of the line. */
    String getString();

    static class_5481 of(class_5348 text) {
        String s = text.getString();
        return () -> s;
    }
}
