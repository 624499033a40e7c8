package dev.kian.chronoshift.client.animation;

import dev.kian.chronoshift.ChronoShift;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;

/**
 * Renders the seam of each active rift.
 *
 * <p>Each rift is drawn as camera-facing lens shapes: a halo, the tear itself and, around the
 * flash, a bright core. Each lens is a strip of quads down its length, narrowest at the ends, so
 * the outline is a pinched oval rather than a rectangle.</p>
 *
 * <p>All of it is built in one translucent buffer, which is flushed at the end when the
 * consumers are immediate.</p>
 */
@Environment(EnvType.CLIENT)
public final class RiftRenderer {
    /**
     * Quads per lens, from one end to the other.
     */
    private static final int SEGMENTS = 12;

    /**
     * Once set, rendering is skipped for the rest of the session; nothing here clears it.
     */
    private static boolean failed;

    private RiftRenderer() {
    }

    public static void render(WorldRenderContext context) {
        if (failed || MachineRift.active().isEmpty()) {
            return;
        }

        try {
            draw(context);
        } catch (Throwable throwable) {
            // A renderer failure must not take the whole world render down with it. Say so once,
            // then carry on without the seam: the rest of the effect is still there.
            failed = true;
            ChronoShift.LOGGER.warn("Der Lichtriss laesst sich auf diesem System nicht zeichnen. Der Effekt laeuft ohne ihn weiter.", throwable);
        }
    }

    private static void draw(WorldRenderContext context) {
        var consumers = context.consumers();
        if (consumers == null) {
            return;
        }

        // Interpolated tick progress keeps the seam's size moving smoothly between ticks.
        float tickDelta = context.tickCounter().method_60637(false);
        class_243 camera = context.camera().method_19326();
        class_4587 matrices = context.matrixStack();

        // Every lens of every rift goes into this one translucent buffer.
        var buffer = consumers.getBuffer(class_1921.method_23593());

        // Whether anything was drawn, so the buffer is only flushed when there is something in it.
        boolean drewAnything = false;

        for (MachineRift.Rift rift : MachineRift.active()) {
            float open = rift.open(tickDelta);
            if (open <= 0.01F) {
                continue;
            }

            float flash = rift.flash(tickDelta);
            class_243 c = rift.center();

            matrices.method_22903();
            // Translating by the offset from the camera keeps vertex coordinates small in
            // camera-relative space.
            matrices.method_22904(c.field_1352 - camera.field_1352, c.field_1351 - camera.field_1351, c.field_1350 - camera.field_1350);
            // The plane is turned to face the camera so the seam is readable whichever way the
            // player faces.
            matrices.method_22907(context.camera().method_23767());

            Matrix4f matrix = matrices.method_23760().method_23761();

            // Example: a fully open seam has half-width 0.275 and half-height 3.5.
            float width = RiftTuning.WIDTH * 0.5F * open;
            float height = RiftTuning.HEIGHT * 0.5F * open;

            // The halo first, so the seam is drawn over it rather than hidden in it.
            lens(
                    buffer, matrix,
                    1.3F * open * (1.0F + flash * 1.5F), height * 1.05F,
                    0.35F, 0.7F, 1.0F,
                    RiftTuning.GLOW_STRENGTH * 0.16F * (0.6F + flash)
            );

            // The body of the tear, thinning towards its ends.
            lens(
                    buffer, matrix,
                    width * (1.0F + flash * 3.0F), height,
                    0.85F, 0.95F, 1.0F,
                    0.85F
            );

            // The seam turns white-hot for the moment it admits or releases its matter.
            if (flash > 0.01F) {
                // A square core that grows with the flash, to 2.1 half-extent at peak.
                lens(
                        buffer, matrix,
                        2.1000001F * flash, 2.1000001F * flash,
                        1.0F, 1.0F, 1.0F,
                        flash * RiftTuning.GLOW_STRENGTH * 0.9F
                );
            }

            // Each push is matched by this pop, so the next rift starts from the camera frame
            // again.
            matrices.method_22909();
            drewAnything = true;
        }

        // Only immediate consumers are flushed here; other consumers are left to flush themselves.
        if (drewAnything && consumers instanceof class_4597.class_4598 immediate) {
            immediate.method_22994(class_1921.method_23593());
        }
    }

    /**
     * A lens shape of the given half-width and half-height, as a strip of quads.
     *
     * <p>Everything is written in the seam's own plane, and {@code matrix} carries that frame into
     * the world, turned towards the camera by {@link #draw}.</p>
     */
    private static void lens(
            class_4588 buffer, Matrix4f matrix,
            float width, float height,
            float r, float g, float b, float a
    ) {
        if (width <= 0.0F || height <= 0.0F || a <= 0.0F) {
            return;
        }

        // Each segment is one quad between two horizontal slices, going up from minus height to
        // plus height.
        for (int i = 0; i < SEGMENTS; i++) {
            float t0 = i / (float) SEGMENTS;
            float t1 = (i + 1) / (float) SEGMENTS;

            float y0 = (t0 * 2.0F - 1.0F) * height;
            float y1 = (t1 * 2.0F - 1.0F) * height;

            float w0 = width * shape(t0);
            float w1 = width * shape(t1);

            // Vertex order runs round the quad; changing it would twist or flip the face.
            buffer.method_22918(matrix, -w0, y0, 0.0F).method_22915(r, g, b, a);
            buffer.method_22918(matrix, -w1, y1, 0.0F).method_22915(r, g, b, a);
            buffer.method_22918(matrix, w1, y1, 0.0F).method_22915(r, g, b, a);
            buffer.method_22918(matrix, w0, y0, 0.0F).method_22915(r, g, b, a);
        }
    }

    /**
     * The fraction of the width a vertical slice uses at parameter {@code t}: 0 at the two ends,
     * 1 at the middle, along a half sine.
     *
     * <p>The exponent below one collapses the ends sharply while narrowing the shoulders only
     * slightly, so the outline reads as an oval rather than a diamond.</p>
     */
    private static float shape(float t) {
        // The exponent 0.55 widens the curve near the middle; at t 0.25 the sine is about 0.71 and
        // the slice about 0.83.
        return (float) Math.pow(Math.sin(t * Math.PI), 0.55);
    }
}
