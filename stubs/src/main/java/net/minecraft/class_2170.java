// Stand-in for Minecraft 1.21.1: server/command/CommandManager (class_2170).
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The server's commands: builds the dispatcher, lets mods register, runs typed lines. */
public class class_2170 {

    private static final Logger LOGGER = LoggerFactory.getLogger("CommandManager");

    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** RegistrationEnvironment: the kind of server the commands are built for. */
    public enum class_5364 {
        DEDICATED
    }

    /** Builds the dispatcher; mods add their commands through CommandRegistrationCallback. */
    public class_2170() {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157(), class_5364.DEDICATED);
    }

    /** literal */
    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** executeWithPrefix: runs a typed line (with or without its leading slash); errors go to the source. */
    public void method_44252(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            // Only the message is sent; Minecraft adds the typed line up to where parsing failed.
            source.method_9213(e.getRawMessage() instanceof class_2561 text ? text : class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            LOGGER.error("Command '{}' failed", line, e);
            source.method_9213(class_2561.method_43469("command.failed", e.getMessage()));
        }
    }

    public CommandDispatcher<class_2168> getDispatcher() {
        return dispatcher;
    }
}
