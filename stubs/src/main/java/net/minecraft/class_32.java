// Stand-in for Minecraft 1.21.1: world/level/storage/LevelStorage (class_32).
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** The folder holding world folders. */
public class class_32 {

    private final Path savesDirectory;

    public class_32(Path savesDirectory) {
        this.savesDirectory = savesDirectory;
    }

    public class_5143 createSession(String levelName) throws IOException {
        Path root = savesDirectory.resolve(levelName);
        Files.createDirectories(root);
        return new class_5143(root);
    }

    /** Session: the open world folder. */
    public static class class_5143 implements AutoCloseable {

        private final Path root;

        public class_5143(Path root) {
            this.root = root;
        }

        /** getWorldDirectory(worldKey): the root for the overworld, DIM-1 / DIM1 for nether / end, dimensions/<ns>/<path> otherwise. */
        public Path method_27424(class_5321<class_1937> worldKey) {
            if (worldKey == class_1937.field_25179) {
                return root;
            }
            if (worldKey == class_1937.field_25180) {
                return root.resolve("DIM-1");
            }
            if (worldKey == class_1937.field_25181) {
                return root.resolve("DIM1");
            }
            class_2960 id = worldKey.method_29177();
            return root.resolve("dimensions").resolve(id.method_12836()).resolve(id.method_12832());
        }

        public Path getDirectory(class_5218 savePath) {
            return root.resolve(savePath.getRelativePath()).normalize();
        }

        /**
         * This does nothing here. Vanilla's session holds a session.lock file that close releases,
         * and a second session on a locked world fails.
         */
        @Override
        public void close() {
        }
    }
}
