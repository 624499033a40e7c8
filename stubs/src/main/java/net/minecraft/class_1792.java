// Stand-in for Minecraft 1.21.1: item/Item (class_1792).
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** An item type. */
public class class_1792 implements class_1935 {

    /** Block to its block item. */
    static final Map<class_2248, class_1792> BLOCK_ITEMS = new IdentityHashMap<>();

    private final int maxCount;

    public class_1792(class_1793 settings) {
        // Only the stack limit is kept from the settings, while Minecraft's settings also set
        // rarity, durability and other components.
        this.maxCount = settings.maxCount;
    }

    /** The item form of a block, air when it has none. */
    public static class_1792 fromBlock(class_2248 block) {
        synchronized (BLOCK_ITEMS) {
            class_1792 item = BLOCK_ITEMS.get(block);
            return item != null ? item : class_1802.AIR;
        }
    }

    public int getMaxCount() {
        return maxCount;
    }

    public String getTranslationKey() {
        class_2960 id = class_7923.field_41178.getId(this);
        return "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    /** getName */
    public class_2561 method_7848() {
        return class_2561.method_43471(getTranslationKey());
    }

    public void appendTooltip(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {
    }

    @Override
    public class_1792 asItem() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.getId(this));
    }

    /** Settings */
    public static class class_1793 {

        int maxCount = 64;

        public class_1793 maxCount(int count) {
            maxCount = count;
            return this;
        }
    }

    /** TooltipContext */
    public interface class_9635 {

        class_9635 DEFAULT = new class_9635() {
        };
    }
}
