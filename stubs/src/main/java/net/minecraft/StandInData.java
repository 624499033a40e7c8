// Stand-in for Minecraft 1.21.1: reading data/ and assets/ JSON files from the class path (the game's resource manager).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/** Reads every copy of a resource on the class path (all jars and folders, in class-path order). */
public final class StandInData {

    private StandInData() {
    }

    private static ClassLoader loader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : StandInData.class.getClassLoader();
    }

    /** All copies of the JSON resource at path, parsed. */
    public static List<JsonElement> readAll(String path) {
        List<JsonElement> result = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader().getResources(path);
            for (URL url : Collections.list(urls)) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    result.add(JsonParser.parseReader(reader));
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Couldn't read " + path + ": " + e.getMessage(), e);
        }
        return result;
    }

    /** The last copy of the JSON resource at path (a later data pack wins), or null. */
    public static JsonElement read(String path) {
        List<JsonElement> all = readAll(path);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** data/<namespace>/<folder>/<path>.json of an id. */
    public static JsonElement readData(String folder, class_2960 id) {
        return read("data/" + id.method_12836() + "/" + folder + "/" + id.method_12832() + ".json");
    }
}
