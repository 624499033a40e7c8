package dev.kian.chronoshift.timeline;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.mixin.MinecraftServerAccessor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2780;
import net.minecraft.class_2794;
import net.minecraft.class_2874;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4543;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_5363;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Der Dimensions-Fabrik: erzeugt und entfernt Zeitlinien-Dimensionen zur
 * LAUFZEIT, ohne die Welten-Liste auf der Platte anfassen zu muessen.
 */
public final class RuntimeDimensionManager {

    /**
     * Der Dimensionstyp der Vergangenheits-Welt. Kommt aus einem Datapack.
     */
    public static final class_5321<class_2874> PAST_DIMENSION_TYPE =
            class_5321.method_29179(class_7924.field_41241, ChronoShift.id("past"));

    /**
     * Alle aktuell geladenen Zeitlinien-Dimensionen, nach Dimensionsschluessel.
     */
    private static final Map<class_5321<class_1937>, class_3218> ACTIVE = new LinkedHashMap<>();

    private RuntimeDimensionManager() {}

    /**
     * Schnappschuss der geladenen Dimensionen. Eine Kopie, darum ist das
     * Entfernen waehrend der Iteration sicher.
     */
    public static Set<class_5321<class_1937>> activeKeys() {
        // Returns a copy, so callers may call remove() while iterating over it without touching
        // the live map.
        return Set.copyOf(ACTIVE.keySet());
    }

    /** Wie viele Zeitlinien-Dimensionen grade geladen sind. */
    public static int activeCount() {
        return ACTIVE.size();
    }

    /**
     * Die geladene Welt eines Schluessels -- oder {@code null}, wenn es keine
     * ist.
     */
    @Nullable
    public static class_3218 get(class_5321<class_1937> worldKey) {
        return ACTIVE.get(worldKey);
    }

    /** Baut den Welt-Schluessel aus dem reinen Namen. */
    public static class_5321<class_1937> keyFor(String name) {
        return class_5321.method_29179(class_7924.field_41223, ChronoShift.id(name));
    }

    /** Gehoert dieser Schluessel zu einer Zeitlinien-Dimension? */
    public static boolean isRuntimeDimension(class_5321<class_1937> worldKey) {
        // Only the namespace is checked. Any key in the chronoshift namespace counts, whether or
        // not it is currently loaded.
        return "chronoshift".equals(worldKey.method_29177().method_12836());
    }

    /** Erbt die Tageszeit der Overworld. */
    public static class_3218 create(MinecraftServer server, String name) {
        // The new world starts at the overworld's current time of day.
        return create(server, name, server.method_30002().method_8532());
    }

    /**
     * Erzeugt eine neue Zeitlinien-Dimension -- Generator und Dimensionstyp
     * kommen zur Laufzeit aus der bestehenden Welt, nicht ueber die Welten-Liste
     * auf der Platte.
     *
     * @param server     der Server
     * @param name       der reine Name unter dem {@code chronoshift}-Namensraum
     * @param timeOfDay  die Tageszeit, mit der die neue Welt startet
     * @return die neue, bereits registrierte Welt
     */
    public static class_3218 create(MinecraftServer server, String name, long timeOfDay) {
        class_5321<class_2874> typeKey = PAST_DIMENSION_TYPE;

        class_3218 overworld = server.method_30002();
        class_2794 generator = overworld.method_14178().method_12129();

        class_5321<class_1937> worldKey = keyFor(name);
        MinecraftServerAccessor access = (MinecraftServerAccessor) server;
        // The server's map is checked rather than ACTIVE, so a key that some other source already
        // registered is also rejected.
        if (access.chronoshift$getWorlds().containsKey(worldKey)) {
            throw new IllegalStateException("Dimension existiert bereits: " + worldKey.method_29177());
        }

        // Der Typ muss im Datapack-Register stehen. Fehlt er, ist das Paket
        // nicht geladen -> klar scheitern statt still etwas Falsches erzeugen.
        class_6880<class_2874> typeEntry = server.method_30611()
                .method_30530(class_7924.field_41241)
                .method_40264(typeKey)
                .orElseThrow(() -> new IllegalStateException(
                        "Dimensionstyp " + typeKey.method_29177() + " fehlt -- Datapack nicht geladen?"));

        var session = access.chronoshift$getSession();
        // The listener is created per world. The value 11 is passed on to the factory unchanged.
        var chunkProgress = access.chronoshift$getWorldGenerationProgressListenerFactory().create(11);

        class_3218 world = new class_3218(
                server,
                access.chronoshift$getWorkerExecutor(),
                session,
                new TimelineWorldProperties(server.method_27728(), server.method_27728().method_27859(), timeOfDay),
                worldKey,
                new class_5363(typeEntry, generator),
                chunkProgress,
                false,                // nicht debug
                class_4543.method_27984(server.method_27728().method_28057().method_28028()),
                List.of(),            // keine zusaetzlichen Spawner
                true,                 // Zeit laeuft mit
                null                  // keine Zufallssequenzen
        );

        // Der Weltrand folgt der Overworld, statt den voreingestellten
        // Weltrand zu erben.
        overworld.method_8621().method_11983(
                new class_2780.class_3976(world.method_8621())
        );

        // Registrieren: in die Welten-Liste des Servers und die eigene Liste aufnehmen.
        access.chronoshift$getWorlds().put(worldKey, world);
        // Both maps must be filled before the LOAD event fires, so that listeners can already find
        // the world through get() and through the server.
        ACTIVE.put(worldKey, world);

        // The event is fired here by hand because this world never passes through the server's
        // normal world loading.
        ServerWorldEvents.LOAD.invoker().onWorldLoad(server, world);

        ChronoShift.LOGGER.info("Laufzeit-Dimension erstellt: {}", worldKey.method_29177());
        return world;
    }

    /**
     * Entfernt eine Laufzeit-Dimension vollstaendig: Spieler werden
     * zurueckgeholt, die Welt gespeichert, abgemeldet und geschlossen, und
     * zuletzt der Ordner geloescht. Ein zweiter Aufruf ist ein No-Op.
     *
     * @return {@code true}, wenn gerade eine Dimension entfernt wurde
     */
    public static boolean remove(MinecraftServer server, class_5321<class_1937> worldKey) {
        // unload() returns false when the key is not in ACTIVE. That makes a second call a no-op,
        // and in that case no files are touched.
        if (!unload(server, worldKey)) return false;
        // Files are deleted only after the world is closed, so no open handle and no later save
        // can recreate the folder.
        deleteWorldFiles(server, worldKey);
        ChronoShift.LOGGER.info("Laufzeit-Dimension entfernt: {}", worldKey.method_29177());
        return true;
    }

    /**
     * Baut die Welt ab, ohne ihre Dateien zu loeschen.
     *
     * @return {@code false}, wenn die Welt nicht geladen war
     */
    static boolean unload(MinecraftServer server, class_5321<class_1937> worldKey) {
        // The key is taken out of ACTIVE first. If anything later in this method throws, a
        // repeated call will already report false.
        class_3218 world = ACTIVE.remove(worldKey);
        if (world == null) return false;

        // 1) Spieler sicher zurueckholen, BEVOR die Welt abzubauen beginnt.
        evacuate(server, world);

        // 2) Noch offene Aenderungen auf die Platte schreiben.
        world.method_14176(null, true, false);

        // 3) Abmelden, aus der Welten-Liste des Servers nehmen, schliessen.
        ServerWorldEvents.UNLOAD.invoker().onWorldUnload(server, world);
        ((MinecraftServerAccessor) server).chronoshift$getWorlds().remove(worldKey);
        try {
            // A failed close is only logged. The world still counts as unloaded, and the caller
            // goes on to delete the files.
            world.close();
        } catch (IOException e) {
            ChronoShift.LOGGER.error("Konnte Dimension {} nicht sauber schliessen", worldKey.method_29177(), e);
        }
        return true;
    }

    /** Baut ALLE geladenen Dimensionen ab. */
    public static void removeAll(MinecraftServer server) {
        // The keys are copied because remove() changes ACTIVE during the loop.
        for (class_5321<class_1937> key : List.copyOf(ACTIVE.keySet())) {
            remove(server, key);
        }
    }

    /**
     * Baut alle geladenen Dimensionen ab, zu denen keine Zeitlinie mehr gehoert.
     */
    public static void removeOrphans(MinecraftServer server) {
        // The keys are copied for the same reason as in removeAll().
        for (class_5321<class_1937> key : List.copyOf(ACTIVE.keySet())) {
            if (TimelineManager.forWorld(key) == null) {
                remove(server, key);
            }
        }
    }

    /**
     * Der absolute, normalisierte Ordner dieser Dimension auf der Platte.
     */
    public static Path worldDirectory(MinecraftServer server, class_5321<class_1937> worldKey) {
        var session =
                ((MinecraftServerAccessor) server).chronoshift$getSession();
        // The path is normalized so that the startsWith check in deleteRecursively compares like
        // with like.
        return session.method_27424(worldKey).toAbsolutePath().normalize();
    }

    /**
     * Raeumt Ueberreste frueherer Zeitlinien im Welten-Ordner auf: Ordner mit
     * Zeitlinien-Namen, die weder geladen noch im Register eingetragen sind.
     *
     * @return wie viele Ordner geloescht wurden
     */
    public static int cleanupOrphanedFolders(MinecraftServer server) {
        Path saveRoot = server.method_27050(class_5218.field_24188).toAbsolutePath().normalize();
        // This assumes dimension folders sit under dimensions/<namespace>/<name> below the world
        // root.
        Path namespaceDir = saveRoot.resolve("dimensions").resolve("chronoshift");
        if (!Files.isDirectory(namespaceDir)) return 0;

        TimelineRegistry registry = TimelineRegistry.get(server);
        List<Path> orphans = new ArrayList<>();

        try (var entries = Files.list(namespaceDir)) {
            entries.forEach(path -> {
                String name = path.getFileName().toString();
                if (!Files.isDirectory(path)) return;
                if (!isDisposableFolderName(name)) return;
                // Folders of loaded worlds are kept even when the registry no longer lists them.
                if (ACTIVE.containsKey(keyFor(name))) return;
                // Folders that are still registered, but not loaded, are kept so they can be
                // loaded again later.
                if (registry.get(name) != null) return;
                // Paths are collected first and deleted only after the listing stream is closed,
                // so the directory is not changed while it is being listed.
                orphans.add(path);
            });
        } catch (IOException e) {
            ChronoShift.LOGGER.warn("Konnte {} nicht nach Ueberresten durchsuchen", namespaceDir, e);
            // If the listing fails, nothing is deleted, not even the folders already collected.
            return 0;
        }

        int removed = 0;
        for (Path orphan : orphans) {
            if (deleteRecursively(orphan, saveRoot)) removed++;
        }

        if (removed > 0) {
            ChronoShift.LOGGER.info(
                "{} Ueberrest(e) frueherer Zeitlinien aus {} entfernt -- entweder wurde "
                + "der Server beim letzten Mal nicht geordnet beendet, oder die Zeitlinie "
                + "wurde beim Start bewusst verworfen.",
                removed, namespaceDir);
        }
        // Once the last orphan is gone, the empty namespace folder is removed as well.
        deleteIfEmpty(namespaceDir, saveRoot);
        return removed;
    }

    /**
     * Nur Ordner mit dem Namensmuster von {@link #freshName()} gelten als
     * wegwerfbar.
     */
    private static boolean isDisposableFolderName(String name) {
        // Folders with other names in the namespace are never deleted automatically.
        return name.startsWith("timeline_");
    }

    // -- internes Abräumen --------------------------------------------------

    /**
     * Bringt alle Spieler dieser Dimension sicher zurueck. Muss laufen, BEVOR
     * die Welt den Server verlaesst.
     */
    private static void evacuate(MinecraftServer server, class_3218 world) {
        class_3218 overworld = server.method_30002();
        // The spawn is read once and used for every player in the loop.
        class_2338 spawn = overworld.method_43126();

        // The list is copied because teleporting a player changes the world's player list.
        for (class_3222 player : List.copyOf(world.method_18456())) {
            // Normalfall: die Reise ueber die Zeitlinie abbrechen.
            if (TimelineManager.abandonJourney(server, player, "message.chronoshift.timeline_removed")) {
                // abandonJourney returning true means it has already moved the player, so no
                // fallback is needed.
                continue;
            }
            // Sonst: direkter Sprung zum Spawn der Overworld.
            player.method_14251(overworld,
                    spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5,
                    player.method_36454(), player.method_36455());
        }
    }

    /**
     * Deletes the world folder, then its parent if that is now empty. deleteIfEmpty's own
     * startsWith check stops it from leaving the save root.
     */
    private static void deleteWorldFiles(MinecraftServer server, class_5321<class_1937> worldKey) {
        Path target = worldDirectory(server, worldKey);
        Path saveRoot = server.method_27050(class_5218.field_24188).toAbsolutePath().normalize();
        // The return value is ignored here. Leftover files are only logged.
        deleteRecursively(target, saveRoot);
        deleteIfEmpty(target.getParent(), saveRoot);
    }

    /**
     * Loescht die Dateien einer Welt, die GERADE NICHT geladen ist.
     *
     * <p><b>Eine geladene Welt verweigert dies</b> und meldet einen Fehler; dafuer
     * ist {@link #remove} da.
     */
    public static void deleteSleepingFiles(MinecraftServer server, class_5321<class_1937> worldKey) {
        // Deleting a loaded world's files would only let its next save write them back, so this
        // call is refused.
        if (ACTIVE.containsKey(worldKey)) {
            ChronoShift.LOGGER.error("Loeschen abgelehnt: Die Welt {} ist geladen -- hier haette remove() benutzt "
                    + "werden muessen.", worldKey.method_29177());
            return;
        }
        deleteWorldFiles(server, worldKey);
    }

    /**
     * Loescht einen Welt-Ordner rekursiv -- mit einer harten Pruefung, dass das
     * Ziel innerhalb des Weltordners liegt und {@code dimensions} im Pfad
     * enthaelt.
     *
     * @return {@code true}, wenn der Ordner weg ist
     */
    private static boolean deleteRecursively(Path target, Path saveRoot) {
        // A path outside the save root, or one without "dimensions" in it, is never deleted. A
        // false result here means the target stays.
        if (!target.startsWith(saveRoot) || !target.toString().contains("dimensions")) {
            ChronoShift.LOGGER.error("Loeschen abgelehnt: {} liegt nicht sicher innerhalb von {}", target, saveRoot);
            return false;
        }
        if (!Files.exists(target)) {
            // A missing folder counts as successfully removed.
            return true;
        }
        try (var walk = Files.walk(target)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when it is deleted.
            walk.sorted(Comparator.reverseOrder()).forEach(path -> {
                try {
                    Files.delete(path);
                } catch (IOException e) {
                    // A file that cannot be deleted is skipped. The final existence check then
                    // reports the whole delete as failed.
                    ChronoShift.LOGGER.warn("Datei blieb liegen: {}", path, e);
                }
            });
        } catch (IOException e) {
            ChronoShift.LOGGER.error("Konnte Dimensionsordner nicht loeschen: {}", target, e);
            return false;
        }
        return !Files.exists(target);
    }

    private static void deleteIfEmpty(@Nullable Path directory, Path saveRoot) {
        // A null parent, a path outside the root, or a path that is not a directory is silently
        // ignored.
        if (directory == null || !directory.startsWith(saveRoot) || !Files.isDirectory(directory)) {
            return;
        }
        try (var entries = Files.list(directory)) {
            if (entries.findAny().isPresent()) return; // nicht leer -> stehen lassen
        } catch (IOException e) {
            return;
        }
        try {
            Files.delete(directory);
        } catch (IOException e) {
            ChronoShift.LOGGER.debug("Leerer Ordner blieb liegen: {}", directory);
        }
    }

    // -- kleine Helfer ------------------------------------------------------

    /** Erzeugt einen Dimensionsnamen, z. B. {@code timeline_3f9a1c2b}. */
    public static String freshName() {
        // Only the low 32 bits of nanoTime are kept. The result is at most 8 hex digits and has no
        // leading zeros, for example 0x3f9a1c2b gives "timeline_3f9a1c2b". Uniqueness is not
        // guaranteed; create() throws on a duplicate.
        long nonce = (System.nanoTime() & 0xFFFFFFFFL);
        return "timeline_" + Long.toHexString(nonce);
    }

    /** Reiner Name unter dem Namensraum (ohne {@code chronoshift:}). */
    public static String shortName(class_5321<class_1937> key) {
        // This returns the path part of the key, not a full identifier.
        return key.method_29177().method_12832();
    }
}
