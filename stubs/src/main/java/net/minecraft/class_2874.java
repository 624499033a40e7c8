// Stand-in for Minecraft 1.21.1: world/dimension/DimensionType (class_2874).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.OptionalLong;
import java.util.stream.Stream;

/** The vertical range and coordinate scale of a dimension; read from data/<ns>/dimension_type/<name>.json. */
public record class_2874(int minY, int height, double coordinateScale, OptionalLong fixedTime, boolean ultrawarm) {

    public static final class_2874 OVERWORLD = new class_2874(-64, 384, 1.0, OptionalLong.empty(), false);
    public static final class_2874 THE_NETHER = new class_2874(0, 256, 8.0, OptionalLong.of(18000L), true);
    public static final class_2874 THE_END = new class_2874(0, 256, 1.0, OptionalLong.of(6000L), false);

    /** getCoordinateScaleFactor(from, to) */
    public static double method_31109(class_2874 from, class_2874 to) {
        return from.coordinateScale / to.coordinateScale;
    }

    public static class_2874 fromJson(JsonObject json) {
        // Vanilla requires coordinate_scale and ultrawarm in the JSON and rejects a min_y or
        // height that isn't a multiple of 16. This stub defaults the two fields and checks neither
        // value.
        return new class_2874(json.get("min_y").getAsInt(), json.get("height").getAsInt(),
                json.has("coordinate_scale") ? json.get("coordinate_scale").getAsDouble() : 1.0,
                json.has("fixed_time") ? OptionalLong.of(json.get("fixed_time").getAsLong()) : OptionalLong.empty(),
                json.has("ultrawarm") && json.get("ultrawarm").getAsBoolean());
    }

    /** Fills the registry with the vanilla types and every data/<ns>/dimension_type/*.json on the class path. */
    public static void registerAll(class_2378<class_2874> registry) {
        StandInRegistry<class_2874> target = (StandInRegistry<class_2874>) registry;
        target.add(class_2960.method_60654("overworld"), OVERWORLD);
        target.add(class_2960.method_60654("the_nether"), THE_NETHER);
        target.add(class_2960.method_60654("the_end"), THE_END);
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            for (URL url : Collections.list((loader != null ? loader : class_2874.class.getClassLoader()).getResources("data"))) {
                if ("jar".equals(url.getProtocol())) {
                    Path jar = Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
                    try (FileSystem fs = FileSystems.newFileSystem(jar)) {
                        scan(fs.getPath("data"), target);
                    }
                } else {
                    scan(Path.of(url.toURI()), target);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Couldn't read dimension types: " + e.getMessage(), e);
        }
    }

    private static void scan(Path data, StandInRegistry<class_2874> target) throws IOException {
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path ns : (Iterable<Path>) namespaces::iterator) {
                Path dir = ns.resolve("dimension_type");
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String name = file.getFileName().toString();
                        if (!name.endsWith(".json")) continue;
                        class_2960 id = class_2960.method_60655(ns.getFileName().toString().replace("/", ""),
                                name.substring(0, name.length() - 5));
                        JsonElement json = StandInData.readData("dimension_type", id);
                        // The first type found for an id is kept, so a JSON file can't replace the
                        // vanilla ids added above. In the game, data packs can override them.
                        if (!target.containsId(id)) target.add(id, fromJson(json.getAsJsonObject()));
                    }
                }
            }
        }
    }
}
