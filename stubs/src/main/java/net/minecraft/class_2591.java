// Stand-in for Minecraft 1.21.1: block/entity/BlockEntityType (class_2591).
package net.minecraft;

import java.util.Set;

/** A kind of block entity: how to create it and which blocks carry it. */
public final class class_2591<T extends class_2586> {

    /** CHEST */
    public static final class_2591<class_2595> CHEST =
            class_2378.method_10230(class_7923.field_41181, class_2960.method_60654("chest"),
                    class_2592.method_20528(class_2595::new, class_2246.field_10034).build());

    private final class_5559<? extends T> factory;
    private final Set<class_2248> blocks;

    private class_2591(class_5559<? extends T> factory, Set<class_2248> blocks) {
        this.factory = factory;
        this.blocks = blocks;
    }

    public T instantiate(class_2338 pos, class_2680 state) {
        return factory.create(pos, state);
    }

    public boolean supports(class_2680 state) {
        return blocks.contains(state.method_26204());
    }

    /** BlockEntityFactory */
    @FunctionalInterface
    public interface class_5559<T extends class_2586> {
        T create(class_2338 pos, class_2680 state);
    }

    /** Builder */
    public static final class class_2592<T extends class_2586> {

        private final class_5559<? extends T> factory;
        private final Set<class_2248> blocks;

        private class_2592(class_5559<? extends T> factory, Set<class_2248> blocks) {
            this.factory = factory;
            this.blocks = blocks;
        }

        /** create(factory, blocks) */
        public static <T extends class_2586> class_2592<T> method_20528(class_5559<? extends T> factory, class_2248... blocks) {
            // Set.of throws on a block given twice, where the game's builder keeps duplicates as
            // one.
            return new class_2592<>(factory, Set.of(blocks));
        }

        public class_2591<T> build() {
            return new class_2591<>(factory, blocks);
        }
    }
}
