// Stand-in for Minecraft 1.21.1: server/world/ServerWorld (class_3218).
package net.minecraft;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

/**
 * A server world: its chunk manager, the entities whose world it is, persistent states under
 * <world folder>/data, and its tick (time, chunk loading, block-entity tickers, entities, portals).
 */
public class class_3218 extends class_1937 {

    /** Ticks a player stands in a nether portal before it takes them (others: at once). */
    public static final int PLAYER_PORTAL_DELAY = 80;
    /** Ticks after a trip through a portal before the entity can take one again. */
    public static final int PORTAL_COOLDOWN = 300;

    private final MinecraftServer server;
    private final class_5268 worldProperties;
    private final boolean shouldTickTime;
    private final Path directory;
    private final class_3215 chunkManager;
    private final class_26 persistentStateManager;
    private final ForcedChunkState forcedChunks;
    private final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    private final Map<UUID, Integer> portalTicks = new HashMap<>();
    private final Map<UUID, Integer> portalCooldowns = new HashMap<>();
    private boolean closed;

    /**
     * The worker executor, progress listener, debug flag, seed, spawner list and random sequences
     * are accepted but not used in this stub, whereas the game builds its chunk loading, spawners
     * and per-world random sequences from them.
     */
    public class_3218(MinecraftServer server, Executor workerExecutor, class_32.class_5143 session, class_5268 properties,
            class_5321<class_1937> worldKey, class_5363 dimensionOptions, class_3950.Listener progressListener,
            boolean debugWorld, long seed, List<?> spawners, boolean shouldTickTime, Object randomSequences) {
        super(properties, worldKey, dimensionOptions.dimensionTypeEntry(), false);
        this.server = server;
        this.worldProperties = properties;
        this.shouldTickTime = shouldTickTime;
        this.directory = session.method_27424(worldKey);
        this.chunkManager = new class_3215(this, dimensionOptions.chunkGenerator(), directory);
        this.persistentStateManager = new class_26(directory.resolve("data"), server.method_30611());
        this.forcedChunks = persistentStateManager.method_17924(ForcedChunkState.TYPE, "chunks");
        for (long key : forcedChunks.chunks) {
            chunkManager.setForced(new class_1923(key), true);
        }
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    @Override
    public class_5455 method_30349() {
        return server.method_30611();
    }

    /** getChunkManager */
    public class_3215 method_14178() {
        return chunkManager;
    }

    @Override
    public class_2791 method_8402(int chunkX, int chunkZ, class_2806 status, boolean create) {
        return chunkManager.getChunk(chunkX, chunkZ, status, create);
    }

    /** isChunkLoaded(chunkPos.toLong()) */
    public boolean method_37116(long chunkKey) {
        return chunkManager.isLoaded(chunkKey);
    }

    /** setChunkForced(x, z, forced): the chunk stays loaded (from the next tick on); true when that changed anything. */
    public boolean method_17988(int chunkX, int chunkZ, boolean forced) {
        boolean changed = chunkManager.setForced(new class_1923(chunkX, chunkZ), forced);
        if (changed) {
            if (forced) {
                forcedChunks.chunks.add(class_1923.method_8331(chunkX, chunkZ));
            } else {
                forcedChunks.chunks.remove(class_1923.method_8331(chunkX, chunkZ));
            }
            forcedChunks.method_80();
        }
        return changed;
    }

    /** getPersistentStateManager */
    public class_26 method_17983() {
        return persistentStateManager;
    }

    /** setTimeOfDay */
    public void method_29199(long timeOfDay) {
        worldProperties.method_29035(timeOfDay);
    }

    // ---------------------------------------------------------------- entities

    private boolean present(class_1297 entity) {
        return entity.method_37908() == this && !entity.method_31481();
    }

    /** The entities whose world this is, players included. */
    private List<class_1297> liveEntities() {
        List<class_1297> list = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (present(entity)) list.add(entity);
        }
        for (class_1657 player : server.method_3760().method_14571()) {
            if (present(player) && entities.get(player.method_5667()) != player) list.add(player);
        }
        return list;
    }

    /** spawnEntity: adds the entity (and loads its chunk); false when one with its UUID is here already. */
    @Override
    public boolean method_8649(class_1297 entity) {
        class_1297 existing = entities.get(entity.method_5667());
        if (entity.method_31481() || (existing != null && existing != entity && present(existing))) {
            return false;
        }
        entity.setWorld(this);
        entities.put(entity.method_5667(), entity);
        method_8497(entity.method_31476().field_9181, entity.method_31476().field_9180);
        return true;
    }

    /** spawnNewEntityAndPassengers */
    public boolean method_30736(class_1297 entity) {
        List<class_1297> all = new ArrayList<>(List.of(entity));
        entity.method_5736().forEach(all::add);
        for (class_1297 e : all) {
            class_1297 existing = entities.get(e.method_5667());
            if (existing != null && existing != e && present(existing)) {
                return false;
            }
        }
        for (class_1297 e : all) {
            method_8649(e);
        }
        return true;
    }

    /** getEntity(uuid), or null */
    public class_1297 method_14190(UUID uuid) {
        // Finds the entity by scanning every live entity, where the game looks the UUID up in an
        // index; the result is the same, but the cost grows with the entity count.
        for (class_1297 entity : liveEntities()) {
            if (entity.method_5667().equals(uuid)) return entity;
        }
        return null;
    }

    /** iterateEntities */
    public Iterable<class_1297> method_27909() {
        return liveEntities();
    }

    @Override
    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : liveEntities()) {
            if (entity instanceof class_3222 player) players.add(player);
        }
        return players;
    }

    @Override
    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        return method_8390(class_1297.class, box, entity -> entity != except);
    }

    @Override
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (class_1297 entity : liveEntities()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && predicate.test(type.cast(entity))) {
                result.add(type.cast(entity));
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- chunks and saving

    /** Called by the chunk manager once a chunk is loaded: its saved entities come back. */
    void onChunkLoaded(class_2818 chunk, class_2487 nbt) {
        if (nbt == null) return;
        // In this stub an unloaded chunk keeps its entities in its own NBT under "entities",
        // whereas the game stores entities in separate entity storage files apart from the chunk
        // data.
        class_2499 list = nbt.method_10554("entities", 10);
        for (int i = 0; i < list.size(); i++) {
            class_1299.method_17842(list.method_10602(i), this, e -> method_8649(e) ? e : null);
        }
    }

    /** The non-player entities standing in the chunk, as NBT (riders are saved with their vehicle). */
    class_2499 saveEntities(class_1923 pos, boolean unload) {
        class_2499 list = new class_2499();
        for (class_1297 entity : liveEntities()) {
            if (entity instanceof class_1657 || !entity.method_31476().equals(pos)) continue;
            class_2487 nbt = new class_2487();
            if (entity.method_5662(nbt)) list.add(nbt);
        }
        if (unload) {
            for (class_1297 entity : liveEntities()) {
                if (!(entity instanceof class_1657) && entity.method_31476().equals(pos)) {
                    entity.setRemoved(class_1297.RemovalReason.UNLOADED_TO_CHUNK);
                    entities.remove(entity.method_5667());
                }
            }
        }
        return list;
    }

    /** save(progressListener, flush, savingDisabled): chunks and persistent states. */
    public void method_14176(class_3536 progressListener, boolean flush, boolean savingDisabled) {
        // The progress listener and flush flag are ignored here; the game reports progress to a
        // non-null listener and, on flush, waits for chunk and entity storage to finish writing.
        if (savingDisabled || closed) {
            return;
        }
        chunkManager.save();
        persistentStateManager.save();
    }

    /** Saves everything and unloads every chunk; the world is unusable afterwards. */
    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        chunkManager.close();
        persistentStateManager.save();
        closed = true;
    }

    /** close() for callers that don't handle IOException. */
    public void closeWorld() {
        try {
            close();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- tick

    /** One tick: time, chunk tickets and loading, block-entity tickers, entities and portals. */
    public void tickWorld() {
        // Unlike the game's world tick, this one runs no weather, raids, scheduled or random block
        // ticks, or mob spawning.
        if (shouldTickTime) {
            worldProperties.setTime(worldProperties.getTime() + 1);
            worldProperties.method_143().processEvents(server, worldProperties.getTime());
            if (method_8450().method_8355(class_1928.field_19396)) {
                worldProperties.method_29035(worldProperties.method_217() + 1);
            }
        }
        chunkManager.tick();
        for (class_2818 chunk : chunkManager.loadedChunks()) {
            for (class_2586 blockEntity : new ArrayList<>(chunk.method_12214().values())) {
                tickBlockEntity(blockEntity);
            }
        }
        for (class_1297 entity : liveEntities()) {
            if (present(entity)) {
                entity.tick();
                if (present(entity)) tickPortal(entity);
            }
        }
        entities.values().removeIf(entity -> !present(entity));
    }

    private <T extends class_2586> void tickBlockEntity(T blockEntity) {
        class_2680 state = blockEntity.method_11010();
        if (blockEntity.isRemoved() || !(state.method_26204() instanceof class_2343 provider)) {
            return;
        }
        @SuppressWarnings("unchecked")
        class_5558<T> ticker = provider.method_31645(this, state, (class_2591<T>) blockEntity.getType());
        if (ticker != null) {
            ticker.tick(this, blockEntity.method_11016(), state, blockEntity);
        }
    }

    /** An entity standing in a portal block long enough is taken to the portal's target. */
    private void tickPortal(class_1297 entity) {
        UUID uuid = entity.method_5667();
        class_2338 pos = entity.method_24515();
        class_2818 chunk = chunkManager.peekChunk(class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4));
        boolean inPortal = chunk != null && chunk.method_8320(pos).method_26204() instanceof class_9797;
        int cooldown = portalCooldowns.getOrDefault(uuid, 0);
        if (cooldown > 0) {
            portalTicks.remove(uuid);
            if (inPortal) {
                portalCooldowns.put(uuid, PORTAL_COOLDOWN);
            } else {
                portalCooldowns.put(uuid, cooldown - 1);
            }
            return;
        }
        portalCooldowns.remove(uuid);
        if (!inPortal) {
            portalTicks.remove(uuid);
            return;
        }
        int ticks = portalTicks.merge(uuid, 1, Integer::sum);
        boolean waits = entity instanceof class_1657 player && !player.method_31549().field_7477;
        if (ticks < (waits ? PLAYER_PORTAL_DELAY : 1)) {
            return;
        }
        portalTicks.remove(uuid);
        class_5454 target = ((class_9797) chunk.method_8320(pos).method_26204()).method_60770(this, entity, pos);
        if (target != null) {
            class_1297 moved = entity.method_5731(target);
            if (moved != null) {
                target.comp_2820().portalCooldowns.put(moved.method_5667(), PORTAL_COOLDOWN);
            }
        }
    }

    @Override
    public String toString() {
        // The game's ServerLevel string carries the level name from the world properties, not the
        // dimension id used here.
        return "ServerLevel[" + method_27983().method_29177() + "]";
    }

    /** The forced chunks of a world, kept in data/chunks.dat. */
    static final class ForcedChunkState extends class_18 {

        static final class_18.class_8645<ForcedChunkState> TYPE =
                new class_18.class_8645<>(ForcedChunkState::new, ForcedChunkState::fromNbt, class_4284.field_19212);

        final LongSet chunks = new LongOpenHashSet();

        static ForcedChunkState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
            ForcedChunkState state = new ForcedChunkState();
            for (long key : nbt.method_10565("Forced")) state.chunks.add(key);
            return state;
        }

        @Override
        public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
            nbt.method_10564("Forced", chunks.toLongArray());
            return nbt;
        }
    }
}
