// Stand-in for Minecraft 1.21.1: world/World (class_1937).
package net.minecraft;

import java.io.IOException;

/** A world: block states in chunks, block entities, time, border and game rules. */
public abstract class class_1937 implements class_1936, AutoCloseable {

    /** OVERWORLD */
    public static final class_5321<class_1937> field_25179 = key("overworld");
    /** NETHER */
    public static final class_5321<class_1937> field_25180 = key("the_nether");
    /** END */
    public static final class_5321<class_1937> field_25181 = key("the_end");
    /** CODEC: a world key as its id */
    public static final com.mojang.serialization.Codec<class_5321<class_1937>> field_25178 = class_5321.createCodec(class_7924.field_41223);

    /** Updates a single block change may cause in a row. */
    public static final int MAX_UPDATE_DEPTH = 512;

    /** isClient */
    public final boolean field_9236;
    protected final class_5217 properties;
    private final class_5321<class_1937> registryKey;
    private final class_6880<class_2874> dimensionEntry;
    private final class_2784 border = new class_2784();
    private class_8109 damageSources;

    protected class_1937(class_5217 properties, class_5321<class_1937> registryKey, class_6880<class_2874> dimensionEntry,
            boolean isClient) {
        this.properties = properties;
        this.registryKey = registryKey;
        this.dimensionEntry = dimensionEntry;
        this.field_9236 = isClient;
    }

    private static class_5321<class_1937> key(String path) {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(path));
    }

    /** getRegistryKey */
    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    @Override
    public class_2874 method_8597() {
        return dimensionEntry.comp_349();
    }

    public class_6880<class_2874> getDimensionEntry() {
        return dimensionEntry;
    }

    @Override
    public class_2784 method_8621() {
        return border;
    }

    /** getGameRules */
    public class_1928 method_8450() {
        return properties.getGameRules();
    }

    /** getTime */
    public long method_8510() {
        return properties.getTime();
    }

    /** getTimeOfDay */
    public long method_8532() {
        return properties.method_217();
    }

    /** getSpawnPos */
    public class_2338 method_43126() {
        return properties.getSpawnPos();
    }

    /** getDamageSources */
    public class_8109 method_48963() {
        if (damageSources == null) {
            damageSources = new class_8109();
        }
        return damageSources;
    }

    /** getChunk(x, z): loads or generates the chunk. */
    public class_2818 method_8497(int chunkX, int chunkZ) {
        return (class_2818) method_8402(chunkX, chunkZ, class_2806.field_12803, true);
    }

    public class_2818 getWorldChunk(class_2338 pos) {
        return method_8497(class_4076.method_18675(pos.method_10263()), class_4076.method_18675(pos.method_10260()));
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        // Outside the height limit this gives plain air; Minecraft gives void air.
        if (isOutOfHeightLimit(pos.method_10264())) {
            return class_2246.field_10124.method_9564();
        }
        return getWorldChunk(pos).method_8320(pos);
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return isOutOfHeightLimit(pos.method_10264()) ? null : getWorldChunk(pos).method_8321(pos);
    }

    /** setBlockState(pos, state) */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_30092(pos, state, 3, MAX_UPDATE_DEPTH);
    }

    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        return method_30092(pos, state, flags, MAX_UPDATE_DEPTH);
    }

    /**
     * setBlockState(pos, state, flags, maxUpdateDepth): every block change ends here. The chunk
     * stores the state (and creates, keeps or drops the block entity); the old block hears it was
     * replaced and the new one that it was added. False when nothing changed.
     */
    @Override
    public boolean method_30092(class_2338 pos, class_2680 state, int flags, int maxUpdateDepth) {
        // A depth of zero or less changes nothing here; Minecraft still sets the block and only
        // skips further updates.
        if (isOutOfHeightLimit(pos.method_10264()) || maxUpdateDepth <= 0) {
            return false;
        }
        class_2338 at = pos.method_10062();
        class_2680 old = getWorldChunk(at).setBlockState(at, state);
        if (old == state) {
            return false;
        }
        // Neighbors and clients are never told of the change here, whatever the flags; in
        // Minecraft flags 1 and 2 ask for that.
        if (!field_9236) {
            old.onStateReplaced(this, at, state, false);
            state.onBlockAdded(this, at, old, (flags & 1) != 0);
        }
        return true;
    }

    /** removeBlockEntity */
    public void method_8544(class_2338 pos) {
        if (!isOutOfHeightLimit(pos.method_10264())) {
            getWorldChunk(pos).removeBlockEntity(pos);
        }
    }

    /** createExplosion(entity, x, y, z, power, sourceType) */
    public class_1927 method_8437(class_1297 entity, double x, double y, double z, float power, class_7867 sourceType) {
        class_1927 explosion = new class_1927(this, entity, x, y, z, power, sourceType);
        explosion.explode();
        return explosion;
    }

    /**
     * Nothing is closed here, unlike Minecraft, which closes its chunk manager.
     */
    @Override
    public void close() throws IOException {
    }

    /** ExplosionSourceType: what set the explosion off; every kind here breaks blocks. */
    public enum class_7867 {
        /** BLOCK */
        field_40889
    }
}
