// Stand-in for Minecraft 1.21.1: client/gl/Framebuffer (class_276).
package net.minecraft;

/** A render target of a size in pixels; with no device it holds no pixels. */
public class class_276 {

    public final int textureWidth;
    public final int textureHeight;

    public class_276(int width, int height) {
        this.textureWidth = width;
        this.textureHeight = height;
    }
}
