// Stand-in for Minecraft 1.21.1: client/world/ClientWorld (class_638).
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

/**
 * The client's view of the world its player is in. It reads through to the in-process server world
 * (its chunks and entities) instead of keeping a copy sent over the network; particles are dropped.
 */
public class class_638 extends class_1937 {

    private final class_3218 serverWorld;

    public class_638(class_3218 serverWorld) {
        super(serverWorld.properties, serverWorld.method_27983(), serverWorld.getDimensionEntry(), true);
        this.serverWorld = serverWorld;
    }

    /** The server world this view reads. */
    public class_3218 serverWorld() {
        return serverWorld;
    }

    /** getServer: null on a client. */
    @Override
    public MinecraftServer method_8503() {
        return null;
    }

    @Override
    public class_5455 method_30349() {
        return serverWorld.method_30349();
    }

    @Override
    public class_2791 method_8402(int chunkX, int chunkZ, class_2806 status, boolean create) {
        return serverWorld.method_8402(chunkX, chunkZ, status, create);
    }

    /** spawnEntity: entities come from the server; the client adds none of its own here. */
    @Override
    public boolean method_8649(class_1297 entity) {
        return false;
    }

    @Override
    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        return serverWorld.method_8335(except, box);
    }

    @Override
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        return serverWorld.method_8390(type, box, predicate);
    }

    @Override
    public List<? extends class_1657> method_18456() {
        return serverWorld.method_18456();
    }
}
