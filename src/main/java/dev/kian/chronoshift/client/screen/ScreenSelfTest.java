/*
 * Drives an unattended tour of the time-machine screens from the client end-tick event. While
 * field_1687 or field_1724 of the client is null, it asks once for the test world to load. After
 * that, every SETTLE_TICKS ticks it moves a stage counter forward. Even stages open a screen built
 * from fixed sample data, and odd stages write an image of that screen under the same name. The
 * static fields stage, ticksLeft and loading carry this progress from one tick to the next. Some
 * pages are only reached by clicking a button on the screen that was just opened.
 */
package dev.kian.chronoshift.client.screen;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.journal.SnapshotKind;
import dev.kian.chronoshift.screen.TimeMachineOpenData;
import dev.kian.chronoshift.screen.TimeMachineScreenHandler;
import dev.kian.chronoshift.snapshot.SnapshotEntry;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_442;

/**
 * Selbsttest fuer die Screens der Zeitmaschine.
 *
 * <p>Laeuft nur, wenn die Umgebungsvariable {@code CHRONOSHIFT_GUITEST} gesetzt ist.
 * Dann wird die Testwelt geladen, ein Screen nach dem anderen geoeffnet und
 * jeweils ein Screenshot nach {@code run/screenshots/chronoshift-*.png} geschrieben.
 */
@Environment(EnvType.CLIENT)
public final class ScreenSelfTest {

    /**
     * Save folder name passed to method_57784 and shown in both log messages.
     */
    private static final String WORLD = "chronoshift_guitest";
    /**
     * Because tick decrements before testing, 20 means ticks 1 to 19 return early and the action
     * runs on the 20th tick after each reset.
     */
    private static final int SETTLE_TICKS = 20;
    private static int stage = 0;
    private static int ticksLeft = SETTLE_TICKS;
    /**
     * Set once the load request has gone out, so later ticks do not request it again while the
     * world is still null.
     */
    private static boolean loading = false;

    private ScreenSelfTest() {
    }

    /** Meldet den Durchlauf an — nur wenn die Umgebungsvariable gesetzt ist. */
    public static void registerIfEnabled() {
        // Without the variable nothing is registered, so tick never runs and none of the static
        // state is used.
        if (System.getenv("CHRONOSHIFT_GUITEST") == null) {
            return;
        }
        ClientTickEvents.END_CLIENT_TICK.register(ScreenSelfTest::tick);
    }

    private static void tick(class_310 client) {
        // While either field is null, no stage advances and ticksLeft is left alone, so the
        // countdown starts only once both are set.
        if (client.field_1687 == null || client.field_1724 == null) {
            loadWorld(client);
            return;
        }
        if (--ticksLeft > 0) {
            return;
        }
        // Reset before the switch, so every stage, including the final default, gets the same
        // settle delay.
        ticksLeft = SETTLE_TICKS;

        // The post-increment runs each numbered stage exactly once, in order. Stage 0 opens page
        // 1, stage 1 captures it, and so on. Stage 10 and every later one falls to default.
        switch (stage++) {
            case 0 -> open(client, "1-zeitauswahl");
            case 1 -> shoot(client, "1-zeitauswahl");
            case 2 -> open(client, "2-abkuehlung");
            case 3 -> shoot(client, "2-abkuehlung");
            case 4 -> open(client, "3-ortswechsel");
            case 5 -> shoot(client, "3-ortswechsel");
            case 6 -> open(client, "4-tank-leer");
            case 7 -> shoot(client, "4-tank-leer");
            case 8 -> open(client, "5-umbenennen");
            case 9 -> shoot(client, "5-umbenennen");
            default -> {
                ChronoShift.LOGGER.info("[GUITEST] === Fertig. Bilder liegen in run/screenshots/. ===");
                client.method_1592();
            }
        }
    }

    /** Laedt die Testwelt, sobald der Titelbildschirm zu sehen ist. */
    private static void loadWorld(class_310 client) {
        // Does nothing until field_1755 is a class_442 and no load has been requested yet.
        // Otherwise it returns, and tick tries again next tick.
        if (loading || !(client.field_1755 instanceof class_442)) {
            return;
        }
        loading = true;
        ChronoShift.LOGGER.info("[GUITEST] Lade Welt \"{}\" ...", WORLD);
        // The callback logs that the world could not be loaded and then calls method_1592.
        client.method_41735().method_57784(WORLD, () -> {
            ChronoShift.LOGGER.error("[GUITEST] Welt \"{}\" liess sich nicht laden. Liegt sie unter run/saves/?", WORLD);
            client.method_1592();
        });
    }

    private static void open(class_310 client, String which) {
        // Only fuel and cooldown vary. "2-abkuehlung" gets fuel 0 and cooldown 84, the place and
        // empty-tank pages get 0 and 0, and every other name, such as "1-zeitauswahl" or
        // "5-umbenennen", gets fuel 2 and cooldown 0.
        TimeMachineOpenData data = switch (which) {
            // kein Treibstoff, Abkuehlung laeuft noch
            case "2-abkuehlung" -> data(entries(), 0, 84);
            case "3-ortswechsel", "4-tank-leer" -> data(entries(), 0, 0);
            default -> data(entries(), 2, 0);
        };
        var handler = new TimeMachineScreenHandler(1, client.field_1724.method_31548(), data);
        var screen = new TimeMachineScreen(handler, client.field_1724.method_31548(),
                class_2561.method_43471("gui.chronoshift.title"));
        // The screen is handed to method_1507 before any click, because click searches the
        // elements returned by method_25396.
        client.method_1507(screen);

        // und die Seiten, die erst nach einem Klick entstehen
        switch (which) {
            case "3-ortswechsel" ->
                    click(screen, class_2561.method_43471("gui.chronoshift.tab_place").getString());
            // Targets the first sample entry by its label. With fuel 0 from the data above, this
            // is the page named for an empty tank.
            case "4-tank-leer" -> click(screen, "Vor dem Waldbrand");
            case "5-umbenennen" -> click(screen,
                    class_2561.method_43471("gui.chronoshift.rename_button").getString());
            default -> {
            }
        }
    }

    /** Klickt die erste Schaltflaeche, deren Beschriftung mit dem Praefix beginnt. */
    private static void click(TimeMachineScreen screen, String prefix) {
        // Walks the elements in order and presses only the first class_4185 whose label starts
        // with the prefix, so text after the prefix is ignored. If nothing matches, it only logs a
        // warning, and the next stage still captures the unclicked screen.
        for (class_364 child : screen.method_25396()) {
            if (child instanceof class_4185 button
                    && button.method_25369().getString().startsWith(prefix)) {
                button.method_25306();
                return;
            }
        }
        ChronoShift.LOGGER.warn("[GUITEST] Keine Schaltflaeche mit \"{}\" gefunden.", prefix);
    }

    private static void shoot(class_310 client, String name) {
        // The file name is built from the page name, for example "chronoshift-2-abkuehlung.png",
        // and the callback logs the returned message text.
        class_318.method_22690(client.field_1697,
                "chronoshift-" + name + ".png",
                client.method_1522(),
                message -> ChronoShift.LOGGER.info("[GUITEST] {}", message.getString()));
    }

    /** Beispiel-Schnappschuesse fuer die Screens. */
    private static List<SnapshotEntry> entries() {
        // Seven fixed entries. The first label, "Vor dem Waldbrand", is the one click looks for,
        // and one entry uses SnapshotKind.DEATH with a name and entity key so that kind is shown
        // too.
        return List.of(
                new SnapshotEntry(7, 12, 495000L,
                        SnapshotKind.INTERVAL, "", "", true, 2, "Vor dem Waldbrand", true),
                new SnapshotEntry(6, 48, 458000L,
                        SnapshotKind.INTERVAL, "", "", true, 0, "Basis Nordufer", true),
                new SnapshotEntry(5, 95, 441000L,
                        SnapshotKind.INTERVAL, "", "", true, 0, "", false),
                new SnapshotEntry(4, 3, 498000L,
                        SnapshotKind.DEATH, "Bello", "entity.minecraft.wolf", false, 0, "", false),
                new SnapshotEntry(3, 31, 486000L,
                        SnapshotKind.INTERVAL, "", "", false, 0, "", false),
                new SnapshotEntry(2, 62, 477000L,
                        SnapshotKind.INTERVAL, "", "", false, 0, "", false),
                new SnapshotEntry(1, 121, 467000L,
                        SnapshotKind.INTERVAL, "", "", false, 0, "", false));
    }

    private static TimeMachineOpenData data(List<SnapshotEntry> entries,
                                            int fuel, int cooldown) {
        // Position, teleport info, tank values 3 and 1 and the kept status are the same on every
        // page, so screenshots differ only in the entries' state, fuel and cooldown.
        return new TimeMachineOpenData(new class_2338(184, 71, -302), entries,
                new TimeMachineOpenData.TeleportInfo(true, 10000, -59, 315),
                new TimeMachineOpenData.FuelStatus(fuel, 3, 1, cooldown),
                new TimeMachineOpenData.KeptStatus(2, 5));
    }
}
