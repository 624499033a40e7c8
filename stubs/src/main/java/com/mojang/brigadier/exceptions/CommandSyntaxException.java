// Stand-in for Brigadier: com.mojang.brigadier.exceptions.CommandSyntaxException.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A command that could not be parsed or run; the message is what the user sees. */
public class CommandSyntaxException extends Exception {

    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public Message getRawMessage() {
        return message;
    }

    @Override
    public String getMessage() {
        // Brigadier shows only the last ten characters, after "...".
        String text = message.getString();
        // With a position, the input up to the failing spot follows, as in "... at position 12: foo bar<--[HERE]".
        return input == null ? text
                : text + " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
