package dev.kian.chronoshift.client.mixin;

import dev.kian.chronoshift.client.animation.MachineRift;
import dev.kian.chronoshift.client.animation.TravelAnimation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_3532;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Jolts the camera while the travel animation or the machine rift plays. The
 * screen shader only warps the image, so without this a first-person player's view
 * never shakes.
 *
 * <p>The camera update has already applied the player's position and look angles;
 * this runs at the end (TAIL) and nudges the result for a tremor, scaled by the
 * effect strength. The wobble is built from time-based sines. Nothing changes while
 * inactive.</p>
 */
@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class CameraMixin {

    @Shadow private float field_18718;
    @Shadow private float field_18717;

    @Shadow protected abstract void method_19325(float yaw, float pitch);
    @Shadow protected abstract void method_19324(float x, float y, float z);

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void chronoshift$shake(class_1922 area, class_1297 focusedEntity, boolean thirdPerson,
                                   boolean inverseView, float tickDelta, CallbackInfo info) {
        // The wormhole jolt and the machine rift shake both scale with their own
        // progress, so they fade with the effect and nothing changes while inactive.
        // Take whichever is stronger at this instant.
        double travel = TravelAnimation.isRunning()
                ? TravelAnimation.shake(tickDelta) * TravelAnimation.shakeStrength()
                : 0.0;
        // MachineRift.shake already includes the configured strength, so only the travel shake
        // is multiplied by it here.
        double strength = Math.max(travel, MachineRift.shake(tickDelta));
        // The cutoff skips the trig and camera writes when the effect has faded to an invisible
        // amount.
        if (strength <= 0.0001) {
            return;
        }

        // Product of two detuned sines per axis: a cheap jiggle from ms-time that
        // never uses random state.
        long time = System.nanoTime() / 1_000_000L;
        // The two frequencies are not simple multiples of each other, so the product does not show
        // an obvious repeating beat. Wall-clock time keeps the wobble frame-rate independent.
        float fast = (float) Math.sin(time * 0.061) * (float) Math.sin(time * 0.0233);
        float slow = (float) Math.cos(time * 0.037) * (float) Math.cos(time * 0.0117);

        // At strength 1 the yaw and pitch can move by up to 2.6 degrees, because each product of
        // two sines stays within minus one to one.
        float amplitude = (float) (strength * 2.6);
        method_19325(field_18718 + fast * amplitude,
                class_3532.method_15363(field_18717 + slow * amplitude, -90f, 90f));

        // A small positional tremor (up to 0.16 at strength 1), small enough to
        // read as a shake rather than noise.
        float shift = (float) (strength * 0.16);
        // The move runs after the camera's own positioning, so the offset applies to the final
        // camera position without touching the entity.
        method_19324(slow * shift, fast * shift, 0f);
    }
}
