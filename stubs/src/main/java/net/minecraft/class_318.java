// Stand-in for Minecraft 1.21.1: client/util/ScreenshotRecorder (class_318).
package net.minecraft;

import java.io.File;
import java.util.function.Consumer;

/** Screenshots: with no render device the framebuffer holds no pixels, so no image is written. */
public final class class_318 {

    private class_318() {
    }

    /** saveScreenshot: reports through the receiver that there is no image, and writes no file. */
    public static void method_22690(File gameDirectory, String fileName, class_276 framebuffer, Consumer<class_2561> messageReceiver) {
        // A null name throws here; Minecraft picks a name with a timestamp.
        File target = new File(new File(gameDirectory, "screenshots"), fileName);
        messageReceiver.accept(class_2561.method_43470("Kein Bildschirmfoto: keine Grafikausgabe ("
                + framebuffer.textureWidth + "x" + framebuffer.textureHeight + " ohne Pixel), " + target.getPath()
                + " wurde nicht geschrieben"));
    }
}
