/*
 * Runs at the head of the entity teleport method that takes a target descriptor, before the move
 * happens. It passes the entity and target.comp_2820() to TimelineExcursion.onTeleport, and it
 * never cancels or alters the teleport.
 */
package dev.kian.chronoshift.mixin;

import dev.kian.chronoshift.timeline.TimelineExcursion;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_5454;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Meldet jede Teleportation einer Entität aus einer Server-Welt an
 * {@link TimelineExcursion}, damit deren Herkunft gemerkt werden kann.
 */
@Mixin(class_1297.class)
public abstract class EntityTeleportMixin {

    @Inject(method = "method_5731(Lnet/minecraft/class_5454;)Lnet/minecraft/class_1297;", at = @At("HEAD"))
    private void chronoshift$rememberOrigin(class_5454 target, CallbackInfoReturnable<class_1297> cir) {
        // The cast through Object is needed because the mixin class is not a subtype of the entity
        // class at compile time. At runtime this is the entity.
        class_1297 self = (class_1297) (Object) this;
        // Only server worlds are reported, so client-side entities pass through untouched.
        if (self.method_37908() instanceof class_3218) {
            TimelineExcursion.onTeleport(self, target.comp_2820());
        }
    }
}
