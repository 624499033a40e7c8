// Stand-in for Minecraft 1.21.1: block/entity/ChestBlockEntity (class_2595), with the chest block that carries it.
package net.minecraft;

/** A chest: 27 slots, saved as "Items" (Slot, id, count). */
public class class_2595 extends class_2586 implements class_8934 {

    private final class_1799[] stacks = new class_1799[27];

    public class_2595(class_2338 pos, class_2680 state) {
        super(class_2591.CHEST, pos, state);
        java.util.Arrays.fill(stacks, class_1799.field_8037);
    }

    @Override
    public int size() {
        return stacks.length;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return stacks[slot];
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        stacks[slot] = stack;
        // The base markDirty is empty here, while the game's marks the chunk as needing a save.
        method_5431();
    }

    @Override
    public void method_5431() {
        super.method_5431();
    }

    @Override
    public class_2338 method_11016() {
        return super.method_11016();
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 items = new class_2499();
        for (int slot = 0; slot < stacks.length; slot++) {
            if (!stacks[slot].method_7960()) {
                class_2487 item = new class_2487();
                item.putByte("Slot", (byte) slot);
                // Only id and count are written; the game also stores the stack's components,
                // which are lost here.
                item.method_10582("id", class_7923.field_41178.getId(stacks[slot].method_7909()).toString());
                item.method_10569("count", stacks[slot].method_7947());
                items.add(item);
            }
        }
        nbt.method_10566("Items", items);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        java.util.Arrays.fill(stacks, class_1799.field_8037);
        class_2499 items = nbt.method_10554("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            class_2487 item = items.method_10602(i);
            int slot = item.getByte("Slot") & 255;
            if (slot < stacks.length) {
                stacks[slot] = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(item.method_10558("id"))),
                        item.method_10550("count"));
            }
        }
    }
}
