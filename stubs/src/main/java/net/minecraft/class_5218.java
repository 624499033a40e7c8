// Stand-in for Minecraft 1.21.1: util/WorldSavePath (class_5218).
package net.minecraft;

/** A path relative to the world folder. */
public final class class_5218 {

    /** ROOT */
    public static final class_5218 field_24188 = new class_5218(".");

    private final String relativePath;

    public class_5218(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getRelativePath() {
        return relativePath;
    }
}
