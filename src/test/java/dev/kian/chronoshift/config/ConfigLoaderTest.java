package dev.kian.chronoshift.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import net.fabricmc.loader.impl.StandInLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigLoaderTest {

    @Test
    void missingFileOutOfRangeValueAndBrokenFile(@TempDir Path runDir) throws Exception {
        // Points the loader at the temporary directory, so each run starts without a config file.
        StandInLoader.INSTANCE.setRunDirectory(runDir);
        Path file = runDir.resolve("config").resolve("chronoshift.json");

        // A missing file gets the defaults, written out.
        ConfigLoader.load();
        assertTrue(Files.exists(file));
        assertEquals(new ChronoConfig().maxSnapshots, ChronoConfig.get().maxSnapshots);

        // An out-of-range value is read back sanitised, and the file is rewritten with it.
        Files.writeString(file, "{\"maxSnapshots\": 1000}");
        ConfigLoader.load();
        // 1000 is above the allowed range and comes back as 64.
        assertEquals(64, ChronoConfig.get().maxSnapshots);
        assertTrue(Files.readString(file).contains("\"maxSnapshots\": 64"));

        // A broken file leaves the defaults in force and the file untouched.
        Files.writeString(file, "{ broken");
        ConfigLoader.load();
        // The default is expected here, not the 64 left by the previous load.
        assertEquals(new ChronoConfig().maxSnapshots, ChronoConfig.get().maxSnapshots);
        assertEquals("{ broken", Files.readString(file));
    }
}
