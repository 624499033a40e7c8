// Stand-in for Minecraft 1.21.1: server/command/ServerCommandSource (class_2168).
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Who runs a command: its entity (null for the console), permission level, name and server.
 * Answers go to a player's chat, to the log for the console, and nowhere for other entities.
 */
public class class_2168 {

    private static final Logger LOGGER = LoggerFactory.getLogger("Server");
    private static final SimpleCommandExceptionType REQUIRES_PLAYER = new SimpleCommandExceptionType(
            class_2561.method_43471("permissions.requires.player"));

    @Nullable
    private final class_1297 entity;
    private final int permissionLevel;
    private final String name;
    private final MinecraftServer server;

    /** Position, world and display name are taken as the game does; no command here reads them. */
    public class_2168(@Nullable class_1297 entity, class_243 position, @Nullable class_3218 world,
                      int permissionLevel, String name, class_2561 displayName, MinecraftServer server) {
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.name = name;
        this.server = server;
    }

    /** The console: level 4, answers go to the log. */
    public static class_2168 console(MinecraftServer server) {
        return new class_2168(null, class_243.field_1353, null, 4, "Server",
                class_2561.method_43470("Server"), server);
    }

    /** hasPermissionLevel */
    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }

    /** getServer */
    public MinecraftServer method_9211() {
        return server;
    }

    /** getPlayerOrThrow */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) {
            return player;
        }
        throw REQUIRES_PLAYER.create();
    }

    /** sendFeedback; a feedback for the operators is logged too when a player caused it. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        class_2561 text = feedback.get();
        output(text);
        // Operators get no chat message here; Minecraft also sends them the feedback when its game
        // rules allow.
        if (broadcastToOps && entity != null) {
            LOGGER.info("[{}: {}]", name, text.getString());
        }
    }

    /** sendError */
    public void method_9213(class_2561 message) {
        output(message.method_27661().method_27692(class_124.field_1061));
    }

    private void output(class_2561 text) {
        if (entity == null) {
            LOGGER.info(text.getString());
        } else if (entity instanceof class_3222 player) {
            player.method_7353(text, false);
        }
    }
}
