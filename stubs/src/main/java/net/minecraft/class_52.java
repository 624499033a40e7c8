// Stand-in for Minecraft 1.21.1: loot/LootTable (class_52).
package net.minecraft;

import com.google.gson.JsonObject;

/** A loot table as read from data/<ns>/loot_table/<path>.json (kept as JSON; nothing rolls here). */
public final class class_52 {

    /** EMPTY */
    public static final class_52 field_948 = new class_52(new JsonObject());

    private final JsonObject json;

    public class_52(JsonObject json) {
        this.json = json;
    }

    public JsonObject getJson() {
        return json;
    }

    public int getPoolCount() {
        return json.has("pools") ? json.getAsJsonArray("pools").size() : 0;
    }
}
