// Stand-in for Minecraft 1.21.1: world/GameRules (class_1928).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** Boolean game rules by name, saved with the level properties. */
public class class_1928 {

    private static final Map<String, class_4313<Boolean>> KEYS = new LinkedHashMap<>();

    /** DO_DAYLIGHT_CYCLE */
    public static final class_4313<Boolean> field_19396 = register("doDaylightCycle", true);

    private final Map<String, Boolean> values = new LinkedHashMap<>();

    private static class_4313<Boolean> register(String name, boolean defaultValue) {
        class_4313<Boolean> key = new class_4313<>(name, defaultValue);
        KEYS.put(name, key);
        return key;
    }

    /** getBoolean */
    public boolean method_8355(class_4313<Boolean> key) {
        return values.getOrDefault(key.name, key.defaultValue);
    }

    public void set(class_4313<Boolean> key, boolean value) {
        values.put(key.name, value);
    }

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        // Only rules that were set are written, whereas the game writes every rule, defaults
        // included.
        values.forEach((name, value) -> nbt.method_10582(name, value.toString()));
        return nbt;
    }

    public void readNbt(class_2487 nbt) {
        for (String name : nbt.getKeys()) {
            if (KEYS.containsKey(name)) values.put(name, Boolean.parseBoolean(nbt.method_10558(name)));
        }
    }

    /** Key: the name and default value of a rule. */
    public static final class class_4313<T> {

        private final String name;
        private final T defaultValue;

        private class_4313(String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
