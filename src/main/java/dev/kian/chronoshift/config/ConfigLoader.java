/*
 * Reads ChronoConfig from chronoshift.json in the Fabric config directory with Gson, clamps it
 * with sanitize, installs it through ChronoConfig.set and writes it back so the file shows the
 * corrected values. A missing file is created from defaults. If reading or parsing fails, the
 * defaults are installed and the file is left as it was.
 */
package dev.kian.chronoshift.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.kian.chronoshift.ChronoShift;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Laedt die JSON-Konfiguration und schreibt sie bereinigt zurueck. */
public final class ConfigLoader {

    /**
     * Pretty printing keeps the written file readable for editing by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "chronoshift.json";

    private ConfigLoader() {
    }

    public static void load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);

        if (!Files.exists(path)) {
            ChronoConfig defaults = new ChronoConfig();
            ChronoConfig.set(defaults);
            save(path, defaults);
            ChronoShift.LOGGER.info("Konfiguration angelegt: {}", path);
            return;
        }

        try (Reader reader = Files.newBufferedReader(path)) {
            ChronoConfig config = GSON.fromJson(reader, ChronoConfig.class);
            // Gson returns null for empty input. Throwing here sends that case into the catch
            // block, so the defaults apply.
            if (config == null) {
                throw new IOException("Datei ist leer");
            }
            config.sanitize();
            ChronoConfig.set(config);
            ChronoShift.LOGGER.info("Konfiguration geladen: Snapshot alle {} min, max {} Snapshots, "
                            + "max Reisedistanz {} min, Budget {} MB",
                    config.snapshotIntervalMinutes,
                    config.maxSnapshots,
                    config.maxTravelDistanceMinutes,
                    config.maxJournalBytes / (1024 * 1024));
            // Werte wurden ggf. korrigiert: Datei aktuell halten
            save(path, config);
        } catch (Exception e) {
            // Catching Exception also covers Gson's unchecked errors for malformed JSON, not only
            // I/O failures.
            ChronoShift.LOGGER.error("Konfiguration {} konnte nicht gelesen werden -- es gelten "
                    + "die Standardwerte. Fehler: {}", path, e.toString());
            ChronoConfig.set(new ChronoConfig());
        }
    }

    private static void save(Path path, ChronoConfig config) {
        try {
            // Creates the config directory if it is absent. Write failures are only logged and do
            // not change which config is installed.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            ChronoShift.LOGGER.error("Konfiguration konnte nicht geschrieben werden: {}", path, e);
        }
    }
}
