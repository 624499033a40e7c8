// Stand-in for Minecraft 1.21.1: item/BlockItem (class_1747).
package net.minecraft;

import java.util.List;

/** The item form of a block. */
public class class_1747 extends class_1792 {

    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        // The block is mapped at construction, while Minecraft does so when the item is
        // registered.
        synchronized (BLOCK_ITEMS) {
            BLOCK_ITEMS.put(block, this);
        }
    }

    public class_2248 getBlock() {
        return block;
    }

    @Override
    public String getTranslationKey() {
        return block.getTranslationKey();
    }

    @Override
    public void appendTooltip(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        block.method_9568(stack, context, tooltip, type);
    }
}
