// Stand-in for Minecraft 1.21.1: server/PlayerManager (class_3324).
package net.minecraft;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The players online. Players log in by name (offline-mode UUIDs); their data is kept in the world
 * folder under playerdata/ and read back on the next login.
 */
public class class_3324 {

    private static final Logger LOGGER = LoggerFactory.getLogger("PlayerManager");

    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayerList */
    public List<class_3222> method_14571() {
        return players;
    }

    /** getPlayer(name), ignoring case */
    public class_3222 method_14566(String name) {
        for (class_3222 player : players) {
            if (player.getNameString().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** getPlayer(uuid) */
    public class_3222 method_14602(UUID uuid) {
        for (class_3222 player : players) {
            if (player.method_5667().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /**
     * A client joins as name: the player is read from its saved data (world, position and all), or
     * placed new at the overworld spawn; then JOIN fires.
     */
    public class_3222 loginStandIn(String name) {
        // A name already online throws an IllegalStateException here, whereas the game instead
        // disconnects the player already logged in under that profile.
        if (method_14566(name) != null) {
            throw new IllegalStateException(name + " is already logged in");
        }
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3218 overworld = server.method_30002();
        class_3222 player = new class_3222(server, overworld, uuid, name);
        class_2487 saved = readPlayerData(uuid);
        if (saved != null) {
            player.readNbt(saved);
            class_3218 world = server.method_3847(class_5321.method_29179(class_7924.field_41223,
                    class_2960.method_60654(saved.method_10558("Dimension"))));
            if (world == null) {
                LOGGER.warn("Unknown respawn dimension {}, defaulting to overworld", saved.method_10558("Dimension"));
            } else {
                player.setWorld(world);
            }
        } else {
            class_243 spawn = class_243.method_24955(overworld.method_43126());
            player.method_5808(spawn.field_1352, spawn.field_1351, spawn.field_1350, 0.0F, 0.0F);
        }
        class_3244 handler = new class_3244(player);
        players.add(player);
        player.method_51469().method_8649(player);
        LOGGER.info("{} joined the game", name);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, handler, server);
        return player;
    }

    /** The client leaves: DISCONNECT fires, the player is saved and leaves its world. */
    public void logoutStandIn(class_3222 player) {
        if (!players.contains(player)) {
            return;
        }
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.networkHandler, server);
        if (player.field_7512 != player.playerScreenHandler) {
            player.method_7346();
        }
        savePlayerData(player);
        players.remove(player);
        player.setRemoved(class_1297.RemovalReason.UNLOADED_TO_CHUNK);
        LOGGER.info("{} left the game", player.getNameString());
    }

    /**
     * respawnPlayer: a new player object at the respawn target takes over from the old one (all its
     * data if alive, e.g. leaving the End; else the inventory-less basics), then AFTER_RESPAWN fires.
     */
    public class_3222 respawnStandIn(class_3222 old, boolean alive) {
        class_5454 target = old.method_60590(!alive, class_5454.field_52245);
        class_3218 world = target.comp_2820();
        class_3222 fresh = new class_3222(server, world, old.method_5667(), old.getNameString());
        fresh.permissionLevel = old.permissionLevel;
        fresh.seenCredits = old.seenCredits;
        if (alive) {
            fresh.copyFrom(old);
            fresh.setWorld(world);
        } else {
            fresh.method_26284(old.method_26281(), old.method_26280(), old.method_30631(), old.method_26282(), false);
            fresh.method_7336(old.getGameMode());
        }
        old.copyAttachmentsTo(fresh, alive);
        class_243 pos = target.comp_2821();
        fresh.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, target.yaw(), target.pitch());
        fresh.method_6033(alive ? old.method_6032() : fresh.method_6063());
        old.setRemoved(class_1297.RemovalReason.DISCARDED);
        old.networkHandler.setPlayer(fresh);
        players.set(players.indexOf(old), fresh);
        world.method_8649(fresh);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, fresh, alive);
        return fresh;
    }

    /** saveAllPlayerData */
    public void savePlayers() {
        for (class_3222 player : players) {
            savePlayerData(player);
        }
    }

    private Path playerDataDir() {
        return server.method_27050(class_5218.field_24188).resolve("playerdata");
    }

    private void savePlayerData(class_3222 player) {
        try {
            Path dir = playerDataDir();
            Files.createDirectories(dir);
            // Only a temporary file replaces the old one here, whereas the game also keeps the
            // previous file as a .dat_old backup.
            Path file = dir.resolve(player.method_5667() + ".dat");
            Path temp = dir.resolve(player.method_5667() + ".dat_new");
            class_2507.method_30614(player.writeNbt(new class_2487()), temp);
            Files.move(temp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOGGER.warn("Failed to save player data for {}", player.getNameString(), e);
        }
    }

    private class_2487 readPlayerData(UUID uuid) {
        Path file = playerDataDir().resolve(uuid + ".dat");
        // A missing or unreadable .dat file gives null here, so the player starts new, whereas the
        // game first tries the .dat_old backup.
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            return class_2507.method_30613(file, class_2505.method_53899(104857600L));
        } catch (IOException e) {
            LOGGER.warn("Failed to load player data for {}", uuid, e);
            return null;
        }
    }
}
