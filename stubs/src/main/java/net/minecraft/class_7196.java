// Stand-in for Minecraft 1.21.1: server/integrated/IntegratedServerLoader (class_7196).
package net.minecraft;

import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Starts a saved world on the in-process (integrated) server and joins it. */
public class class_7196 {

    private static final Logger LOGGER = LoggerFactory.getLogger("IntegratedServerLoader");

    private final class_310 client;

    public class_7196(class_310 client) {
        this.client = client;
    }

    /** start: opens the existing world saves/levelName and joins it; onCancel runs when there is no such world. */
    public void method_57784(String levelName, Runnable onCancel) {
        Path folder = client.getSavesDirectory().resolve(levelName);
        if (!Files.isDirectory(folder)) {
            LOGGER.warn("Welt \"{}\" nicht gefunden: {}", levelName, folder);
            onCancel.run();
            return;
        }
        client.startIntegratedServer(levelName);
    }
}
