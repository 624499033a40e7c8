// Stand-in for Minecraft 1.21.1: recipe/RecipeManager (class_1863).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** Recipes from data/<ns>/recipe/<path>.json on the class path. */
public class class_1863 {

    private final Map<class_2960, Optional<class_8786<?>>> recipes = new ConcurrentHashMap<>();

    /** get(id) */
    public Optional<class_8786<?>> method_8130(class_2960 id) {
        // Recipes are read from the class path on first lookup and cached, even when missing,
        // unlike the game, which loads every recipe when data is reloaded.
        return recipes.computeIfAbsent(id, this::load);
    }

    private Optional<class_8786<?>> load(class_2960 id) {
        JsonElement json = StandInData.readData("recipe", id);
        if (json == null) return Optional.empty();
        JsonObject result = json.getAsJsonObject().getAsJsonObject("result");
        if (result == null) {
            throw new IllegalStateException("Recipe " + id + " has no result");
        }
        class_2960 itemId = class_2960.method_60654(result.get("id").getAsString());
        // An unknown result item throws here, whereas the game logs a recipe it cannot parse and
        // skips it.
        if (!class_7923.field_41178.containsId(itemId)) {
            throw new IllegalStateException("Unknown item '" + itemId + "' in recipe " + id);
        }
        class_1792 item = class_7923.field_41178.method_10223(itemId);
        int count = result.has("count") ? result.get("count").getAsInt() : 1;
        String type = json.getAsJsonObject().has("type") ? json.getAsJsonObject().get("type").getAsString() : "";
        return Optional.of(new class_8786<>(id, new JsonRecipe(type, item, count)));
    }

    /** A recipe read from JSON: its type and result. */
    public record JsonRecipe(String type, class_1792 item, int count) implements class_1860<Object> {

        @Override
        public class_1799 method_8110(class_7225.class_7874 registries) {
            return new class_1799(item, count);
        }
    }
}
