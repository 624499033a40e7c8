// Stand-in for Minecraft 1.21.1: world/chunk/WorldChunk (class_2818).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** A loaded chunk of a world, with its block entities. */
public class class_2818 extends class_2791 {

    private final class_1937 world;
    private final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();

    public class_2818(class_1937 world, class_1923 pos) {
        super(pos, world);
        this.world = world;
    }

    /** getBlockEntities */
    public Map<class_2338, class_2586> method_12214() {
        return blockEntities;
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    /**
     * Sets a state: the block entity goes with its block, stays when only the block's state
     * changes, and is created when a block with one is placed. Returns the previous state.
     */
    public class_2680 setBlockState(class_2338 pos, class_2680 state) {
        class_2680 old = setBlockStateRaw(pos, state);
        // Vanilla returns null when the state doesn't change, but this stub returns the old, equal
        // state. It also never calls onStateReplaced or onBlockAdded.
        if (old == state) {
            return old;
        }
        class_2586 existing = blockEntities.get(pos);
        if (existing != null && !existing.getType().supports(state)) {
            removeBlockEntity(pos);
            existing = null;
        }
        if (state.method_31709()) {
            if (existing != null) {
                existing.setCachedState(state);
            } else if (state.method_26204() instanceof class_2343 provider) {
                class_2586 created = provider.method_10123(pos.method_10062(), state);
                if (created != null) {
                    addBlockEntity(created);
                }
            }
        }
        return old;
    }

    /**
     * Vanilla only stores a block entity whose position holds a state that has one; this stub
     * stores it whatever block is there.
     */
    public void addBlockEntity(class_2586 blockEntity) {
        blockEntity.setWorld(world);
        class_2586 old = blockEntities.put(blockEntity.method_11016(), blockEntity);
        if (old != null && old != blockEntity) {
            old.markRemoved();
        }
    }

    public void removeBlockEntity(class_2338 pos) {
        class_2586 removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.markRemoved();
        }
    }

    /** The chunk as NBT: position, sections and block entities. */
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10569("xPos", pos.field_9181);
        nbt.method_10569("zPos", pos.field_9180);
        writeSections(nbt);
        class_2499 list = new class_2499();
        for (class_2586 blockEntity : blockEntities.values()) {
            list.add(blockEntity.createNbtWithId(world.method_30349()));
        }
        nbt.method_10566("block_entities", list);
        return nbt;
    }

    public static class_2818 fromNbt(class_1937 world, class_1923 pos, class_2487 nbt) {
        class_2818 chunk = new class_2818(world, pos);
        chunk.readSections(nbt);
        class_2499 list = nbt.method_10554("block_entities", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 tag = list.method_10602(i);
            class_2338 at = new class_2338(tag.method_10550("x"), tag.method_10550("y"), tag.method_10550("z"));
            class_2586 blockEntity = class_2586.createFromNbt(at, chunk.method_8320(at), tag, world.method_30349());
            if (blockEntity != null) {
                chunk.addBlockEntity(blockEntity);
            }
        }
        return chunk;
    }
}
