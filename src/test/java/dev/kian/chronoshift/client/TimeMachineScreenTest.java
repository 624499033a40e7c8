/*
 * Drives the time machine screen through a client object that runs an integrated server in the
 * same process. Each test opens a screen handler on the server player with fixed opening data and
 * ticks the client so the screen appears. It then works the screen by button label, typed text and
 * key presses, and checks the server's reaction through chat packets in the player's outbox.
 */
package dev.kian.chronoshift.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.kian.chronoshift.client.screen.TimeMachineScreen;
import dev.kian.chronoshift.journal.SnapshotKind;
import dev.kian.chronoshift.registry.ModScreenHandlers;
import dev.kian.chronoshift.screen.TimeMachineOpenData;
import dev.kian.chronoshift.screen.TimeMachineScreenHandler;
import dev.kian.chronoshift.snapshot.SnapshotEntry;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class TimeMachineScreenTest {

    @BeforeAll
    static void initializeClient() {
        // The surefire agent is the server side, so the client entrypoint is run here, once.
        new ChronoShiftClient().onInitializeClient();
    }

    @Test
    void rowButtonReachesTheServerHandler(@TempDir Path runDir) {
        // Each test starts its own integrated server in a temporary directory and stops it in
        // finally, so a failed assertion still shuts the server down.
        class_310 client = new class_310(runDir, "Alpha", List.of());
        client.startIntegratedServer("world");
        try {
            class_3222 player = client.getNetworkHandler().serverPlayer();
            SnapshotEntry entry = new SnapshotEntry(4, 12, 30000L, SnapshotKind.INTERVAL, "", "", false, 0, "", false);
            // No machine stands at the core position, so the server handler refuses the trip.
            TimeMachineOpenData data = open(player, entry);
            // The server-side handler type is checked right after opening, before the client has
            // processed anything.
            assertEquals(ModScreenHandlers.TIME_MACHINE, player.field_7512.getType());
            // The client only builds its screen once a tick has processed the opening packet.
            client.tickStandIn();

            TimeMachineScreen screen = assertInstanceOf(TimeMachineScreen.class, client.field_1755);
            // The client's handler was built from the opening data, decoded with the type's codec.
            assertEquals(data, assertInstanceOf(TimeMachineScreenHandler.class, client.field_1724.field_7512).data());
            // The button is found by the translated snapshot_entry label built from this entry's
            // ageMinutes, day and clock. assertTrue requires clickButton to report a match.
            assertTrue(screen.clickButton(class_2561.method_43469("gui.chronoshift.snapshot_entry",
                    entry.ageMinutes(), entry.day(), entry.clock()).getString()));

            // The click went to the server's handler, which refused and closed the screen there.
            assertEquals(class_2561.method_43471("message.chronoshift.travel_no_machine").getString(), lastChat(player));
            // The player being back on playerScreenHandler shows that the server closed its side
            // of the screen.
            assertSame(player.playerScreenHandler, player.field_7512);
            client.tickStandIn();
            // Another tick lets the client apply the close, after which no screen is open.
            assertNull(client.field_1755);
        } finally {
            client.stopIntegratedServer();
        }
    }

    @Test
    void savingARenameGoesBackToTheRows(@TempDir Path runDir) {
        class_310 client = new class_310(runDir, "Alpha", List.of());
        client.startIntegratedServer("world");
        try {
            class_3222 player = client.getNetworkHandler().serverPlayer();
            SnapshotEntry timeline = new SnapshotEntry(4, 12, 30000L, SnapshotKind.INTERVAL, "", "", true, 0, "Alt", false);
            // No machine stands at the core position, so the server neither renames nor reopens the screen.
            open(player, timeline);
            client.tickStandIn();
            TimeMachineScreen screen = assertInstanceOf(TimeMachineScreen.class, client.field_1755);
            // The rename button opens a text field, "x" is typed into it, and Enter saves the
            // rename.
            assertTrue(screen.clickButton(class_2561.method_43471("gui.chronoshift.rename_button").getString()));
            screen.typeText("x");
            assertTrue(screen.pressKey(GLFW.GLFW_KEY_ENTER));

            // After saving, the screen must show the time tab button again and no widget described
            // as a field.
            List<String> widgets = screen.describeWidgets();
            assertTrue(widgets.contains("button [" + class_2561.method_43471("gui.chronoshift.tab_time").getString() + "]"), widgets.toString());
            assertTrue(widgets.stream().noneMatch(widget -> widget.startsWith("field")), widgets.toString());
        } finally {
            client.stopIntegratedServer();
        }
    }

    /** Opens the machine's screen for the one entry, with the core at the player's feet; returns the opening data. */
    private static TimeMachineOpenData open(class_3222 player, SnapshotEntry entry) {
        // The same data object is returned from getScreenOpeningData and passed to the handler in
        // createMenu. The equality check on the client handler's data depends on this.
        TimeMachineOpenData data = new TimeMachineOpenData(player.method_24515(), List.of(entry),
                new TimeMachineOpenData.TeleportInfo(false, 0, -59, 315),
                new TimeMachineOpenData.FuelStatus(2, 3, 1, 0), new TimeMachineOpenData.KeptStatus(0, 5));
        player.method_17355(new ExtendedScreenHandlerFactory<TimeMachineOpenData>() {
            @Override
            public TimeMachineOpenData getScreenOpeningData(class_3222 target) {
                return data;
            }

            @Override
            public class_2561 method_5476() {
                return class_2561.method_43471("gui.chronoshift.title");
            }

            @Override
            public class_1703 createMenu(int syncId, class_1661 inventory, class_1657 target) {
                return new TimeMachineScreenHandler(syncId, inventory, data);
            }
        });
        return data;
    }

    private static String lastChat(class_3222 player) {
        // The reduce keeps the last chat message's text, and gives an empty string when the outbox
        // holds no chat packet.
        return player.networkHandler.outbox().stream().filter(packet -> packet instanceof class_3244.Chat)
                .map(packet -> ((class_3244.Chat) packet).message().getString()).reduce("", (a, b) -> b);
    }
}
