// Stand-in for Brigadier: com.mojang.brigadier.tree.LiteralCommandNode.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Map;
import java.util.function.Predicate;

/** A fixed word of a command. */
public class LiteralCommandNode<S> extends CommandNode<S> {

    private static final SimpleCommandExceptionType INCORRECT = new SimpleCommandExceptionType(
            new LiteralMessage("Unknown command"));

    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (!reader.readUntilSpace().equals(literal)) {
            reader.setCursor(start);
            throw INCORRECT.createWithContext(reader);
        }
    }

    @Override
    public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Brigadier compares a lowercased copy of the literal, but here the literal is compared as
        // written, so its capitals never match the lowercased input.
        if (literal.startsWith(builder.getRemainingLowerCase())) {
            builder.suggest(literal);
        }
    }
}
