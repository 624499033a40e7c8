// Stand-in for Minecraft 1.21.1: block/entity/BlockEntity (class_2586).
package net.minecraft;

/** Extra data of a block at a position: saved to NBT with its chunk. */
public abstract class class_2586 {

    private final class_2591<?> type;
    /** world */
    protected class_1937 field_11863;
    /** pos */
    protected final class_2338 field_11867;
    private class_2680 cachedState;
    private boolean removed;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos.method_10062();
        this.cachedState = state;
    }

    /** writeNbt: the subclass adds its data. */
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
    }

    /** readNbt */
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
    }

    /** createNbt */
    public final class_2487 method_38244(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        method_11007(nbt, registries);
        return nbt;
    }

    /** read */
    public final void method_58690(class_2487 nbt, class_7225.class_7874 registries) {
        method_11014(nbt, registries);
    }

    /** createNbt plus the type id and position, as stored in a chunk. */
    public final class_2487 createNbtWithId(class_7225.class_7874 registries) {
        class_2487 nbt = method_38244(registries);
        nbt.method_10582("id", class_7923.field_41181.getId(type).toString());
        nbt.method_10569("x", field_11867.method_10263());
        nbt.method_10569("y", field_11867.method_10264());
        nbt.method_10569("z", field_11867.method_10260());
        return nbt;
    }

    /** A block entity read back from chunk NBT, or null when its type is unknown. */
    public static class_2586 createFromNbt(class_2338 pos, class_2680 state, class_2487 nbt, class_7225.class_7874 registries) {
        class_2591<?> type = class_7923.field_41181.method_10223(class_2960.method_60654(nbt.method_10558("id")));
        if (type == null) {
            return null;
        }
        class_2586 blockEntity = type.instantiate(pos, state);
        blockEntity.method_58690(nbt, registries);
        return blockEntity;
    }

    public class_2591<?> getType() {
        return type;
    }

    public void setWorld(class_1937 world) {
        this.field_11863 = world;
    }

    /** getPos */
    public class_2338 method_11016() {
        return field_11867;
    }

    /** getCachedState */
    public class_2680 method_11010() {
        return cachedState;
    }

    public void setCachedState(class_2680 state) {
        this.cachedState = state;
    }

    /** markDirty: nothing to do, as loaded chunks are saved whole with their block entities. */
    public void method_5431() {
    }

    public boolean isRemoved() {
        return removed;
    }

    public void markRemoved() {
        removed = true;
    }
}
