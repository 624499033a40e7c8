/*
 * Wires up the client side at startup: the time machine screen, the lava tank's render layer, and
 * the hooks for the travel and rift effects. Both effects are started by server payloads, whose
 * handlers defer the start onto the client thread through execute. Each effect then advances on
 * every end-of-client-tick. The rift is drawn in the world after translucent geometry, and the
 * warp overlay is drawn on the HUD.
 */
package dev.kian.chronoshift.client;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.client.animation.AnimationOverlay;
import dev.kian.chronoshift.client.animation.MachineRift;
import dev.kian.chronoshift.client.animation.RiftRenderer;
import dev.kian.chronoshift.client.animation.TravelAnimation;
import dev.kian.chronoshift.client.animation.WormholeShader;
import dev.kian.chronoshift.client.screen.ScreenSelfTest;
import dev.kian.chronoshift.client.screen.TimeMachineScreen;
import dev.kian.chronoshift.network.MachineRiftPayload;
import dev.kian.chronoshift.network.TravelAnimationPayload;
import dev.kian.chronoshift.registry.ModBlocks;
import dev.kian.chronoshift.registry.ModScreenHandlers;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1921;
import net.minecraft.class_3929;

/** Client-only initializer: screens and animations. */
@Environment(EnvType.CLIENT)
public class ChronoShiftClient implements ClientModInitializer {
    /**
     * Every hook here stays registered for the whole client session; only the rift gets an
     * explicit reset, on disconnect.
     */
    @Override
    public void onInitializeClient() {
        // Screens opened through the TIME_MACHINE handler type are built with TimeMachineScreen's
        // constructor.
        class_3929.method_17542(ModScreenHandlers.TIME_MACHINE, TimeMachineScreen::new);
        ScreenSelfTest.registerIfEnabled();

        // Render layer for the lava tank block.
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.LAVA_TANK, class_1921.method_23581());

        // Server tells clients to play the travel animation.
        ClientPlayNetworking.registerGlobalReceiver(TravelAnimationPayload.ID,
                (payload, context) -> context.client().execute(() ->
                        TravelAnimation.start(payload.stage(), payload.durationTicks())));
        // The travel animation advances once per client tick, at tick end; AnimationOverlay
        // interpolates its curves between these ticks with tickDelta.
        ClientTickEvents.END_CLIENT_TICK.register(client -> TravelAnimation.tick());

        // Machine rift effect started by the server; playback runs locally.
        ClientPlayNetworking.registerGlobalReceiver(MachineRiftPayload.ID,
                (payload, context) -> context.client().execute(() -> MachineRift.start(payload)));
        // This is one of three listeners on the same end-of-tick event; they run in registration
        // order.
        ClientTickEvents.END_CLIENT_TICK.register(client -> MachineRift.tick());
        // Drop any running rift on disconnect.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> MachineRift.reset());
        // The rift is drawn in world space, separately from the 2D HUD overlay registered below.
        WorldRenderEvents.AFTER_TRANSLUCENT.register(RiftRenderer::render);

        // The warp 2D overlay is superimposed on the entire viewport.
        HudRenderCallback.EVENT.register((context, tickCounter) ->
                AnimationOverlay.render(context, tickCounter.method_60637(false)));

        // Update the wormhole shader every tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> WormholeShader.update());

        ChronoShift.LOGGER.info("ChronoShift Client bereit.");
    }
}
