package dev.kian.chronoshift.client.animation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * Warp 2D overlay. Everything in full-screen coordinates, in
 * effect only while a jump runs:
 *
 * <ul>
 *   <li><b>Tint</b> — a cool blue gradient over the whole viewport.</li>
 *   <li><b>Vignette</b> — dark bands closing in from the edges.</li>
 *   <li><b>Tunnel</b> — pseudo-random fixed seed, so the streak field does not flicker
 *       in every frame. Streaks move from the center outward.</li>
 *   <li><b>Flash</b> — white, quadratic curve: a short, bright flash.</li>
 *   <li><b>Rift</b> — a jagged light strip through the center.</li>
 * </ul>
 *
 * <p>Tint, vignette and tunnel are multiplied by {@code overlayScale}: while the wormhole shader
 * is active, the 2D overlay is toned down.
 */
@Environment(EnvType.CLIENT)
public final class AnimationOverlay {

    private static final int VIGNETTE_STEPS = 24;

    private static final int TUNNEL_STREAKS = 90;
    private static final class_5819 RANDOM = class_5819.method_43049(0x5EEDL);

    private AnimationOverlay() {}

    public static void render(class_332 context, float tickDelta) {
        if (!TravelAnimation.isRunning()) {
            return;
        }
        class_310 client = class_310.method_1551();
        int screenWidth = context.method_51421();
        int screenHeight = context.method_51443();

        float pull = TravelAnimation.pull(tickDelta);
        float tint = TravelAnimation.tint(tickDelta);
        float tunnel = TravelAnimation.tunnel(tickDelta);
        float flash = TravelAnimation.flash(tickDelta);
        float rift = TravelAnimation.rift(tickDelta);

        // With the wormhole shader active, the overlay is toned down.
        float overlayScale = WormholeShader.isActive() ? AnimationTuning.OVERLAY_WITH_SHADER : 1.0F;

        if (tint > 0f) {
            drawTint(context, screenWidth, screenHeight, tint * overlayScale);
        }
        if (pull > 0f) {
            drawVignette(context, screenWidth, screenHeight, pull * overlayScale);
        }
        if (tunnel > 0f) {
            drawTunnel(context, screenWidth, screenHeight, tunnel * overlayScale,
                    client.field_1724 == null ? 0 : client.field_1724.field_6012, tickDelta);
        }
        if (flash > 0f) {
            drawFlash(context, screenWidth, screenHeight, flash);
        }
        if (rift > 0f) {
            drawRift(context, screenWidth, screenHeight, rift);
        }
    }

    /** Cool blue vertical gradient over the whole screen. */
    private static void drawTint(class_332 context, int w, int h, float strength) {
        // Maximum alpha is 0x5A of 255, so the tint never hides the view fully.
        int alpha = (int) (0x5A * class_3532.method_15363(strength, 0f, 1f));
        if (alpha <= 0) {
            return;
        }
        int topColor = color(alpha, 0x3C, 0x50, 0x82);
        int bottomColor = color(alpha, 0x14, 0x1E, 0x46);
        context.method_25296(0, 0, w, h, topColor, bottomColor);
    }

    /** Edge dimming that intensifies towards the edges — as if HUD and world were sucked inwards. */
    private static void drawVignette(class_332 context, int w, int h, float strength) {
        // 0.48 keeps the innermost band just short of the screen centre at full strength.
        int maxInset = (int) (Math.min(w, h) * 0.48F * strength);
        if (maxInset <= 0) {
            return;
        }
        for (int i = 0; i < VIGNETTE_STEPS; i++) {
            float t = (float) i / VIGNETTE_STEPS;
            int inset = (int) (maxInset * t);
            // Alpha drops linearly from the edge inward; at strength 1 the outer band is about 40
            // and the inner ones fade towards 0.
            int alpha = (int) (255f * strength * (1f - t) * 0.16f);
            if (alpha <= 0) {
                continue;
            }
            int c = color(alpha, 0x04, 0x00, 0x0C);
            // At least one pixel thick so small insets still draw.
            int band = Math.max(1, maxInset / VIGNETTE_STEPS);
            // Four bands on the edges (top, bottom, left, right).
            context.method_25294(0, inset, w, inset + band, c);
            context.method_25294(0, h - inset - band, w, h - inset, c);
            context.method_25294(inset, 0, inset + band, h, c);
            context.method_25294(w - inset - band, 0, w - inset, h, c);
        }
    }

    /** Pseudo time tunnel: fixed-seed streaks on a radial path (no flickering!). */
    private static void drawTunnel(class_332 context, int w, int h, float strength, int age, float tickDelta) {
        int cx = w / 2;
        int cy = h / 2;
        // Continuous advance — age counts ticks, tickDelta interpolates between frames.
        float phase = (age + tickDelta) * 0.35f;
        // Strength also lowers the streak count; 0.5 gives 45 streaks.
        int streaks = (int) (TUNNEL_STREAKS * strength);

        // Fix the seed per call so the field does not wander.
        RANDOM.method_43052(0x5EEDL);
        for (int i = 0; i < streaks; i++) {
            double angle = RANDOM.method_43058() * Math.PI * 2.0;
            float speed = 0.6f + RANDOM.method_43057() * 1.6f;
            float offset = RANDOM.method_43057();
            // 0 at the center -> 1 at the edge, looped.
            float progress = (phase * speed * 0.08f + offset) % 1f;
            float eased = progress * progress; // Ease: streaks accelerate outwards

            int startRadius = (int) (eased * Math.max(w, h) * 0.7f);
            int length = (int) (10f + eased * 140f * strength);
            int alpha = (int) (255f * strength * Math.min(1f, eased * 2.2f));
            // Very faint streaks are skipped to save fills.
            if (alpha <= 4) {
                continue;
            }
            int x1 = cx + (int) (Math.cos(angle) * startRadius);
            int y1 = cy + (int) (Math.sin(angle) * startRadius);
            int x2 = cx + (int) (Math.cos(angle) * (startRadius + length));
            int y2 = cy + (int) (Math.sin(angle) * (startRadius + length));
            drawLine(context, x1, y1, x2, y2, color(alpha, 0xDC, 0xEB, 0xFF));
        }
    }

    /**
     * Flash: concentric white rectangles that fade in with the strength, followed by a
     * full-screen white fill with quadratic alpha.
     */
    private static void drawFlash(class_332 context, int w, int h, float strength) {
        float k = class_3532.method_15363(strength, 0f, 1f);

        // Concentric bands, the outer ones starting earlier.
        int rings = 10;
        for (int i = 0; i < rings; i++) {
            float t = (float) i / rings;
            // Ring i appears once k passes 0.07 times i and is fully on 0.35 later, so the outer
            // ring (i = 0) starts first.
            float fadeIn = AnimationTuning.ramp(k, t * 0.7f, t * 0.7f + 0.35f);
            if (fadeIn <= 0f) {
                continue;
            }
            int inset = (int) (w * 0.5f * (1f - t) * 0.9f);
            int vInset = (int) (h * 0.5f * (1f - t) * 0.9f);
            int alpha = (int) (110f * fadeIn);
            context.method_25294(inset, vInset, w - inset, h - vInset, color(alpha, 0xFF, 0xFF, 0xFF));
        }

        // Full-screen white fill over the rest.
        int fillAlpha = (int) (255f * k * k);
        if (fillAlpha > 0) {
            context.method_25294(0, 0, w, h, color(fillAlpha, 0xFF, 0xFF, 0xFF));
        }
    }

    /** A jagged light strip through the center, as if the rift were lying open. */
    private static void drawRift(class_332 context, int w, int h, float strength) {
        // A fixed seed keeps the jagged shape the same each frame; it also resets the shared
        // generator used by the tunnel.
        RANDOM.method_43052(0x21F7L);
        int cy = h / 2;
        int segments = 26;
        int previousX = 0;
        int previousY = cy;
        for (int s = 1; s <= segments; s++) {
            int x = w * s / segments;
            // Vertical offset is up to ±17.5 % of the height at full strength.
            int y = cy + (int) ((RANDOM.method_43057() - 0.5f) * h * 0.35f * strength);
            int thickness = (int) (1f + 5f * strength);
            drawThickLine(context, previousX, previousY, x, y, thickness,
                    color((int) (255f * strength), 0xFF, 0xFF, 0xFF));
            previousX = x;
            previousY = y;
        }
    }

    private static void drawLine(class_332 context, int x1, int y1, int x2, int y2, int c) {
        drawThickLine(context, x1, y1, x2, y2, 1, c);
    }

    /** 'Line' as a fill of squares — simple, reliable, little code for the effect. */
    private static void drawThickLine(class_332 context, int x1, int y1, int x2, int y2, int size, int c) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int steps = Math.max(Math.abs(dx), Math.abs(dy));
        if (steps <= 0) {
            return;
        }
        // At most about 161 squares per line; a 800-pixel line steps every 5 pixels.
        int stride = Math.max(1, steps / 160); // Cap the number of fills for long strips.
        for (int s = 0; s <= steps; s += stride) {
            // Multiplying before dividing keeps integer steps accurate along the line.
            int x = x1 + dx * s / steps;
            int y = y1 + dy * s / steps;
            context.method_25294(x, y, x + size, y + size, c);
        }
    }

    private static int color(int alpha, int red, int green, int blue) {
        // Only alpha is clamped; colour parts must already be in 0..255.
        return (class_3532.method_15340(alpha, 0, 255) << 24) | (red << 16) | (green << 8) | blue;
    }
}
