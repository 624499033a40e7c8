// Stand-in for Minecraft 1.21.1: client/render/GameRenderer (class_757).
package net.minecraft;

import java.io.IOException;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders a frame with no device: places the camera, computes the FOV, fires the world render events,
 * runs the post effect, draws the HUD and the open screen into a context that keeps only texts.
 */
public class class_757 {

    private static final Logger LOGGER = LoggerFactory.getLogger("GameRenderer");
    /** The FOV option's default, "Normal". */
    private static final double FOV_SETTING = 70.0;

    private final class_310 client;
    private final StandInWindow window;
    private final class_4184 camera = new class_4184();
    private final class_327 textRenderer = new class_327();
    private final class_4597.class_4598 consumers = new class_4597.class_4598();
    private class_279 postProcessor;
    private double lastFov = FOV_SETTING;
    private List<String> lastTexts = List.of();

    public class_757(class_310 client, StandInWindow window) {
        this.client = client;
        this.window = window;
    }

    public class_4184 getCamera() {
        return camera;
    }

    /** getFov */
    public double method_3196(class_4184 camera, float tickDelta, boolean changingFov) {
        // Arguments are ignored and 70 comes back; the game's getFov applies the FOV option, speed
        // effects and submersion.
        return FOV_SETTING;
    }

    /** The FOV of the last frame, as the projection used it. */
    public double getLastFov() {
        return lastFov;
    }

    /** The texts the HUD and the screen drew in the last frame. */
    public List<String> getLastTexts() {
        return lastTexts;
    }

    /** render: one frame. */
    public void method_3192(class_9779 tickCounter, boolean tick) {
        float tickDelta = tickCounter.method_60637(true);
        if (client.field_1687 != null && client.field_1724 != null) {
            renderWorld(tickCounter, tickDelta);
        }
        class_332 context = new class_332(textRenderer, window.getScaledWidth(), window.getScaledHeight());
        if (client.field_1687 != null) {
            HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
        }
        if (client.field_1755 != null) {
            client.field_1755.render(context, 0, 0, tickDelta);
        }
        lastTexts = context.textsDrawn();
    }

    private void renderWorld(class_9779 tickCounter, float tickDelta) {
        camera.method_19321(client.field_1687, client.field_1724, false, false, tickDelta);
        lastFov = method_3196(camera, tickDelta, true);
        WorldContext context = new WorldContext(this, client.field_1687, camera, tickCounter, new class_4587(), consumers);
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(context);
        consumers.drawAll();
        if (postProcessor != null) {
            postProcessor.render(tickDelta);
        }
    }

    /** loadPostProcessor: replaces the post effect; on failure there is none and a warning is logged. */
    private void method_3168(class_2960 id) {
        if (postProcessor != null) {
            postProcessor.close();
            postProcessor = null;
        }
        try {
            postProcessor = new class_279(id);
        } catch (IOException e) {
            LOGGER.warn("Post-Effekt {} liess sich nicht laden", id, e);
        }
    }

    /** getPostProcessor */
    public class_279 method_3183() {
        return postProcessor;
    }

    /** disablePostProcessor */
    public void method_3207() {
        if (postProcessor != null) {
            postProcessor.close();
        }
        postProcessor = null;
    }

    private record WorldContext(class_757 gameRenderer, class_638 world, class_4184 camera, class_9779 tickCounter,
                                class_4587 matrixStack, class_4597 consumers) implements WorldRenderContext {
    }
}
