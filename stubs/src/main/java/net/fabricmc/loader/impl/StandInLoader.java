// Stand-in for Fabric Loader: reads each fabric.mod.json on the class path and runs its entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class StandInLoader implements FabricLoader {

    public static final StandInLoader INSTANCE = new StandInLoader();

    private Path runDirectory = Path.of("run");
    private boolean initialized;

    private StandInLoader() {
    }

    public Path getRunDirectory() {
        return runDirectory;
    }

    public void setRunDirectory(Path runDirectory) {
        this.runDirectory = runDirectory;
    }

    @Override
    public Path getConfigDir() {
        return runDirectory.resolve("config");
    }

    /** Every fabric.mod.json on the class path, parsed. */
    static List<JsonObject> modDescriptions() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }

    /** Runs the "main" entrypoints, then on the client the "client" ones; once per process. */
    public synchronized void initializeMods(EnvType side) {
        if (initialized) {
            return;
        }
        initialized = true;
        // Only "main" entrypoints and, on the client, "client" ones run here, while Fabric Loader
        // also runs "server" entrypoints on a dedicated server.
        for (JsonObject mod : modDescriptions()) {
            for (String className : entrypoints(mod, "main")) {
                ((ModInitializer) instantiate(className)).onInitialize();
            }
        }
        if (side == EnvType.CLIENT) {
            for (JsonObject mod : modDescriptions()) {
                for (String className : entrypoints(mod, "client")) {
                    ((ClientModInitializer) instantiate(className)).onInitializeClient();
                }
            }
        }
    }

    private static List<String> entrypoints(JsonObject mod, String name) {
        List<String> classes = new ArrayList<>();
        if (mod.has("entrypoints") && mod.getAsJsonObject("entrypoints").has(name)) {
            for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray(name)) {
                classes.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
            }
        }
        return classes;
    }

    private static Object instantiate(String className) {
        try {
            // Each entrypoint must be a class with a no-argument constructor, so an "adapter"
            // field is ignored and a "Class::member" value, which Fabric Loader accepts, fails
            // here.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Entrypoint " + className + " konnte nicht erzeugt werden", e);
        }
    }
}
