/*
 * Starts a server in a temporary run directory, logs one player in and runs two chronoshift
 * commands as him, comparing the chat lines each command sent with the expected texts. The helper
 * run measures the player's outbox before the command and keeps only chat packets added after it,
 * so packets sent earlier never count toward a command's output.
 */
package dev.kian.chronoshift.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.kian.chronoshift.structure.BuildGuide;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChronoCommandsTest {

    @Test
    void guideIsPrintedAndLeaveAtHomeIsRefused(@TempDir Path runDir) {
        MinecraftServer server = Main.startServer(runDir);
        try {
            class_3222 player = server.method_3760().loginStandIn("Alpha");
            assertEquals(BuildGuide.lines().stream().map(class_2561::getString).toList(),
                    run(server, player, "/chronoshift anleitung"));
            // The second command is given without a leading slash, and exactly one chat line is
            // expected: the translated text of the refusal key.
            assertEquals(List.of(class_2561.method_43471("command.chronoshift.leave_not_travelling").getString()),
                    run(server, player, "chronoshift dim leave"));
        } finally {
            Main.stopServer(server);
        }
    }

    /** Runs the command as the player and returns the chat lines it sent him. */
    private static List<String> run(MinecraftServer server, class_3222 player, String command) {
        int before = player.networkHandler.outbox().size();
        server.method_3734().method_44252(player.method_5671(), command);
        List<Object> sent = player.networkHandler.outbox();
        // subList is only a view over the outbox, but toList copies the filtered messages, so the
        // returned list does not change with later sends.
        return sent.subList(before, sent.size()).stream()
                .filter(packet -> packet instanceof class_3244.Chat)
                .map(packet -> ((class_3244.Chat) packet).message().getString())
                .toList();
    }
}
