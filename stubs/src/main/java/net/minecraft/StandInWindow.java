// Stand-in for Minecraft 1.21.1: client/util/Window (no device: a size, a GUI scale and the main framebuffer).
package net.minecraft;

/** The game window: framebuffer size in pixels and the GUI scale that gives the scaled size screens are laid out in. */
public final class StandInWindow {

    private final int width;
    private final int height;
    private final int scale;
    private final class_276 framebuffer;

    public StandInWindow(int width, int height, int scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.framebuffer = new class_276(width, height);
    }

    /** Scaled width, rounded up: 427 for 854 pixels at scale 2. */
    public int getScaledWidth() {
        return (width + scale - 1) / scale;
    }

    public int getScaledHeight() {
        return (height + scale - 1) / scale;
    }

    public class_276 getFramebuffer() {
        return framebuffer;
    }
}
