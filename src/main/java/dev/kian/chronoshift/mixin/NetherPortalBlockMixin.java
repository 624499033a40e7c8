/*
 * Wraps the MinecraftServer.method_3847 call inside the nether portal's method_60770, which
 * fetches a world by key. The original lookup still runs through original.call. Its result,
 * together with the portal's current world and the entity, goes to
 * TimelineExcursion.netherExitWorld, whose return value is the world the portal code continues
 * with.
 */
package dev.kian.chronoshift.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.kian.chronoshift.timeline.TimelineExcursion;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2423;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Umschließt den {@code MinecraftServer.method_3847}-Aufruf, mit dem das
 * Nether-Portal seine Zielwelt holt, damit {@link TimelineExcursion} diese auf
 * eine Zeitlinie umlenken kann.
 */
@Mixin(class_2423.class)
public abstract class NetherPortalBlockMixin {

    /**
     * The parameters after original are the surrounding method's own arguments, which
     * WrapOperation lets the handler capture in order after the wrapped call's arguments.
     */
    @WrapOperation(method = "method_60770", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/MinecraftServer;method_3847(Lnet/minecraft/class_5321;)Lnet/minecraft/class_3218;"))
    private class_3218 chronoshift$exitIntoTimeline(MinecraftServer server, class_5321<class_1937> key,
            Operation<class_3218> original, class_3218 world, class_1297 entity, class_2338 pos) {
        // Calling original exactly once keeps the vanilla lookup, and any other wrappers on this
        // call, in the chain. Whatever netherExitWorld returns replaces that lookup's result.
        return TimelineExcursion.netherExitWorld(world, entity, original.call(server, key));
    }
}
