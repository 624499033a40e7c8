package dev.kian.chronoshift.client.mixin;

import dev.kian.chronoshift.client.animation.TravelAnimation;
import dev.kian.chronoshift.client.animation.WormholeShader;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Frames the travel animation with the field of view and feeds the wormhole shader
 * its per-frame parameters.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public class GameRendererMixin {

    /**
     * Offsets the final FOV for the duration of the travel animation.
     */
    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void chronoshift$widenFov(class_4184 camera, float tickDelta, boolean changingFov,
                                      CallbackInfoReturnable<Double> info) {
        if (!TravelAnimation.isRunning()) {
            return;
        }
        double shift = TravelAnimation.fovShift(tickDelta);
        // An exact zero skips the write, so the vanilla return value is left untouched when
        // nothing would change.
        if (shift == 0.0) {
            return;
        }
        double fov = info.getReturnValueD() + shift;
        // Clamp to a sane band so it can never break the projection matrix.
        info.setReturnValue(Math.max(20.0, Math.min(150.0, fov)));
    }

    /**
     * Feeds the wormhole shader its per-frame animation parameters at the head of
     * the frame render, so it composites this frame's image.
     */
    @Inject(method = "method_3192", at = @At("HEAD"))
    private void chronoshift$feedShader(class_9779 tickCounter, boolean tick, CallbackInfo info) {
        // The shader only reads the uniforms while running; updateUniforms also does nothing
        // itself when our shader is not loaded.
        if (TravelAnimation.isRunning()) {
            // The false argument is passed to the tick counter as shown, and the same value feeds
            // every uniform so they stay in step within one frame.
            WormholeShader.updateUniforms(tickCounter.method_60637(false));
        }
    }
}
