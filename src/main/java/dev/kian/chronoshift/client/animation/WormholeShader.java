package dev.kian.chronoshift.client.animation;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.client.mixin.GameRendererAccessor;
import dev.kian.chronoshift.config.ChronoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_757;

import org.jetbrains.annotations.Nullable;

/**
 * Loads the wormhole teleport post-processing shader and feeds it the per-frame
 * animation parameters, so the game itself warps, spins, and blurs rather than a
 * black sheet being painted over the image.
 *
 * <p>The shader is a "post-processor": Minecraft renders the world into an
 * off-screen buffer, runs our GLSL over that image to distort it, and only then
 * shows it. We load our effect by resource id into the game renderer's single
 * post-processor slot through {@link GameRendererAccessor}, rather than
 * hand-rolling buffer plumbing, and clear it again when the animation ends.</p>
 *
 * <p>{@link #update()} loads or clears the shader; {@link #updateUniforms(float)}
 * is called from {@code GameRendererMixin} at the head of each frame. A failed load
 * degrades to "no screen effect".</p>
 */
@Environment(EnvType.CLIENT)
public final class WormholeShader {

    /** Resource id of the post-effect JSON (shaders/post/wormhole.json). Loaded
     * through the game renderer so the JSON and the fsh it names resolve normally. */
    private static final class_2960 POST_EFFECT = ChronoShift.id("shaders/post/wormhole.json");

    /**
     * The post-processor WE loaded, kept by reference so we can tell ours apart
     * from any other effect occupying the same single slot. When the slot holds
     * this exact instance, we own it and are allowed to clear it.
     */
    @Nullable
    private static class_279 ours;

    /**
     * Sticky failure flag. If the effect ever fails to load, we stop retrying for
     * this session rather than hammering the loader every frame. The rest of the
     * animation keeps working without the warp.
     */
    private static boolean failed;

    private WormholeShader() {}

    /**
     * Decides whether the warp should be live, then loads or clears the shader to
     * match.
     */
    public static void update() {
        class_310 client = class_310.method_1551();
        class_757 renderer = client.field_1773;
        // This can run before the game renderer exists, so it simply does nothing until it does.
        if (renderer == null) {
            return;
        }

        // The warp only runs while an animation plays AND the player opted into the
        // screen warp. If either goes false, make sure it's off.
        boolean wanted = TravelAnimation.isRunning()
                && ChronoConfig.get().useScreenShader
                && !failed;

        // The failed flag is part of wanted, so after one failed load this path only ever clears
        // the slot and never retries.
        if (!wanted) {
            disable(renderer);
            return;
        }

        // Already loaded (and it's still installed): leave it.
        if (renderer.method_3183() == ours && ours != null) {
            return;
        }

        load(renderer);
    }

    /**
     * Installs our shader by resource id through the game renderer invoker, so the
     * full pipeline (JSON parse + buffer allocation) runs normally. If nothing ends
     * up installed, marks us as failed and logs a warning.
     */
    private static void load(class_757 renderer) {
        ((GameRendererAccessor) renderer).chronoshift$loadPostProcessor(POST_EFFECT);

        // Success is judged only by whether the slot holds anything afterwards, because the loader
        // call reports nothing itself.
        class_279 loaded = renderer.method_3183();
        if (loaded == null) {
            failed = true;
            ours = null;
            ChronoShift.LOGGER.warn("Der Wurmloch-Shader konnte nicht geladen werden. Die Reiseanimation laeuft ohne Bildverzerrung weiter; alles andere bleibt unveraendert.");
        } else {
            ours = loaded;
        }
    }

    /**
     * Clears our shader from the slot, but ONLY if we own it right now; whatever
     * else is in the slot is left untouched.
     */
    private static void disable(class_757 renderer) {
        if (ours == null) {
            return; // ours not loaded
        }
        // The slot is cleared only while it still holds our instance; if another effect replaced
        // it, that effect stays and we just drop our reference.
        if (renderer.method_3183() == ours) {
            renderer.method_3207();
        }
        // The reference is dropped either way, so updateUniforms stops writing to an instance that
        // is no longer installed.
        ours = null;
    }

    /**
     * Pushes the live animation parameters into the shader's uniforms. Does nothing
     * while our shader is not loaded.
     */
    public static void updateUniforms(float tickDelta) {
        if (ours == null) {
            return;
        }
        // These uniform names must match the names declared in the wormhole post-effect shader
        // files.
        ours.method_57799("PullAmount", TravelAnimation.pull(tickDelta));
        ours.method_57799("SwirlAmount", TravelAnimation.swirl(tickDelta));
        ours.method_57799("BlurAmount", TravelAnimation.blur(tickDelta));
        ours.method_57799("TintAmount", TravelAnimation.tint(tickDelta));
        ours.method_57799("Time", TravelAnimation.time(tickDelta));
    }

    /**
     * Whether our warp shader is currently loaded.
     *
     * @return true while we hold a loaded shader
     */
    public static boolean isActive() {
        return ours != null;
    }
}
