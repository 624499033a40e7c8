// Stand-in for Minecraft 1.21.1: server/ServerAdvancementLoader (class_2989).
package net.minecraft;

import com.google.gson.JsonElement;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** Advancements from data/<ns>/advancement/<path>.json on the class path. */
public class class_2989 {

    private final Map<class_2960, Optional<class_8779>> advancements = new ConcurrentHashMap<>();

    /** get(id), or null */
    public class_8779 method_12896(class_2960 id) {
        // Each id is read on its first lookup; Minecraft loads all advancements on reload.
        return advancements.computeIfAbsent(id, key -> {
            JsonElement json = StandInData.readData("advancement", key);
            return json == null ? Optional.empty() : Optional.of(new class_8779(key, json.getAsJsonObject()));
        }).orElse(null);
    }
}
