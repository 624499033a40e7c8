// Stand-in for Brigadier: com.mojang.brigadier.tree.RootCommandNode.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Map;

/** The top of the tree; it reads nothing itself. */
public class RootCommandNode<S> extends CommandNode<S> {

    public RootCommandNode() {
        super(null, source -> true);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) {
    }

    @Override
    public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
    }
}
