// Stand-in for Minecraft 1.21.1: registry/tag/TagKey (class_6862).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A tag of a registry; its members come from data/<ns>/tags/<registry>/<path>.json on the class path. */
public final class class_6862<T> {

    private final class_5321<? extends class_2378<T>> registry;
    private final class_2960 id;

    private class_6862(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        this.registry = registry;
        this.id = id;
    }

    /** of(registry, id) */
    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_6862<>(registry, id);
    }

    public class_5321<? extends class_2378<T>> registry() {
        return registry;
    }

    public class_2960 id() {
        return id;
    }

    /**
     * The entry ids of a tag file, with "#tag" references expanded; null when no such tag file exists.
     * folder is the registry's path, e.g. "block", "item" or "fluid".
     */
    public static Set<class_2960> resolveIds(String folder, class_2960 tag) {
        return resolve(folder, tag, new LinkedHashSet<>());
    }

    private static Set<class_2960> resolve(String folder, class_2960 tag, Set<class_2960> visiting) {
        List<JsonElement> files = StandInData.readAll(
                "data/" + tag.method_12836() + "/tags/" + folder + "/" + tag.method_12832() + ".json");
        if (files.isEmpty() || !visiting.add(tag)) {
            return files.isEmpty() ? null : new LinkedHashSet<>();
        }
        Set<class_2960> ids = new LinkedHashSet<>();
        for (JsonElement file : files) {
            JsonObject json = file.getAsJsonObject();
            if (json.has("replace") && json.get("replace").getAsBoolean()) {
                ids.clear();
            }
            for (JsonElement value : json.getAsJsonArray("values")) {
                // An object entry is reduced to its id, and its "required" flag is ignored:
                // Minecraft drops an optional entry that is absent from the registry, while this
                // stub keeps every id.
                String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                if (entry.startsWith("#")) {
                    Set<class_2960> nested = resolve(folder, class_2960.method_60654(entry.substring(1)), visiting);
                    // A referenced tag with no file is skipped here, whereas Minecraft's tag
                    // loader refuses to load a tag that has a missing required reference.
                    if (nested != null) ids.addAll(nested);
                } else {
                    ids.add(class_2960.method_60654(entry));
                }
            }
        }
        visiting.remove(tag);
        return ids;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_6862<?> other && registry == other.registry && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + id.hashCode();
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.method_29177() + " / " + id + "]";
    }
}
