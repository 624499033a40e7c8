// Stand-in for Minecraft 1.21.1: entity/player/PlayerInventory (class_1661).
package net.minecraft;

/** A player's 36 main slots (0-8 the hotbar), 4 armor slots and the off hand. */
public class class_1661 implements class_1263 {

    public static final int MAIN_SIZE = 36;
    private static final int SIZE = MAIN_SIZE + 4 + 1;

    public final class_1657 player;
    private final class_1799[] slots = new class_1799[SIZE];
    public int selectedSlot;

    public class_1661(class_1657 player) {
        this.player = player;
        java.util.Arrays.fill(slots, class_1799.field_8037);
    }

    @Override
    public int size() {
        return SIZE;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < SIZE ? slots[slot] : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        // An out-of-range slot throws here, while Minecraft's inventory ignores it.
        slots[slot] = stack;
    }

    @Override
    public void method_5431() {
    }

    public class_1799 getMainHandStack() {
        return slots[selectedSlot];
    }

    public class_1799 getOffHandStack() {
        return slots[SIZE - 1];
    }

    public void setOffHandStack(class_1799 stack) {
        slots[SIZE - 1] = stack;
    }

    /**
     * insertStack: fills stacks of the same item in the main slots, then empty ones. The stack
     * shrinks by what went in; true if it all went in.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        // Stacks match on item alone over the main slots, while Minecraft also compares components
        // and first tries the selected slot and the off hand.
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int i = 0; i < MAIN_SIZE && !stack.method_7960(); i++) {
                class_1799 present = slots[i];
                if (pass == 0 && !present.method_7960() && present.method_7909() == stack.method_7909()) {
                    int moved = Math.min(stack.method_7947(), present.getMaxCount() - present.method_7947());
                    if (moved > 0) {
                        present.increment(moved);
                        stack.method_7934(moved);
                    }
                } else if (pass == 1 && present.method_7960()) {
                    int moved = Math.min(stack.method_7947(), stack.getMaxCount());
                    slots[i] = stack.copyWithCount(moved);
                    stack.method_7934(moved);
                }
            }
        }
        return stack.method_7960();
    }

    public class_2499 writeNbt(class_2499 list) {
        // Armor and off hand are saved as slots 36-40 here, while Minecraft numbers them 100-103
        // and 150.
        for (int i = 0; i < SIZE; i++) {
            if (!slots[i].method_7960()) {
                class_2487 nbt = stackToNbt(slots[i]);
                nbt.putByte("Slot", (byte) i);
                list.add(nbt);
            }
        }
        return list;
    }

    public void readNbt(class_2499 list) {
        java.util.Arrays.fill(slots, class_1799.field_8037);
        for (int i = 0; i < list.size(); i++) {
            class_2487 nbt = list.method_10602(i);
            int slot = nbt.getByte("Slot") & 255;
            if (slot < SIZE) {
                slots[slot] = stackFromNbt(nbt);
            }
        }
    }

    /** A stack as {id, count}. */
    public static class_2487 stackToNbt(class_1799 stack) {
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", class_7923.field_41178.getId(stack.method_7909()).toString());
        nbt.method_10569("count", stack.method_7947());
        return nbt;
    }

    public static class_1799 stackFromNbt(class_2487 nbt) {
        class_2960 id = class_2960.tryParse(nbt.method_10558("id"));
        class_1792 item = id == null ? null : class_7923.field_41178.method_10223(id);
        return item == null ? class_1799.field_8037 : new class_1799(item, nbt.method_10550("count"));
    }
}
