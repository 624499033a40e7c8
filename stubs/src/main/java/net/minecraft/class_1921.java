// Stand-in for Minecraft 1.21.1: client/render/RenderLayer (class_1921).
package net.minecraft;

/** How geometry is drawn; only a name here. */
public final class class_1921 {

    private static final class_1921 CUTOUT = new class_1921("cutout");
    private static final class_1921 LIGHTNING = new class_1921("lightning");

    /**
     * Only the name is kept, unlike Minecraft's layer, which also holds its draw setup.
     */
    private final String name;

    private class_1921(String name) {
        this.name = name;
    }

    /** getCutout */
    public static class_1921 method_23581() {
        return CUTOUT;
    }

    /** getLightning */
    public static class_1921 method_23593() {
        return LIGHTNING;
    }

    @Override
    public String toString() {
        return "RenderLayer[" + name + "]";
    }
}
