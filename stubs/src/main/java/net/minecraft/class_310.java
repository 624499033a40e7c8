// Stand-in for Minecraft 1.21.1: client/MinecraftClient (class_310).
package net.minecraft;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.impl.MixinAgent;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The game client with no window: one player on the in-process (integrated) server, its screens,
 * 20 ticks a second (server tick, client tick, then a frame) and tasks from other threads.
 */
public class class_310 implements Executor {

    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static class_310 instance;

    /** world */
    public class_638 field_1687;
    /** player */
    public class_746 field_1724;
    /** currentScreen */
    public class_437 field_1755;
    /** interactionManager */
    public class_636 field_1761;
    /** gameRenderer */
    public final class_757 field_1773;
    /** runDirectory */
    public final File field_1697;

    private final String playerName;
    private final List<String> extraPlayers;
    private final StandInWindow window = new StandInWindow(854, 480, 2);
    private final class_1144 soundManager = new class_1144();
    private final class_9779.Dynamic tickCounter = new class_9779.Dynamic(System.currentTimeMillis());
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private volatile boolean running = true;
    private MinecraftServer server;
    private class_634 networkHandler;

    /** Loads the mods (main and client entrypoints) and shows the title screen. */
    public class_310(Path runDirectory, String playerName, List<String> extraPlayers) {
        instance = this;
        this.field_1697 = runDirectory.toFile();
        this.playerName = playerName;
        this.extraPlayers = List.copyOf(extraPlayers);
        this.field_1773 = new class_757(this, window);
        StandInLoader.INSTANCE.setRunDirectory(runDirectory);
        StandInLoader.INSTANCE.initializeMods(MixinAgent.side);
        method_1507(null);
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** getSoundManager */
    public class_1144 method_1483() {
        return soundManager;
    }

    /** getFramebuffer */
    public class_276 method_1522() {
        return window.getFramebuffer();
    }

    /** createIntegratedServerLoader */
    public class_7196 method_41735() {
        return new class_7196(this);
    }

    /** scheduleStop: the loop ends after the current tick. */
    public void method_1592() {
        running = false;
    }

    /** Runs the task on the client thread: at once when called there, else with the next tick. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** The connection to the server, or null on the title screen. */
    public class_634 getNetworkHandler() {
        return networkHandler;
    }

    /** The in-process server, or null on the title screen. */
    public MinecraftServer getServer() {
        return server;
    }

    public Path getSavesDirectory() {
        return field_1697.toPath().resolve("saves");
    }

    /**
     * setScreen: the old screen is told it was removed; with no world loaded, no screen means the
     * title screen. The new screen is built at the scaled window size.
     */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.removed();
        }
        // No death screen: Minecraft opens one when null is set while the player is dead; here
        // null only closes the screen.
        if (screen == null && field_1687 == null) {
            screen = new class_442();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, window.getScaledWidth(), window.getScaledHeight());
        }
    }

    /**
     * Starts the world saves/levelName (created if missing) on the in-process server, logs the
     * player (and the extra stand-in players) in and joins it through the player's connection.
     */
    public void startIntegratedServer(String levelName) {
        if (server != null) {
            stopIntegratedServer();
        }
        LOGGER.info("Starte Welt \"{}\"", levelName);
        server = Main.startServer(field_1697.toPath(), getSavesDirectory(), levelName);
        class_3222 serverPlayer = server.method_3760().loginStandIn(playerName);
        for (String name : extraPlayers) {
            server.method_3760().loginStandIn(name);
        }
        networkHandler = new class_634(this, serverPlayer.networkHandler);
        field_1687 = new class_638(serverPlayer.method_51469());
        field_1724 = new class_746(this, field_1687, networkHandler);
        field_1761 = new class_636(networkHandler);
        method_1507(null);
    }

    /** Leaves the world: the connection closes, the server stops and saves, the title screen shows. */
    public void stopIntegratedServer() {
        if (server == null) {
            return;
        }
        networkHandler.disconnect();
        Main.stopServer(server);
        server = null;
        networkHandler = null;
        field_1687 = null;
        field_1724 = null;
        field_1761 = null;
        method_1507(null);
    }

    /** One client tick: tasks, the packets from the server, the player, the open screen, then END_CLIENT_TICK. */
    public void tickStandIn() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        if (networkHandler != null) {
            networkHandler.tickStandIn();
            class_3218 world = networkHandler.serverPlayer().method_51469();
            if (field_1687.serverWorld() != world) {
                // The player changed dimension: the client now looks at the other world.
                field_1687 = new class_638(world);
                field_1724.setWorld(field_1687);
            }
            field_1724.tickStandIn();
        }
        if (field_1755 != null) {
            field_1755.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** One frame through the game renderer (camera, FOV, world render events, HUD, screen). */
    public void renderStandIn() {
        tickCounter.beginRenderTick(System.currentTimeMillis());
        field_1773.method_3192(tickCounter, true);
    }

    /** The loop, 20 times a second: server tick, client tick, frame; until a stop is asked or the server stops. */
    public void run() {
        long next = System.nanoTime();
        while (running) {
            if (server != null) {
                if (!server.isRunning()) {
                    break;
                }
                // The server ticks on this thread, before the client; Minecraft runs the
                // integrated server on its own thread.
                server.tickStandIn();
            }
            tickStandIn();
            // One frame per tick; Minecraft renders frames independently of the 20 ticks a second.
            renderStandIn();
            next = Main.waitForNextTick(next);
        }
        stopIntegratedServer();
        LOGGER.info("Client beendet");
    }
}
