// Stand-in for Minecraft 1.21.1: server/network/ServerPlayerEntity (class_3222).
package net.minecraft;

import java.util.OptionalInt;
import java.util.UUID;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.server.MinecraftServer;

import io.netty.buffer.Unpooled;

/**
 * A player on the server. What the game would send to its client goes to its network handler
 * (chat, screens, payloads), where an in-process client can pick it up.
 */
public class class_3222 extends class_1657 {

    /** server */
    public final MinecraftServer field_13995;
    /** networkHandler; set by the player manager on login */
    public class_3244 networkHandler;
    /** 4 for operators, 0 for everyone else. */
    public int permissionLevel;
    private class_1934 gameMode = class_1934.SURVIVAL;
    private class_5321<class_1937> spawnPointDimension = class_1937.field_25179;
    private class_2338 spawnPointPosition;
    private float spawnAngle;
    private boolean spawnForced;
    private int screenHandlerSyncId;
    /** seenCredits: the first exit from the End shows the credits and respawns the player. */
    public boolean seenCredits;
    /** notInAnyWorld: waiting for the client's respawn request after the credits. */
    public boolean notInAnyWorld;

    public class_3222(MinecraftServer server, class_3218 world, UUID uuid, String name) {
        super(world, uuid, name);
        this.field_13995 = server;
    }

    /** getServerWorld */
    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    @Override
    protected int getPermissionLevel() {
        return permissionLevel;
    }

    @Override
    public void tick() {
        super.tick();
        // Slot contents are not sent to the client each tick here, as Minecraft's
        // sendContentUpdates would do.
        if (field_7512 != playerScreenHandler && !field_7512.method_7597(this)) {
            method_7346();
        }
    }

    // ---------------------------------------------------------------- moving

    /** teleport(world, x, y, z, yaw, pitch): through teleportTo, in or across worlds. */
    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        method_5731(new class_5454(world, new class_243(x, y, z), class_243.field_1353, yaw, pitch, class_5454.field_52245));
    }

    /** A player moves between worlds as itself: it leaves the old world's lists and joins the new one's. */
    @Override
    protected class_1297 changeWorld(class_3218 to, class_5454 target) {
        removeAllPassengers();
        stopRiding();
        class_243 pos = target.comp_2821();
        setWorld(to);
        method_5808(pos.field_1352, pos.field_1351, pos.field_1350, target.yaw(), target.pitch());
        method_18799(target.velocity());
        to.method_8649(this);
        target.postDimensionTransition().onTransition(this);
        return this;
    }

    /** detachForDimensionChange: leaving the End the first time; the client answers with a respawn request. */
    public void detachForDimensionChange() {
        // The player stays in the End world's entity lists here. Minecraft removes it from the
        // world at this point.
        stopRiding();
        if (!notInAnyWorld) {
            notInAnyWorld = true;
            seenCredits = true;
            if (networkHandler != null) {
                networkHandler.deliver(new class_3244.GameWon());
            }
        }
    }

    // ---------------------------------------------------------------- game mode

    public class_1934 getGameMode() {
        return gameMode;
    }

    /** changeGameMode: false if already in that mode. */
    public boolean method_7336(class_1934 mode) {
        if (mode == gameMode) {
            return false;
        }
        gameMode = mode;
        mode.setAbilities(method_31549());
        method_7355();
        return true;
    }

    // ---------------------------------------------------------------- spawn point

    public class_2338 method_26280() {
        return spawnPointPosition;
    }

    public class_5321<class_1937> method_26281() {
        return spawnPointDimension;
    }

    public float method_30631() {
        return spawnAngle;
    }

    public boolean method_26282() {
        return spawnForced;
    }

    /** setSpawnPoint(dimension, pos, angle, forced, sendMessage); a null pos resets to the world spawn. */
    public void method_26284(class_5321<class_1937> dimension, class_2338 pos, float angle, boolean forced,
            boolean sendMessage) {
        if (pos == null) {
            spawnPointDimension = class_1937.field_25179;
            spawnPointPosition = null;
            spawnAngle = 0.0F;
            spawnForced = false;
            return;
        }
        if (sendMessage && !(pos.equals(spawnPointPosition) && dimension.equals(spawnPointDimension))) {
            method_7353(class_2561.method_43471("block.minecraft.set_spawn"), false);
        }
        spawnPointDimension = dimension;
        spawnPointPosition = pos.method_10062();
        spawnAngle = angle;
        spawnForced = forced;
    }

    /**
     * getRespawnTarget(alive, after): the spawn point if its world exists and it is forced or at a
     * bed or respawn anchor, else the overworld spawn.
     */
    public class_5454 method_60590(boolean alive, class_5454.class_9823 after) {
        class_3218 world = spawnPointPosition == null ? null : field_13995.method_3847(spawnPointDimension);
        if (world != null) {
            String block = class_7923.field_41175.getId(world.method_8320(spawnPointPosition).method_26204()).method_12832();
            // Minecraft also checks that a forced spot is free, places the player beside the bed,
            // and needs a charged anchor in the Nether. Here the spot, or the block above it, is
            // used as it is.
            if (spawnForced || block.endsWith("_bed") || block.equals("respawn_anchor")) {
                class_2338 at = spawnForced ? spawnPointPosition : spawnPointPosition.method_10084();
                return new class_5454(world, class_243.method_24955(at), class_243.field_1353, spawnAngle, 0.0F, after);
            }
        }
        class_3218 overworld = field_13995.method_30002();
        return new class_5454(overworld, class_243.method_24955(overworld.method_43126()), class_243.field_1353,
                0.0F, 0.0F, after);
    }

    // ---------------------------------------------------------------- talking to the client

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        if (networkHandler != null) {
            networkHandler.deliver(new class_3244.Chat(message, overlay));
        }
    }

    @Override
    public void method_7355() {
        if (networkHandler != null) {
            networkHandler.deliver(new class_3244.Abilities(method_31549().field_7479, method_31549().allowFlying,
                    method_31549().field_7477, method_31549().invulnerable));
        }
    }

    /**
     * openHandledScreen: closes a screen that is open, creates the new handler and tells the client,
     * with the opening data encoded by the type's codec for an extended factory.
     */
    @Override
    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) {
            return OptionalInt.empty();
        }
        if (field_7512 != playerScreenHandler) {
            method_7346();
        }
        screenHandlerSyncId = screenHandlerSyncId % 100 + 1;
        class_1703 handler = factory.createMenu(screenHandlerSyncId, method_31548(), this);
        // A spectator gets no message here. Minecraft tells it that it cannot open the container.
        if (handler == null) {
            return OptionalInt.empty();
        }
        class_9129 data = null;
        if (factory instanceof ExtendedScreenHandlerFactory<?> extended
                && handler.getType() instanceof ExtendedScreenHandlerType<?, ?> type) {
            data = new class_9129(Unpooled.buffer(), field_13995.method_30611());
            encodeOpeningData(type, extended.getScreenOpeningData(this), data);
        }
        field_7512 = handler;
        if (networkHandler != null) {
            networkHandler.deliver(new class_3244.OpenScreen(handler.field_7763, handler.getType(), factory.method_5476(), data));
        }
        return OptionalInt.of(handler.field_7763);
    }

    @SuppressWarnings("unchecked")
    private static <D> void encodeOpeningData(ExtendedScreenHandlerType<?, D> type, Object data, class_9129 buf) {
        type.getPacketCodec().encode(buf, (D) data);
    }

    @Override
    public void method_7346() {
        int syncId = field_7512.field_7763;
        boolean open = field_7512 != playerScreenHandler;
        super.method_7346();
        if (open && networkHandler != null) {
            networkHandler.deliver(new class_3244.CloseScreen(syncId));
        }
    }

    // ---------------------------------------------------------------- saving

    @Override
    protected void writeCustomDataToNbt(class_2487 nbt) {
        super.writeCustomDataToNbt(nbt);
        nbt.method_10582("Dimension", method_37908().method_27983().method_29177().toString());
        nbt.method_10569("playerGameType", gameMode.getId());
        nbt.method_10556("seenCredits", seenCredits);
        if (spawnPointPosition != null) {
            nbt.method_10569("SpawnX", spawnPointPosition.method_10263());
            nbt.method_10569("SpawnY", spawnPointPosition.method_10264());
            nbt.method_10569("SpawnZ", spawnPointPosition.method_10260());
            nbt.method_10556("SpawnForced", spawnForced);
            nbt.method_10548("SpawnAngle", spawnAngle);
            nbt.method_10582("SpawnDimension", spawnPointDimension.method_29177().toString());
        }
    }

    @Override
    protected void readCustomDataFromNbt(class_2487 nbt) {
        super.readCustomDataFromNbt(nbt);
        gameMode = class_1934.byId(nbt.method_10550("playerGameType"));
        seenCredits = nbt.method_10577("seenCredits");
        if (nbt.method_10573("SpawnX", class_2520.NUMBER)) {
            spawnPointPosition = new class_2338(nbt.method_10550("SpawnX"), nbt.method_10550("SpawnY"), nbt.method_10550("SpawnZ"));
            spawnForced = nbt.method_10577("SpawnForced");
            spawnAngle = nbt.method_10583("SpawnAngle");
            spawnPointDimension = class_5321.method_29179(class_7924.field_41223,
                    class_2960.method_60654(nbt.method_10558("SpawnDimension")));
        }
    }
}
