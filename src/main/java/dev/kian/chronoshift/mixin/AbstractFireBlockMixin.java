/*
 * Injects at the head of the fire block's static world check and returns true early for any world
 * whose key RuntimeDimensionManager reports as a runtime dimension. Every other world falls
 * through to the original method.
 */
package dev.kian.chronoshift.mixin;

import dev.kian.chronoshift.timeline.RuntimeDimensionManager;

import net.minecraft.class_1937;
import net.minecraft.class_4770;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Erlaubt das Zünden von Portalen auch in den zur Laufzeit angelegten
 * Zeitlinien-Dimensionen.
 */
@Mixin(class_4770.class)
public abstract class AbstractFireBlockMixin {

    @Inject(method = "method_30366", at = @At("HEAD"), cancellable = true)
    private static void chronoshift$allowPortalsInTimelines(class_1937 world, CallbackInfoReturnable<Boolean> cir) {
        if (RuntimeDimensionManager.isRuntimeDimension(world.method_27983())) {
            // Setting a return value on this cancellable callback skips the original body, so no
            // other check runs for these worlds.
            cir.setReturnValue(true);
        }
    }
}
