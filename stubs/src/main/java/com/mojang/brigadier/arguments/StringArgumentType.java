// Stand-in for Brigadier: com.mojang.brigadier.arguments.StringArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

/** A string argument; only the single-word form is used here. */
public final class StringArgumentType implements ArgumentType<String> {

    private StringArgumentType() {
    }

    /** One word of letters, digits and {@code _-.+}. */
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) {
        return reader.readUnquotedString();
    }
}
