// Stand-in for Minecraft 1.21.1: server/Main, the dedicated-server start. It loads the mods, opens
// the world folder with the overworld, the nether and the end, ticks 20 times a second and takes
// typed lines on standard input until the server stops.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.loader.impl.MixinAgent;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.LevelProperties;
import net.minecraft.class_1863;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2378;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_2874;
import net.minecraft.class_3218;
import net.minecraft.class_32;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_3950;
import net.minecraft.class_5268;
import net.minecraft.class_27;
import net.minecraft.class_5321;
import net.minecraft.class_5363;
import net.minecraft.class_5455;
import net.minecraft.class_7924;
import net.minecraft.class_2960;
import net.minecraft.class_2989;
import net.minecraft.class_9383;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Main {

    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);

    private Main() {
    }

    /** Options: --run DIR (default run), --players A,B (stand-in players logged in at the start). */
    public static void main(String[] args) throws IOException {
        Path runDir = Path.of("run");
        List<String> players = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--run" -> runDir = Path.of(args[i + 1]);
                case "--players" -> players.addAll(List.of(args[i + 1].split(",")));
                default -> throw new IllegalArgumentException("Unbekannte Option: " + args[i]);
            }
        }
        MinecraftServer server = startServer(runDir);
        for (String name : players) {
            server.method_3760().loginStandIn(name.trim());
        }
        Thread console = new Thread(() -> readConsole(server), "Server console handler");
        console.setDaemon(true);
        console.start();
        long next = System.nanoTime();
        // The loop ticks on the thread that called main. Minecraft's dedicated server runs its
        // ticks on a separate server thread.
        while (server.isRunning()) {
            server.tickStandIn();
            next = waitForNextTick(next);
        }
        stopServer(server);
    }

    /** Sleeps until the tick after the one due at {@code next}; a late tick starts the count anew. */
    public static long waitForNextTick(long next) {
        // A tick that falls behind restarts the schedule from now, so missed ticks are dropped.
        // Minecraft's own loop instead runs extra ticks to catch up after short delays and only
        // skips ahead when it falls far behind.
        long due = next + TICK_NANOS;
        long wait = due - System.nanoTime();
        if (wait <= 0) {
            return System.nanoTime();
        }
        LockSupport.parkNanos(wait);
        return due;
    }

    private static void readConsole(MinecraftServer server) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String typed = line.trim();
                if (!typed.isEmpty()) {
                    server.execute(() -> StandInConsole.handle(server, typed));
                }
            }
        } catch (IOException e) {
            LOGGER.error("Konsole konnte nicht gelesen werden", e);
        }
    }

    /**
     * Loads the mods (once per process), opens the world folder under runDir/world with the
     * overworld, the nether and the end, and fires SERVER_STARTING and SERVER_STARTED. The server
     * comes back without a tick thread: the caller ticks it with tickStandIn().
     */
    public static MinecraftServer startServer(Path runDir) {
        return startServer(runDir, runDir, "world");
    }

    /** The same with the world folder savesDir/levelName (the client's integrated server: run/saves/NAME). */
    public static MinecraftServer startServer(Path runDir, Path savesDir, String levelName) {
        try {
            Files.createDirectories(runDir);
            StandInLoader.INSTANCE.setRunDirectory(runDir);
            StandInLoader.INSTANCE.initializeMods(MixinAgent.side);

            class_32.class_5143 session = new class_32(savesDir).createSession(levelName);
            LevelProperties properties = LevelProperties.load(session.method_27424(class_1937.field_25179));
            MinecraftServer server = new MinecraftServer(session);
            server.saveProperties = properties;
            class_5455.StandIn registries = new class_5455.StandIn();
            class_2874.registerAll(registries.getOrCreate(class_7924.field_41241));
            server.registryManager = registries;
            server.field_17439 = radius -> new class_3950.Listener() {
            };
            server.recipeManager = new class_1863();
            server.advancementLoader = new class_2989();
            server.reloadableRegistries = new class_9383.class_9385();
            server.playerManager = new class_3324(server);
            server.commandManager = new class_2170();

            ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
            class_2680 bedrock = class_2246.field_9987.method_9564();
            // All three worlds get fixed flat layers: bedrock, two dirt and grass in the
            // overworld, bedrock and three stone in the nether and the end. Minecraft generates
            // real terrain for each dimension instead.
            class_2794 overworldGenerator = new class_2794(List.of(bedrock, class_2246.DIRT.method_9564(),
                    class_2246.DIRT.method_9564(), class_2246.GRASS_BLOCK.method_9564()));
            class_2794 stoneGenerator = new class_2794(List.of(bedrock, class_2246.field_10340.method_9564(),
                    class_2246.field_10340.method_9564(), class_2246.field_10340.method_9564()));
            openWorld(server, class_1937.field_25179, "overworld", overworldGenerator, properties);
            openWorld(server, class_1937.field_25180, "the_nether", stoneGenerator, new class_27(properties, properties));
            openWorld(server, class_1937.field_25181, "the_end", stoneGenerator, new class_27(properties, properties));
            ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void openWorld(MinecraftServer server, class_5321<class_1937> key, String type,
            class_2794 generator, class_5268 properties) {
        class_2378<class_2874> types = server.method_30611().method_30530(class_7924.field_41241);
        class_3218 world = new class_3218(server, server.field_17200, server.field_23784, properties, key,
                new class_5363(types.method_40264(class_5321.method_29179(class_7924.field_41241,
                        class_2960.method_60654(type))).orElseThrow(), generator),
                server.field_17439.create(11), false, server.method_27728().method_28057().method_28028(),
                List.of(), true, null);
        server.field_4589.put(key, world);
        ServerWorldEvents.LOAD.invoker().onWorldLoad(server, world);
        // The spawn area and the forced chunks are loaded before the server counts as started.
        world.method_14178().loadWanted();
    }

    /** Fires SERVER_STOPPING, lets the players leave, saves and closes every world, fires SERVER_STOPPED. */
    public static void stopServer(MinecraftServer server) {
        LOGGER.info("Server wird angehalten");
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        server.runTasks();
        for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
            server.method_3760().logoutStandIn(player);
        }
        for (class_3218 world : server.worldList()) {
            world.method_14176(null, true, false);
            world.closeWorld();
            ServerWorldEvents.UNLOAD.invoker().onWorldUnload(server, world);
        }
        try {
            ((LevelProperties) server.method_27728()).save(server.field_23784.method_27424(class_1937.field_25179));
        } catch (IOException e) {
            LOGGER.error("level.dat konnte nicht gespeichert werden", e);
        }
        server.worker.shutdown();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        LOGGER.info("Server angehalten");
    }

    static void fireEndTick(MinecraftServer server) {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }
}
