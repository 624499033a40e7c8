// Stand-in for Minecraft 1.21.1: client/gl/PostEffectProcessor (class_279).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A post effect read from its JSON (assets/<ns>/<path>) with the programs of its passes
 * (assets/<ns>/shaders/program/<name>.json). There is no device and no framebuffer to draw into:
 * running it draws nothing, but the uniforms the programs declare keep the values set on them.
 */
public class class_279 {

    private final class_2960 id;
    private final Map<String, Float> uniforms = new HashMap<>();

    /** Reads the effect; fails like the game when the JSON is missing or malformed. */
    public class_279(class_2960 id) throws IOException {
        this.id = id;
        JsonObject json = readJson("assets/" + id.method_12836() + "/" + id.method_12832());
        if (json == null) {
            throw new IOException("Post effect not found: " + id);
        }
        try {
            for (JsonElement pass : json.getAsJsonArray("passes")) {
                String name = pass.getAsJsonObject().get("name").getAsString();
                readProgramUniforms(name);
            }
        } catch (RuntimeException e) {
            throw new IOException("Invalid post effect " + id + ": " + e.getMessage(), e);
        }
    }

    private static JsonObject readJson(String path) throws IOException {
        try {
            JsonElement json = StandInData.read(path);
            return json == null ? null : json.getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** The game's own programs (blit, ...) are not on the class path; their uniforms stay unknown. */
    private void readProgramUniforms(String name) throws IOException {
        int colon = name.indexOf(':');
        String ns = colon < 0 ? "minecraft" : name.substring(0, colon);
        JsonObject program = readJson("assets/" + ns + "/shaders/program/" + name.substring(colon + 1) + ".json");
        if (program == null || !program.has("uniforms")) {
            return;
        }
        for (JsonElement uniform : program.getAsJsonArray("uniforms")) {
            JsonObject u = uniform.getAsJsonObject();
            float first = u.has("values") && u.getAsJsonArray("values").size() > 0 ? u.getAsJsonArray("values").get(0).getAsFloat() : 0F;
            uniforms.putIfAbsent(u.get("name").getAsString(), first);
        }
    }

    /** setUniforms: a name no pass declares is ignored, as the game does. */
    public void method_57799(String name, float value) {
        uniforms.computeIfPresent(name, (k, old) -> value);
    }

    /** The uniform's current (first) value, or null when no pass declares it. */
    public Float getUniform(String name) {
        return uniforms.get(name);
    }

    public class_2960 getId() {
        return id;
    }

    /** Runs the passes over the framebuffer: no device, nothing is drawn. */
    public void render(float tickDelta) {
    }

    public void close() {
    }
}
