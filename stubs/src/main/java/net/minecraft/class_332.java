// Stand-in for Minecraft 1.21.1: client/gui/DrawContext (class_332).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * 2D drawing on the scaled window. There is no device: fills and borders are dropped; drawn texts are
 * kept as plain strings so the stand-in can tell what a screen shows.
 */
public class class_332 {

    private final class_327 textRenderer;
    private final int scaledWidth;
    private final int scaledHeight;
    private final List<String> texts = new ArrayList<>();

    public class_332(class_327 textRenderer, int scaledWidth, int scaledHeight) {
        this.textRenderer = textRenderer;
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    public class_327 textRenderer() {
        return textRenderer;
    }

    /** getScaledWindowWidth */
    public int method_51421() {
        return scaledWidth;
    }

    /** getScaledWindowHeight */
    public int method_51443() {
        return scaledHeight;
    }

    /** fill: dropped. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    /** fillGradient: dropped. */
    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {
    }

    /** drawBorder: dropped. */
    public void method_49601(int x, int y, int width, int height, int color) {
    }

    /** drawText: the x after the text. */
    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        // Colour, y and shadow are ignored here; Minecraft's DrawContext draws the glyphs with
        // them.
        texts.add(text.getString());
        return x + textRenderer.method_27525(text);
    }

    /** drawText of a prepared line: the x after the text. */
    public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        texts.add(text.getString());
        return x + textRenderer.getWidth(text.getString());
    }

    /** The texts drawn so far, in order. */
    public List<String> textsDrawn() {
        return texts;
    }
}
