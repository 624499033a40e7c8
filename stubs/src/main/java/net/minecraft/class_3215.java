// Stand-in for Minecraft 1.21.1: server/world/ServerChunkManager (class_3215).
package net.minecraft;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;

/**
 * The chunks of a server world. A chunk stays loaded while it is forced, has a ticket, is near a
 * player or the overworld spawn, or was asked for (with create) during the last tick; otherwise
 * the next tick saves and unloads it. Chunks (with their entities) are gzip NBT files under <world>/chunks/.
 */
public class class_3215 extends class_2802 {

    /** Chunks around a player that stay loaded. */
    public static final int PLAYER_RADIUS = 3;
    /** Chunks around the overworld spawn that stay loaded. */
    public static final int SPAWN_RADIUS = 2;

    private final class_3218 world;
    private final class_2794 generator;
    private final Path directory;
    private final Long2ObjectLinkedOpenHashMap<class_2818> loaded = new Long2ObjectLinkedOpenHashMap<>();
    private final Long2LongOpenHashMap lastUsed = new Long2LongOpenHashMap();
    private final List<Ticket> tickets = new ArrayList<>();
    private final LongSet forced = new LongOpenHashSet();
    private long ticks;

    public class_3215(class_3218 world, class_2794 generator, Path worldDirectory) {
        this.world = world;
        this.generator = generator;
        this.directory = worldDirectory.resolve("chunks");
    }

    /** getChunkGenerator */
    public class_2794 method_12129() {
        return generator;
    }

    @Override
    public class_2791 getChunk(int x, int z, class_2806 status, boolean create) {
        long key = class_1923.method_8331(x, z);
        class_2818 chunk = loaded.get(key);
        if (chunk == null && create) {
            chunk = load(new class_1923(x, z));
        }
        if (chunk != null && create) {
            lastUsed.put(key, ticks);
        }
        return chunk;
    }

    public boolean isLoaded(long chunkKey) {
        return loaded.containsKey(chunkKey);
    }

    /** The loaded chunk, or null; unlike getChunk this doesn't count as a use that keeps it loaded. */
    public class_2818 peekChunk(long chunkKey) {
        return loaded.get(chunkKey);
    }

    public List<class_2818> loadedChunks() {
        return new ArrayList<>(loaded.values());
    }

    /** addTicket(type, pos, radius, argument): loads the chunks in reach during the next tick. */
    public <T> void method_17297(class_3230<T> type, class_1923 pos, int radius, T argument) {
        tickets.add(new Ticket(type, pos, radius, argument, ticks));
    }

    /** Forces a chunk to stay loaded (it loads during the next tick); true when that changed anything. */
    public boolean setForced(class_1923 pos, boolean forced) {
        return forced ? this.forced.add(pos.method_8324()) : this.forced.remove(pos.method_8324());
    }

    /** One tick: expire tickets, load what is wanted, save and unload what isn't. */
    public void tick() {
        ticks++;
        tickets.removeIf(t -> t.type.getExpiryTicks() > 0 && ticks - t.created > t.type.getExpiryTicks());
        LongSet wanted = loadWanted();
        for (long key : new ArrayList<>(loaded.keySet())) {
            if (!wanted.contains(key) && lastUsed.get(key) < ticks - 1) {
                unload(key);
            }
        }
    }

    /** Loads the chunks forced, ticketed, near a player or the overworld spawn (the server start too). */
    public LongSet loadWanted() {
        LongSet wanted = new LongLinkedOpenHashSet();
        for (long key : forced) {
            wanted.add(key);
        }
        for (Ticket ticket : tickets) {
            addArea(wanted, ticket.pos, ticket.radius);
        }
        for (class_1657 player : world.method_18456()) {
            // A fixed radius; Minecraft keeps chunks around players by view distance.
            addArea(wanted, new class_1923(player.method_24515()), PLAYER_RADIUS);
        }
        if (world.method_27983() == class_1937.field_25179) {
            // Fixed at 2; Minecraft reads the spawnChunkRadius game rule, which defaults to 2.
            addArea(wanted, new class_1923(world.method_43126()), SPAWN_RADIUS);
        }
        for (long key : wanted) {
            if (!loaded.containsKey(key)) {
                load(new class_1923(key));
            }
        }
        return wanted;
    }

    private static void addArea(LongSet set, class_1923 center, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                set.add(class_1923.method_8331(center.field_9181 + dx, center.field_9180 + dz));
            }
        }
    }

    private Path file(class_1923 pos) {
        // One file per chunk; Minecraft keeps chunks in region/r.X.Z.mca files of 32x32 chunks.
        return directory.resolve("c." + pos.field_9181 + "." + pos.field_9180 + ".dat");
    }

    private class_2818 load(class_1923 pos) {
        class_2818 chunk;
        class_2487 nbt = null;
        Path file = file(pos);
        try {
            if (Files.exists(file)) {
                nbt = class_2507.method_30613(file, class_2505.ofUnlimitedBytes());
                chunk = class_2818.fromNbt(world, pos, nbt);
            } else {
                chunk = new class_2818(world, pos);
                generator.generate(chunk);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Couldn't read chunk " + file, e);
        }
        loaded.put(pos.method_8324(), chunk);
        lastUsed.put(pos.method_8324(), ticks);
        world.onChunkLoaded(chunk, nbt);
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(world, chunk);
        return chunk;
    }

    private void unload(long key) {
        class_2818 chunk = loaded.get(key);
        ServerChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(world, chunk);
        save(chunk, true);
        loaded.remove(key);
        lastUsed.remove(key);
    }

    /** Writes the chunk with the entities standing in it (taking them out of the world when unloading). */
    private void save(class_2818 chunk, boolean unload) {
        try {
            class_2487 nbt = chunk.toNbt();
            // Entities go into the chunk file; Minecraft keeps them apart in entities/ region
            // files.
            nbt.method_10566("entities", world.saveEntities(chunk.method_12004(), unload));
            Files.createDirectories(directory);
            class_2507.method_30614(nbt, file(chunk.method_12004()));
        } catch (IOException e) {
            throw new UncheckedIOException("Couldn't save chunk " + chunk.method_12004(), e);
        }
    }

    /** Saves every loaded chunk. */
    public void save() {
        for (class_2818 chunk : loaded.values()) {
            save(chunk, false);
        }
    }

    /** Saves and unloads every chunk. */
    public void close() {
        for (long key : new ArrayList<>(loaded.keySet())) {
            unload(key);
        }
    }

    private record Ticket(class_3230<?> type, class_1923 pos, int radius, Object argument, long created) {
    }
}
