// Stand-in for Minecraft 1.21.1: text/Text (class_2561).
package net.minecraft;

import java.util.List;

/** A chat text: literal or translatable content, a style, and appended texts. */
public interface class_2561 extends class_5348, com.mojang.brigadier.Message {

    /** literal */
    static class_5250 method_43470(String text) {
        return new class_5250(text, null, new Object[0]);
    }

    /** translatable(key) */
    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    /** translatable(key, args) */
    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }

    /** empty */
    static class_5250 method_43473() {
        return new class_5250("", null, new Object[0]);
    }

    class_2583 getStyle();

    List<class_2561> getSiblings();

    /** copy: a mutable copy */
    class_5250 method_27661();
}
