// Stand-in for Brigadier: com.mojang.brigadier.arguments.ArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one argument value from the command line. */
public interface ArgumentType<T> {
    /**
     * Brigadier's ArgumentType also has default listSuggestions and getExamples; this stub
     * declares only parse.
     */
    T parse(StringReader reader) throws CommandSyntaxException;
}
