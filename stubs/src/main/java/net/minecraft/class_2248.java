// Stand-in for Minecraft 1.21.1: block/Block (class_2248).
package net.minecraft;

import java.util.List;

/** A block type with its states. */
public class class_2248 extends class_4970 implements class_1935 {

    protected final class_2689<class_2248, class_2680> stateManager;
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        stateManager = builder.build(class_2680::new);
        method_9590(stateManager.method_11664());
    }

    /** appendProperties */
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    /** getStateManager */
    public class_2689<class_2248, class_2680> method_9595() {
        return stateManager;
    }

    /** getDefaultState */
    public final class_2680 method_9564() {
        return defaultState;
    }

    /** setDefaultState */
    protected final void method_9590(class_2680 state) {
        defaultState = state;
    }

    /** getPlacementState */
    public class_2680 method_9605(class_1750 ctx) {
        return method_9564();
    }

    /** appendTooltip */
    public void method_9568(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
    }

    /**
     * Builds the key anew on each call, unlike the game's block, which computes it once and caches
     * it in a field.
     */
    public String getTranslationKey() {
        class_2960 id = class_7923.field_41175.getId(this);
        return "block." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    /** getName */
    public class_5250 method_9518() {
        return class_2561.method_43471(getTranslationKey());
    }

    @Override
    public class_1792 asItem() {
        return class_1792.fromBlock(this);
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41175.getKey(this).map(class_5321::method_29177).orElse(null);
        return "Block{" + (id != null ? id : getClass().getSimpleName()) + "}";
    }
}
