package dev.kian.chronoshift.timeline;

import dev.kian.chronoshift.ChronoShift;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * Selbsttest der Zeitlinien-Dimension. Nur aktiv mit gesetzter Umgebungsvariable
 * {@code CHRONOSHIFT_SELFTEST} -- sonst tut er nichts.
 *
 * <p>Erzeugt eine Dimension, prueft Registrierung, sicheren Landeplatz und
 * Ordner, entfernt sie wieder, prueft das Aufraeumen und beendet den Server.
 */
public final class RuntimeDimensionSelfTest {

    private RuntimeDimensionSelfTest() {}

    /** Haengt den Test an den Serverstart, falls die Umgebungsvariable gesetzt ist. */
    public static void registerIfEnabled() {
        // Only the presence of the variable matters. Any value, even an empty one, turns the test
        // on.
        if (System.getenv("CHRONOSHIFT_SELFTEST") == null) return;
        ServerLifecycleEvents.SERVER_STARTED.register(RuntimeDimensionSelfTest::run);
    }

    private static void run(MinecraftServer server) {
        ChronoShift.LOGGER.info("[SELFTEST] === Laufzeit-Dimension ===");
        boolean allOk = true;

        String name = RuntimeDimensionManager.freshName();
        class_5321<class_1937> key = RuntimeDimensionManager.keyFor(name);
        // The expected path is built by hand from the same layout that cleanupOrphanedFolders
        // assumes. It is kept relative, and only used for existence checks.
        Path dir = server.method_27050(class_5218.field_24188)
                .resolve("dimensions").resolve("chronoshift").resolve(name);
        try {
            // 1) Erzeugen
            class_3218 world = RuntimeDimensionManager.create(server, name);
            // create() returns a world or throws, so this check can only fail by way of the catch
            // block.
            allOk &= check("1 erstellt", world != null);

            // 2) Registrieren
            allOk &= check("2 im Server registriert", server.method_3847(key) != null);

            // 3) Landeplatz
            // Der Landeplatz muss ueber dem Weltboden liegen und auf festem
            // Boden stehen.
            class_243 landing = SafeLanding.find(world, 1234, -987, null);
            // The fallback in SafeLanding can place the player at exactly bottom + 1, which this
            // check would count as a failure.
            boolean overVoid = landing.field_1351 > world.method_31607() + 1;
            // This checks the block directly below the landing point, meaning the block the player
            // stands on.
            boolean overStone = !world.method_8320(class_2338.method_49638(landing).method_10074()).method_26215();
            allOk &= check("3 sicherer Landeplatz y=" + (int) landing.field_1351
                            + " (ueber Weltboden: " + overVoid + ", fester Boden: " + overStone + ")",
                    overVoid && overStone);

            // 4) Speichern und pruefen, dass der Ordner auf der Platte liegt
            world.method_14176(null, true, false);
            // The world is saved first. Without this, the folder might not exist yet and the check
            // would fail.
            allOk &= check("4 Ordner angelegt: " + dir, Files.isDirectory(dir));

            // 5) Entfernen
            allOk &= check("5 entfernt", RuntimeDimensionManager.remove(server, key));

            // 6) Aufräumen
            allOk &= check("6 aus Server ausgetragen", server.method_3847(key) == null);
            // Deletion is synchronous inside remove(), so the check can run right away.
            allOk &= check("7 Ordner geloescht", !Files.exists(dir));
        } catch (Throwable t) {
            ChronoShift.LOGGER.error("[SELFTEST] Abbruch durch Ausnahme", t);
            // Any exception, errors included, counts as a failed test, so the server still shuts
            // down.
            allOk = false;
        }

        ChronoShift.LOGGER.info("[SELFTEST] === ERGEBNIS: {} ===", allOk ? "BESTANDEN" : "FEHLGESCHLAGEN");
        // Beendet den Server.
        server.method_3747(false);
    }

    private static boolean check(String what, boolean ok) {
        ChronoShift.LOGGER.info("[SELFTEST] {} {}", ok ? "OK  " : "FAIL", what);
        return ok;
    }
}
