// Stand-in for Fabric API: client/rendering/v1/WorldRenderContext.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_757;
import net.minecraft.class_9779;

/** What a world render event gets: the frame's renderer, world, camera, tick counter, matrices and buffers. */
public interface WorldRenderContext {

    class_757 gameRenderer();

    class_638 world();

    class_4184 camera();

    class_9779 tickCounter();

    class_4587 matrixStack();

    /** The vertex consumers; may be null. */
    class_4597 consumers();
}
