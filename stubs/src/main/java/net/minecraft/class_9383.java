// Stand-in for Minecraft 1.21.1: registry/ReloadableRegistries (class_9383).
package net.minecraft;

import com.google.gson.JsonElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The registries filled from data packs on (re)load. */
public final class class_9383 {

    private class_9383() {
    }

    /** Lookup: loot tables from data/<ns>/loot_table on the class path. */
    public static class class_9385 {

        private final Map<class_5321<class_52>, class_52> lootTables = new ConcurrentHashMap<>();

        /** getLootTable: the table of that key, or LootTable.EMPTY when no file exists */
        public class_52 method_58295(class_5321<class_52> key) {
            return lootTables.computeIfAbsent(key, k -> {
                JsonElement json = StandInData.readData("loot_table", k.method_29177());
                return json == null ? class_52.field_948 : new class_52();
            });
        }
    }
}
