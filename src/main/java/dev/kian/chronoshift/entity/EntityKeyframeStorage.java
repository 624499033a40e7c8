package dev.kian.chronoshift.entity;

import dev.kian.chronoshift.ChronoShift;

import it.unimi.dsi.fastutil.longs.LongIterator;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.class_1923;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;

/**
 * Reads and writes keyframe files. A keyframe is bound to its snapshot only
 * by its file name.
 */
public final class EntityKeyframeStorage {

    /**
     * A file whose Version differs is read as empty, not converted.
     */
    private static final int FORMAT_VERSION = 1;

    private static final String PREFIX = "ents_";
    private static final String SUFFIX = ".nbt";
    private static final String TEMP_SUFFIX = ".tmp";

    private static final String KEY_VERSION = "Version";
    private static final String KEY_CHUNKS = "Chunks";
    private static final String KEY_X = "X";
    private static final String KEY_Z = "Z";
    private static final String KEY_ENTITIES = "Entities";

    /** Upper bound on the bytes a keyframe file may take up when read. */
    private static final long MAX_BYTES = 256L * 1024L * 1024L;

    private EntityKeyframeStorage() {
    }

    /** The keyframe file for {@code snapshotId}. */
    public static Path file(Path journalDir, int snapshotId) {
        // Zero-padded to eight digits: snapshot 42 gives "ents_00000042.nbt".
        return journalDir.resolve(String.format("%s%08d%s", PREFIX, snapshotId, SUFFIX));
    }

    /** Whether {@code fileName} is a keyframe produced by this class. */
    public static boolean isKeyframeFile(String fileName) {
        // Temporary files end in ".nbt.tmp" and so are never matched.
        return fileName.startsWith(PREFIX) && fileName.endsWith(SUFFIX);
    }

    /** The snapshot id a keyframe file name belongs to, or {@code -1}. */
    public static int snapshotIdOf(String fileName) {
        if (!isKeyframeFile(fileName)) {
            return -1;
        }
        try {
            // "ents_00000042.nbt" gives 42; a non-numeric middle such as "ents_abc.nbt" gives -1.
            return Integer.parseInt(fileName.substring(PREFIX.length(), fileName.length() - SUFFIX.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Writes {@code keyframe} for {@code snapshotId} through a temporary file.
     *
     * @return the size of the written file in bytes
     */
    public static long write(Path journalDir, int snapshotId, EntityKeyframe keyframe) throws IOException {
        Files.createDirectories(journalDir);
        Path target = file(journalDir, snapshotId);
        // Writing to a sibling file and then moving it means the target name never points at a
        // half-written file.
        Path temp = target.resolveSibling(target.getFileName() + TEMP_SUFFIX);

        class_2487 root = new class_2487();
        root.method_10569(KEY_VERSION, FORMAT_VERSION);
        class_2499 chunks = new class_2499();
        // Every covered chunk is written, empty ones with an empty Entities list, so coverage
        // survives a round trip through read.
        for (LongIterator it = keyframe.coveredChunks().iterator(); it.hasNext(); ) {
            long key = it.nextLong();
            class_1923 pos = new class_1923(key);
            class_2487 chunk = new class_2487();
            // Only X and Z are stored; read rebuilds the packed chunk key from them.
            chunk.method_10569(KEY_X, pos.field_9181);
            chunk.method_10569(KEY_Z, pos.field_9180);
            class_2499 entities = new class_2499();
            for (class_2487 entity : keyframe.forChunk(pos)) {
                entities.add(entity);
            }
            chunk.method_10566(KEY_ENTITIES, entities);
            chunks.add(chunk);
        }
        root.method_10566(KEY_CHUNKS, chunks);
        class_2507.method_30614(root, temp);
        // Replaces any earlier file for the same snapshot.
        move(temp, target);
        return Files.size(target);
    }

    /**
     * Reads the keyframe for {@code snapshotId}.
     *
     * <p>A missing, outdated or unreadable file yields
     * {@link EntityKeyframe#EMPTY} rather than an exception.
     */
    public static EntityKeyframe read(Path journalDir, int snapshotId) {
        Path file = file(journalDir, snapshotId);
        if (!Files.exists(file)) {
            return EntityKeyframe.EMPTY;
        }
        try {
            // Reading is limited to MAX_BYTES (256 MiB); a larger file fails here and is treated
            // as unreadable.
            class_2487 root = class_2507.method_30613(file, class_2505.method_53899(MAX_BYTES));
            int version = root.method_10550(KEY_VERSION);
            if (version != FORMAT_VERSION) {
                ChronoShift.LOGGER.warn(
                        "Entity-Standbild {} hat Formatversion {}, erwartet {} -- es wird uebergangen.",
                        file.getFileName(), version, FORMAT_VERSION);
                return EntityKeyframe.EMPTY;
            }
            EntityKeyframe.Builder builder = new EntityKeyframe.Builder();
            // 10 is the NBT type id of a compound.
            class_2499 chunks = root.method_10554(KEY_CHUNKS, 10);
            for (int i = 0; i < chunks.size(); i++) {
                class_2487 chunk = chunks.method_10602(i);
                long key = class_1923.method_8331(chunk.method_10550(KEY_X), chunk.method_10550(KEY_Z));
                // Covered before its entities are added, so a chunk with an empty Entities list
                // still counts as loaded.
                builder.cover(key);
                class_2499 entities = chunk.method_10554(KEY_ENTITIES, 10);
                for (int e = 0; e < entities.size(); e++) {
                    builder.add(key, entities.method_10602(e));
                }
            }
            return builder.build();
        } catch (Exception e) {
            ChronoShift.LOGGER.error(
                    "Entity-Standbild {} ist unlesbar -- die Vergangenheit bekommt an dieser Stelle keine Tiere. Fehler: {}",
                    file, e.toString());
            return EntityKeyframe.EMPTY;
        }
    }

    /** Removes the keyframe for {@code snapshotId} if it exists. */
    public static void delete(Path journalDir, int snapshotId) {
        Path file = file(journalDir, snapshotId);
        try {
            Files.deleteIfExists(file);
        } catch (IOException e) {
            ChronoShift.LOGGER.warn("Entity-Standbild konnte nicht geloescht werden: {}", file, e);
        }
    }

    private static void move(Path temp, Path target) throws IOException {
        try {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            // This fallback move is not atomic.
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
