// Stand-in for Minecraft 1.21.1: text/MutableText (class_5250).
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

/** A text whose style and siblings can be changed. */
public class class_5250 implements class_2561 {

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.EMPTY;

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** The translation key, or null for a literal text. */
    public String getTranslationKey() {
        return key;
    }

    @Override
    public class_2583 getStyle() {
        return style;
    }

    @Override
    public List<class_2561> getSiblings() {
        return siblings;
    }

    /** append(text) */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 append(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    /** formatted(formatting) */
    public class_5250 method_27692(class_124 formatting) {
        style = style.withFormatting(formatting);
        return this;
    }

    /** formatted(formattings...) */
    public class_5250 method_27695(class_124... formattings) {
        for (class_124 f : formattings) method_27692(f);
        return this;
    }

    /** styled(operator) */
    public class_5250 method_27694(UnaryOperator<class_2583> operator) {
        style = operator.apply(style);
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args);
        copy.style = style;
        for (class_2561 sibling : siblings) copy.siblings.add(sibling.method_27661());
        return copy;
    }

    /** The content of this text alone (translated), without siblings. */
    public String contentString() {
        return literal != null ? literal : StandInLanguage.format(key, args);
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(contentString());
        for (class_2561 sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 t && java.util.Objects.equals(literal, t.literal) && java.util.Objects.equals(key, t.key)
                && Arrays.equals(args, t.args) && siblings.equals(t.siblings) && style.equals(t.style);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(literal, key, Arrays.hashCode(args), siblings);
    }

    @Override
    public String toString() {
        // Gives the plain resolved text, the same as getString(), whereas Minecraft's
        // MutableText.toString() gives a debug form that lists the content, style and siblings.
        return getString();
    }
}
