// Stand-in for Minecraft 1.21.1: world/PersistentStateManager (class_26).
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** The persistent states of a world, in <directory>/<id>.dat as gzip NBT {"data": ...}. */
public class class_26 {

    private final Path directory;
    private final class_7225.class_7874 registries;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path directory, class_7225.class_7874 registries) {
        this.directory = directory;
        this.registries = registries;
    }

    /** getOrCreate(type, id): the loaded state, else the saved one, else a new one. */
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        class_18 state = loaded.get(id);
        if (state == null) {
            Path file = directory.resolve(id + ".dat");
            try {
                state = Files.exists(file)
                        ? type.deserializer().apply(class_2507.method_30613(file, class_2505.ofUnlimitedBytes()).method_10562("data"), registries)
                        : type.constructor().get();
            } catch (IOException e) {
                // The game logs a failed read and starts a new state instead; this throws.
                throw new UncheckedIOException("Couldn't read " + file, e);
            }
            loaded.put(id, state);
        }
        return (T) state;
    }

    /** Writes every dirty state. */
    public void save() {
        for (Map.Entry<String, class_18> entry : loaded.entrySet()) {
            if (entry.getValue().isDirty()) {
                try {
                    class_2487 root = new class_2487();
                    // The game also writes a DataVersion beside "data"; this root holds "data"
                    // only, and a failed write throws rather than being logged.
                    root.method_10566("data", entry.getValue().method_75(new class_2487(), registries));
                    Files.createDirectories(directory);
                    class_2507.method_30614(root, directory.resolve(entry.getKey() + ".dat"));
                    entry.getValue().setDirty(false);
                } catch (IOException e) {
                    throw new UncheckedIOException("Couldn't save " + entry.getKey(), e);
                }
            }
        }
    }
}
