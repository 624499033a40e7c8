package dev.kian.chronoshift.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the private game renderer post-processor loader so the wormhole shader is
 * installed through the same path the game uses for its own post effects, rather
 * than hand-rolling the framebuffer plumbing.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public interface GameRendererAccessor {

    /** Loads the named post-effect into the post-processor slot. */
    @Invoker("method_3168")
    void chronoshift$loadPostProcessor(class_2960 postEffect);
}
