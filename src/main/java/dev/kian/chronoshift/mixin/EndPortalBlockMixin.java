/*
 * Intercepts the end portal's target computation at its head. Only when the world key equals
 * class_1937.field_25181 does it ask TimelineExcursion.endExitTarget for a destination, and a
 * non-null answer replaces the vanilla target.
 */
package dev.kian.chronoshift.mixin;

import dev.kian.chronoshift.timeline.TimelineExcursion;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2334;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_5454;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Betritt eine Entität im Ende ein Endportal, kann {@link TimelineExcursion} das
 * Ziel auf eine Zeitlinie umlenken.
 */
@Mixin(class_2334.class)
public abstract class EndPortalBlockMixin {

    @Inject(method = "method_60770", at = @At("HEAD"), cancellable = true)
    private void chronoshift$exitIntoTimeline(class_3218 world, class_1297 entity, class_2338 pos,
            CallbackInfoReturnable<class_5454> cir) {
        // Any other world returns without touching the callback, so the original method computes
        // its own target.
        if (!class_1937.field_25181.equals(world.method_27983())) {
            return;
        }
        class_5454 target = TimelineExcursion.endExitTarget(world, entity);
        // A null from endExitTarget means no redirect, and the vanilla target is used unchanged.
        if (target != null) {
            cir.setReturnValue(target);
        }
    }
}
