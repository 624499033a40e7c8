package dev.kian.chronoshift.timeline;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.journal.BlockChangeRecord;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

/**
 * Baut einen Chunk der Zeitlinie: der Chunk der Gegenwart, darueber die Eintraege der
 * Vergangenheit fuer diesen Chunk -- Blockzustaende und Block-Inhalte. In den Bereichen der
 * Maschinen bleibt die Vergangenheit aussen vor; dort steht die Gegenwart.
 */
public final class PastChunkStamper {

    /** No neighbour updates and no drops, as in MachineDisplacement. */
    private static final int FLAGS = 50;

    private PastChunkStamper() {
    }

    /**
     * Rewrites every block of target. Each one comes from the past record when there is one
     * outside the protected boxes, otherwise from the same position in source. Both chunks must
     * therefore be at the same chunk position.
     */
    public static void stamp(class_3218 world, class_2818 target, class_2818 source, PastSnapshot past,
                             List<class_3341> protectedAreas) {
        class_1923 chunk = target.method_12004();
        // Keyed by packed position for one lookup per block. PastSnapshot keeps one record per
        // position, so nothing is overwritten here.
        Long2ObjectMap<BlockChangeRecord> records = new Long2ObjectOpenHashMap<>();
        for (BlockChangeRecord record : past.recordsIn(chunk)) {
            records.put(record.packedPos(), record);
        }
        class_7225.class_7874 registries = world.method_30349();
        class_2338.class_2339 pos = new class_2338.class_2339();
        // Bottom y inclusive to top exclusive, over all 16 × 16 columns. A 384-block-high world
        // means 98,304 positions per chunk.
        for (int y = world.method_31607(); y < world.method_31600(); y++) {
            for (int x = chunk.method_8326(); x <= chunk.method_8327(); x++) {
                for (int z = chunk.method_8328(); z <= chunk.method_8329(); z++) {
                    pos.method_10103(x, y, z);
                    // A record holds the state from before the first change since the snapshot;
                    // without one, and inside a machine's box, the present stands.
                    BlockChangeRecord record = records.get(pos.method_10063());
                    if (record != null && !isProtected(protectedAreas, pos)) {
                        place(world, pos, record.previousState(), record.previousBlockEntity(), registries);
                    } else {
                        class_2680 state = source.method_8320(pos);
                        // Contents are read only when the state carries a block entity. They are
                        // copied as NBT, so the target gets its own entity.
                        class_2586 present = state.method_31709() ? source.method_8321(pos) : null;
                        place(world, pos, state, present == null ? null : present.method_38244(registries), registries);
                    }
                }
            }
        }
    }

    private static boolean isProtected(List<class_3341> areas, class_2338 pos) {
        for (class_3341 area : areas) {
            if (area.method_14662(pos)) {
                return true;
            }
        }
        return false;
    }

    private static void place(class_3218 world, class_2338 pos, class_2680 state, @Nullable class_2487 contents,
                              class_7225.class_7874 registries) {
        // Block states are shared instances, so != compares them correctly. An equal state is left
        // in place, but its contents are still loaded below.
        if (world.method_8320(pos) != state) {
            // The old block entity goes first, so its contents neither survive nor drop as items.
            if (world.method_8321(pos) != null) {
                world.method_8544(pos);
            }
            world.method_8652(pos, state, FLAGS);
        }
        // Without contents, a block entity created by the new state keeps its defaults.
        if (contents == null) {
            return;
        }
        class_2586 blockEntity = world.method_8321(pos);
        if (blockEntity == null) {
            return;
        }
        try {
            blockEntity.method_58690(contents, registries);
            // Marks the entity dirty so the loaded contents are saved with the chunk.
            blockEntity.method_5431();
        } catch (Exception e) {
            // Ein kaputter Inhalt haelt den Aufbau des Chunks nicht auf.
            ChronoShift.LOGGER.warn("Inhalt von {} konnte in der Zeitlinie nicht wiederhergestellt werden", pos, e);
        }
    }
}
