package dev.kian.chronoshift.journal;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.entity.LoadedChunkTracker;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Haelt die Journale pro Welt und verdrahtet die Aufzeichnung mit dem Serverlauf.
 */
public final class JournalManager {

    private static final String JOURNAL_DIRECTORY = "chronoshift";
    /** Abstand in Server-Ticks zwischen zwei Journal-Ticks (20 Ticks = 1 Sekunde). */
    private static final int TICK_INTERVAL = 20;

    /**
     * Every access locks on this map; iteration works on copies made under the lock.
     */
    private static final Map<class_5321<class_1937>, ChangeJournal> JOURNALS = new LinkedHashMap<>();

    /** Der Server, an den die Journale gerade haengen. {@code null} ausserhalb der Laufzeit. */
    @Nullable
    private static MinecraftServer activeServer;

    private JournalManager() {
    }

    // --- Lebenszyklus ------------------------------------------------------------------------

    /**
     * Laedt das Journal der Overworld und setzt den Startzeitpunkt, falls noch keiner existiert.
     * Ist {@code journalEnabled} aus, wird kein Journal angelegt.
     */
    public static void start(MinecraftServer server) {
        // Set before the config check, so isRecorded still reports false when journalEnabled is
        // off.
        activeServer = server;
        if (!ChronoConfig.get().journalEnabled) {
            ChronoShift.LOGGER.info("Aufzeichnung ist in der Konfiguration abgeschaltet (journalEnabled = false). Es werden keine Zeitpunkte angelegt.");
            return;
        }
        class_3218 overworld = server.method_30002();
        ChangeJournal journal = new ChangeJournal(
                directoryFor(server, overworld.method_27983()),
                server.method_30611(),
                shortName(overworld.method_27983())
        );
        // Loaded before registration in the map, so record calls cannot reach a journal that is
        // not yet loaded.
        journal.load();
        journal.attachWorld(overworld);
        synchronized (JOURNALS) {
            JOURNALS.put(overworld.method_27983(), journal);
        }
        // A new journal gets a start snapshot; for an existing one, chunks already loaded are
        // queued, since their load events may have passed before the journal was registered.
        if (journal.getSnapshotCount() == 0) {
            // Startzeitpunkt setzen.
            journal.markSnapshot(overworld.method_8510(), overworld.method_8532());
        } else {
            // Bereits geladene Chunks fuer das Inhalts-Standbild vormerken.
            ContainerKeyframeRecorder.catchUpLoaded(overworld);
        }
    }

    /**
     * Laesst die Journale alle {@value #TICK_INTERVAL} Server-Ticks mitzaehlen.
     */
    public static void tick(MinecraftServer server) {
        // Uses the server tick counter, so the interval holds even when world time is changed.
        if (server.method_3780() % TICK_INTERVAL != 0) {
            return;
        }
        class_3218 overworld = server.method_30002();
        long worldTick = overworld.method_8510();
        long timeOfDay = overworld.method_8532();
        for (ChangeJournal journal : snapshotOfJournals()) {
            journal.tick(worldTick, timeOfDay);
        }
    }

    /** Schliesst alle Journale. */
    public static void stop(MinecraftServer server) {
        long worldTick = server.method_30002().method_8510();
        for (ChangeJournal journal : snapshotOfJournals()) {
            journal.close(worldTick);
        }
    }

    /** Verwirft alle Journale und Merklisten. */
    public static void reset() {
        // Only drops the references; stop must close journals first, or buffered changes are lost.
        synchronized (JOURNALS) {
            JOURNALS.clear();
        }
        LoadedChunkTracker.reset();
        ContainerKeyframeRecorder.reset();
        activeServer = null;
    }

    // --- Aufzeichnung ------------------------------------------------------------------------

    /**
     * Darf diese Welt aufgezeichnet werden? Nur die Overworld auf der Serverseite, bei laufendem
     * Server und eingeschalteter Aufzeichnung.
     */
    public static boolean isRecorded(class_1937 world) {
        return activeServer != null
                && ChronoConfig.get().journalEnabled
                && world instanceof class_3218
                && !world.field_9236
                && world.method_27983().equals(class_1937.field_25179);
    }

    /** Nimmt eine Blockaenderung in das Journal der Welt auf. */
    public static void recordBlockChange(class_1937 world, class_2338 pos, class_2680 previousState,
            @Nullable class_2487 previousBlockEntity) {
        ChangeJournal journal;
        synchronized (JOURNALS) {
            journal = JOURNALS.get(world.method_27983());
        }
        if (journal != null) {
            journal.record(world.method_8510(), pos, previousState, previousBlockEntity);
        }
    }

    /** Das Journal einer Welt, oder {@code null}. */
    @Nullable
    public static ChangeJournal journalFor(class_1937 world) {
        synchronized (JOURNALS) {
            return JOURNALS.get(world.method_27983());
        }
    }

    public static Map<class_5321<class_1937>, ChangeJournal> getJournals() {
        synchronized (JOURNALS) {
            // Map.copyOf is immutable and rejects null keys and values, which put never stores
            // here.
            return Map.copyOf(JOURNALS); // Kopie, damit Aufrufer nicht unter der Sperre lesen muessen.
        }
    }

    // --- Intern ------------------------------------------------------------------------------

    /**
     * Eine Kopie der Journale, damit Aenderungen an der Zuordnung waehrend des Durchlaufs nicht stoeren.
     */
    private static List<ChangeJournal> snapshotOfJournals() {
        synchronized (JOURNALS) {
            return List.copyOf(JOURNALS.values());
        }
    }

    private static Path directoryFor(MinecraftServer server, class_5321<class_1937> worldKey) {
        // The normalize keeps the path under the world save folder; shortName has already replaced
        // slashes.
        return server.method_27050(class_5218.field_24188)
				.resolve(JOURNAL_DIRECTORY).resolve(shortName(worldKey)).normalize();
    }

    private static String shortName(class_5321<class_1937> worldKey) {
        class_2960 id = worldKey.method_29177();
        // Vanilla namespace is left out: the overworld becomes "overworld", while "mod:a/b"
        // becomes "mod_a_b".
        String name = id.method_12836().equals("minecraft")
                ? id.method_12832()
                : id.method_12836() + "_" + id.method_12832();
        return name.replace('/', '_');
    }
}
