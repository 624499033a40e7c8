// Stand-in for Minecraft 1.21.1: item/ItemGroup (class_1761).
package net.minecraft;

import java.util.function.Supplier;

/** A creative inventory tab: a name, an icon and the stacks it lists. */
public class class_1761 {

    private final class_2561 displayName;
    private final Supplier<class_1799> iconSupplier;
    private final class_7914 entryCollector;

    private class_1761(class_2561 displayName, Supplier<class_1799> iconSupplier, class_7914 entryCollector) {
        this.displayName = displayName;
        // The icon and collector are only stored here, while Minecraft calls them to build the
        // tab's icon and its stack list.
        this.iconSupplier = iconSupplier;
        this.entryCollector = entryCollector;
    }

    public class_2561 getDisplayName() {
        return displayName;
    }

    /** DisplayContext: what the tab is shown with. */
    public static final class class_8128 {
    }

    /** Entries: where the collector adds stacks. */
    @FunctionalInterface
    public interface class_7704 {

        void add(class_1799 stack);

        /** add(item) */
        default void method_45421(class_1935 item) {
            add(new class_1799(item));
        }
    }

    /** EntryCollector */
    @FunctionalInterface
    public interface class_7914 {

        void accept(class_8128 displayContext, class_7704 entries);
    }

    /** Builder */
    public static class class_7913 {

        /**
         * The builder takes no row or column, unlike Minecraft's.
         */
        private class_2561 displayName = class_2561.method_43473();
        private Supplier<class_1799> icon = () -> class_1799.field_8037;
        private class_7914 entries = (context, collector) -> {
        };

        /** displayName */
        public class_7913 method_47321(class_2561 name) {
            displayName = name;
            return this;
        }

        /** icon */
        public class_7913 method_47320(Supplier<class_1799> supplier) {
            icon = supplier;
            return this;
        }

        /** entries */
        public class_7913 method_47317(class_7914 collector) {
            entries = collector;
            return this;
        }

        /** build */
        public class_1761 method_47324() {
            return new class_1761(displayName, icon, entries);
        }
    }
}
