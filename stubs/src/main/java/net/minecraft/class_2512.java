// Stand-in for Minecraft 1.21.1: nbt/NbtHelper (class_2512).
package net.minecraft;

import java.util.Map;
import java.util.Optional;

/** NBT forms of game objects. */
public final class class_2512 {

    private class_2512() {
    }

    /** fromBlockState: {Name: "<block id>", Properties: {name: value}} */
    public static class_2487 method_10686(class_2680 state) {
        class_2487 nbt = new class_2487();
        nbt.method_10582("Name", class_7923.field_41175.getId(state.method_26204()).toString());
        if (!state.getEntries().isEmpty()) {
            class_2487 properties = new class_2487();
            for (Map.Entry<class_2769<?>, Comparable<?>> e : state.getEntries().entrySet()) {
                properties.method_10582(e.getKey().getName(), class_2688.valueName(e.getKey(), e.getValue()));
            }
            nbt.method_10566("Properties", properties);
        }
        return nbt;
    }

    /** toBlockState: unknown blocks give air, unknown properties or values are left at the default. */
    public static class_2680 method_10681(class_7871<class_2248> blocks, class_2487 nbt) {
        if (!nbt.method_10573("Name", class_2520.STRING)) return class_2246.field_10124.method_9564();
        // A name that is not a valid identifier gives null from tryParse and so gives air here;
        // the game parses the name strictly and throws.
        class_2960 id = class_2960.tryParse(nbt.method_10558("Name"));
        Optional<class_6880.class_6883<class_2248>> block = id == null ? Optional.empty()
                : blocks.getOptional(class_5321.method_29179(class_7924.field_41254, id));
        if (block.isEmpty()) return class_2246.field_10124.method_9564();
        class_2248 owner = block.get().comp_349();
        class_2680 state = owner.method_9564();
        class_2487 properties = nbt.method_10562("Properties");
        for (String name : properties.getKeys()) {
            class_2769<?> property = owner.method_9595().getProperty(name);
            if (property != null) state = with(state, property, properties.method_10558(name));
        }
        return state;
    }

    private static <T extends Comparable<T>> class_2680 with(class_2680 state, class_2769<T> property, String value) {
        // An unparsable value keeps the state silently; the game also logs a warning.
        return property.parse(value).map(v -> state.method_11657(property, v)).orElse(state);
    }
}
