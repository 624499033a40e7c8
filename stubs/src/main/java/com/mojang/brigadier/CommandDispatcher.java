// Stand-in for Brigadier: com.mojang.brigadier.CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** Holds the command tree; parses a line word by word along it, then runs or completes it. */
public class CommandDispatcher<S> {

    /**
     * Brigadier's own text for this error is "Unknown command"; this stub uses one message for
     * unknown and incomplete lines alike.
     */
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(
            new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the whole line and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                reader.skip();
            }
            node = descend(node, reader, source, arguments);
        }
        if (node.getCommand() == null) {
            throw UNKNOWN_COMMAND.createWithContext(reader);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Completions for the last, partly typed word of the line. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        try {
            // Every word followed by a space is complete and must parse.
            while (reader.getRemaining().indexOf(' ') >= 0) {
                node = descend(node, reader, source, arguments);
                reader.skip();
            }
            CommandContext<S> context = new CommandContext<>(source, arguments);
            SuggestionsBuilder builder = new SuggestionsBuilder(input, reader.getCursor());
            for (CommandNode<S> child : node.getChildren()) {
                if (child.canUse(source)) {
                    child.listSuggestions(context, builder);
                }
            }
            return builder.buildFuture();
        } catch (CommandSyntaxException e) {
            return Suggestions.empty();
        }
    }

    /** The usable child of {@code node} that reads the next word up to a space or the end. */
    private CommandNode<S> descend(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        // The first usable child that parses is taken, in registration order; Brigadier instead
        // tries every relevant child, prefers an exactly matching literal and keeps the best
        // parse.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            try {
                child.parse(reader, arguments);
                if (!reader.canRead() || reader.peek() == ' ') {
                    return child;
                }
                error = EXPECTED_SEPARATOR.createWithContext(reader);
            } catch (CommandSyntaxException e) {
                error = e;
            }
            reader.setCursor(start);
            arguments.remove(child.getName());
        }
        throw error != null ? error : UNKNOWN_COMMAND.createWithContext(reader);
    }
}
