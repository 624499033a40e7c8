// Stand-in for Minecraft 1.21.1: text/Style (class_2583).
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

/** Colour, formatting and click/hover events of a text. Immutable. */
public final class class_2583 {

    public static final class_2583 EMPTY = new class_2583(null, EnumSet.noneOf(class_124.class), null, null);

    private final class_124 color;
    private final Set<class_124> modifiers;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;

    private class_2583(class_124 color, Set<class_124> modifiers, class_2558 clickEvent, class_2568 hoverEvent) {
        this.color = color;
        this.modifiers = modifiers;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    /** withClickEvent */
    public class_2583 method_10958(class_2558 event) {
        return new class_2583(color, modifiers, event, hoverEvent);
    }

    /** withHoverEvent */
    public class_2583 method_10949(class_2568 event) {
        return new class_2583(color, modifiers, clickEvent, event);
    }

    /** withFormatting: a colour replaces the colour, reset clears, other formats add up. */
    public class_2583 withFormatting(class_124 formatting) {
        if (formatting == class_124.field_1070) return EMPTY;
        if (formatting.isColor()) return new class_2583(formatting, modifiers, clickEvent, hoverEvent);
        Set<class_124> set = EnumSet.noneOf(class_124.class);
        set.addAll(modifiers);
        set.add(formatting);
        return new class_2583(color, set, clickEvent, hoverEvent);
    }

    /**
     * No equals here, unlike the game's Style, so equal styles compare by identity; this text also
     * leaves out the hover event.
     */
    @Override
    public String toString() {
        return "Style{color=" + color + ", modifiers=" + modifiers + ", clickEvent=" + clickEvent + "}";
    }
}
