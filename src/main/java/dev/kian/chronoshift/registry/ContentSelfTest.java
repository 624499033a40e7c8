/*
 * Runs a one-off content check after the server has started, but only when the
 * CHRONOSHIFT_CONTENTTEST environment variable is set. run walks through recipes, recipe-book
 * entries, block loot tables, block tags, the machine pattern, the build guide and two packet
 * codecs in a fixed order. It numbers each check with a running counter and folds every result
 * into one ok flag with &=. Every check goes through check, which logs an OK or FAIL line and
 * returns its condition, so the remaining checks still run after a failure. After the summary line
 * is logged, run calls method_3747 on the server.
 */
package dev.kian.chronoshift.registry;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.journal.SnapshotKind;
import dev.kian.chronoshift.network.TimelineSettingsPayload;
import dev.kian.chronoshift.screen.TimeMachineOpenData;
import dev.kian.chronoshift.snapshot.SnapshotEntry;
import dev.kian.chronoshift.structure.BuildGuide;
import dev.kian.chronoshift.structure.MachinePattern;
import dev.kian.chronoshift.structure.PartType;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_52;
import net.minecraft.class_6862;
import net.minecraft.class_6885;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8786;
import net.minecraft.class_9129;
import net.minecraft.server.MinecraftServer;

/**
 * Laufzeit-Pruefung der Inhaltsdaten, gestartet sobald die Umgebungsvariable
 * CHRONOSHIFT_CONTENTTEST gesetzt ist.
 *
 * Sie prueft, dass die Rezepte geladen sind, die Beuteeintraege und
 * Markierungen gelesen werden, die Maschinenmaße zusammenpassen und
 * die Netzwerkpakete unveraendert ankommen.
 */
public final class ContentSelfTest {

    private ContentSelfTest() {}

    /**
     * The SERVER_STARTED listener is added only when getenv returns non-null, that is when the
     * variable is set to any value. Without it, normal starts never run the checks.
     */
    public static void registerIfEnabled() {
        if (System.getenv("CHRONOSHIFT_CONTENTTEST") == null) {
            return;
        }
        ServerLifecycleEvents.SERVER_STARTED.register(ContentSelfTest::run);
    }

    private static void run(MinecraftServer server) {
        ChronoShift.LOGGER.info("[CONTENTTEST] === Rezepte, Beute und Markierungen ===");
        boolean ok = true;
        // n numbers the log labels. Each inline check takes one number through n++, and the helper
        // methods receive the current number.
        int n = 1;

        // 1. Rezepte sind geladen und liefern ein Ergebnis.
        for (String path : new String[]{"chronal_conduit", "temporal_stabilizer",
                "time_machine_core", "lava_tank"}) {
            class_2960 id = ChronoShift.id(path);
            // The recipe is looked up by the plain mod id. A missing recipe turns into the text
            // FEHLT in the label and fails the check through isPresent.
            Optional<class_8786<?>> recipe = server.method_3772().method_8130(id);
            String result = recipe.map(r -> {
                // The result stack is built with the server's registry access, so the label shows
                // the stack count, an x and the item's name.
                class_1799 stack = r.comp_1933().method_8110(server.method_30611());
                return stack.method_7947() + "x " + stack.method_7909().method_7848().getString();
            }).orElse("FEHLT");
            ok &= check(n++ + " Rezept " + id + " geladen -> " + result, recipe.isPresent());
        }

        // 2. Die Rezeptbuch-Eintraege sind geladen.
        for (String path : new String[]{"chronal_conduit", "temporal_stabilizer",
                "time_machine_core", "lava_tank"}) {
            // Recipe-book entries sit under the recipes/building/ prefix, so chronal_conduit is
            // looked up as recipes/building/chronal_conduit. A null lookup counts as not loaded.
            class_2960 id = ChronoShift.id("recipes/building/" + path);
            boolean known = server.method_3851()
                    .method_12896(id) != null;
            ok &= check(n++ + " Rezeptbuch-Eintrag " + id + " geladen", known);
        }

        // 3. Die Beutetabellen der Bloecke sind vorhanden.
        for (String path : new String[]{"chronal_conduit", "temporal_stabilizer",
                "time_machine_core", "lava_tank"}) {
            // The block is fetched from the block registry by the same id ModBlocks registers it
            // under, and its loot table key is resolved through the server.
            class_2248 block = class_7923.field_41175.method_10223(ChronoShift.id(path));
            class_52 table =
                    server.method_58576()
                            .method_58295(block.method_26162());
            // A missing table comes back as the field_948 constant rather than null, so presence
            // is an identity comparison against that constant.
            boolean present = table != class_52.field_948;
            ok &= check(n++ + " Beutetabelle fuer " + path + " vorhanden", present);
        }

        // 4. Die Markierungen sind gefuellt.
        int frame = tagSize(server, "machine_frame");
        int pillar = tagSize(server, "machine_pillar");
        int entrance = tagSize(server, "machine_entrance");
        ok &= check(n++ + " Markierung machine_frame hat " + frame + " Block/Bloecke",
                frame > 0);
        // Jede Kupferstufe zaehlt, damit oxidierendes Kupfer die Maschine
        // nicht stilllegt.
        ok &= check(n++ + " Markierung machine_pillar hat " + pillar
                + " Bloecke (alle Kupfervarianten, damit oxidierendes Kupfer "
                + "die Maschine nicht zerstoert)", pillar >= 8);
        ok &= check(n++ + " Markierung machine_entrance hat " + entrance + " Block/Bloecke",
                entrance > 0);

        // 5. Die Aussenwaende sind vollstaendig Quarzrahmen.
        ok &= checkClosedShell(n++);

        // 6. Fundament: genau ein Tank und vier Leiter.
        ok &= checkFloor(n++);

        // 7. Bauanleitung: vollstaendig, keine Feldbeschreibung darf fehlen.
        ok &= checkBuildGuide(n++);

        // 8. Pakete erhalten ihren Aufbau unveraendert.
        ok &= checkPackets(server, n);

        // Logged once after all checks. ok ends up false if any single check returned false.
        ChronoShift.LOGGER.info("[CONTENTTEST] === ERGEBNIS: {} ===",
                ok ? "BESTANDEN" : "FEHLGESCHLAGEN");
        server.method_3747(false);
    }

    /**
     * Counts FRAME entries whose v lies strictly between 0 and size + 1 and that sit on |u| ==
     * size - 1 or on w == 0 or w == size + 1. The four edge columns where both the u and the w
     * conditions hold are left out.
     */
    private static boolean checkClosedShell(int n) {
        int size = 3;
        // With size 3 this is 4 * 3 * 3 = 36, minus 2 and minus 1, giving 33 expected frame
        // positions.
        int expected = 4 * size * size - 2 - 1;
        int found = 0;
        for (MachinePattern.Entry e : MachinePattern.entries()) {
            // Wandstellen zwischen Boden und Decke auf dem aeusseren Ring, ohne die Ecken.
            boolean outerWall = e.v() > 0 && e.v() < size + 1
                    && (Math.abs(e.u()) == size - 1 || e.w() == 0 || e.w() == size + 1)
                    && !(Math.abs(e.u()) == size - 1
                    && (e.w() == 0 || e.w() == size + 1));
            // A position counts only if it lies in the wall region and is a FRAME. Any other part
            // type there leaves found below expected.
            if (outerWall && e.type() == PartType.FRAME) {
                found++;
            }
        }
        return check(n + " Aussenwaende sind vollstaendig Quarzrahmen: "
                + found + " Stellen (erwartet " + expected + ")", found == expected);
    }

    /**
     * Counts TANK and CONDUIT entries across the whole pattern, not one layer. The check passes
     * only for exactly 1 and 4, so a second tank or a fifth conduit anywhere fails it.
     */
    private static boolean checkFloor(int n) {
        int tanks = 0;
        int conduits = 0;
        for (MachinePattern.Entry e : MachinePattern.entries()) {
            if (e.type() == PartType.TANK) tanks++;
            else if (e.type() == PartType.CONDUIT) conduits++;
        }
        return check(n + " Boden: " + tanks + " Tank (erwartet 1) und "
                + conduits + " Chronal-Leiter (erwartet 4)", tanks == 1 && conduits == 4);
    }

    /**
     * Logs every build-guide line and counts every '?' character across all of them, then counts
     * the pattern entries. The check passes only if the entry count equals SIZE cubed and no '?'
     * was found; for example, a SIZE of 5 would expect 125 entries.
     */
    private static boolean checkBuildGuide(int n) {
        int totalCells = 0;
        int missing = 0;
        for (class_2561 line : BuildGuide.lines()) {
            String text = line.getString();
            ChronoShift.LOGGER.info("[CONTENTTEST]      {}", text);
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '?') missing++;
            }
        }
        for (MachinePattern.Entry e : MachinePattern.entries()) {
            totalCells++;
        }
        int expected = MachinePattern.SIZE * MachinePattern.SIZE * MachinePattern.SIZE;
        // Jede Stelle muss beschrieben sein; ein '?' zaehlt als unbekanntes Feld.
        return check(n + " Bauanleitung beschreibt alle " + totalCells
                        + " Stellen (erwartet " + expected
                        + "), unbekannte Felder: " + missing,
                totalCells == expected && missing == 0);
    }

    /**
     * Builds a block tag key from the path and asks the block registry for its entry list. A
     * present list is mapped to its count, and an absent one gives 0.
     */
    private static int tagSize(MinecraftServer server, String path) {
        return class_7923.field_41175
                .method_40266(class_6862.method_40092(
                        class_7924.field_41254, ChronoShift.id(path)))
                .map(class_6885::method_40247)
                .orElse(0);
    }

    /**
     * Round-trips two payloads through their codecs, each over a fresh Netty buffer wrapped with
     * the server's registry access. A pass needs the decoded value to equal the original and no
     * readable bytes left over, so a decoder that reads fewer bytes than were written fails. The
     * two snapshot entries between them carry empty and non-empty strings and both boolean values.
     */
    private static boolean checkPackets(MinecraftServer server, int n) {
        // Oeffnungspaket mit einem benannten und einem Todes-Zeitpunkt.
        SnapshotEntry named =
                new SnapshotEntry(
                        42, 17, 495_000L, SnapshotKind.INTERVAL,
                        "", "", true, 2, "Vor dem Brand", true);
        SnapshotEntry death =
                new SnapshotEntry(
                        43, 1, 498_000L, SnapshotKind.DEATH,
                        "Bello", "entity.minecraft.wolf", false, 0, "", false);
        TimeMachineOpenData open =
                new TimeMachineOpenData(
                        new class_2338(12, 64, -7),
                        List.of(named, death),
                        new TimeMachineOpenData.TeleportInfo(
                                true, 10_000, -59, 315),
                        new TimeMachineOpenData.FuelStatus(2, 3, 1, 84),
                        new TimeMachineOpenData.KeptStatus(2, 5));
        class_9129 buf =
                new class_9129(Unpooled.buffer(), server.method_30611());
        TimeMachineOpenData.PACKET_CODEC.encode(buf, open);
        TimeMachineOpenData back =
                TimeMachineOpenData.PACKET_CODEC.decode(buf);
        // The entry lists are also compared on their own, so the log shows whether a mismatch lies
        // in the snapshot list.
        boolean entries = back.entries().equals(open.entries());
        boolean drained = buf.readableBytes() == 0;
        boolean ok = check(n + " Oeffnungspaket kommt unveraendert an (Zeitpunkte gleich: "
                + entries + ", Puffer leer: " + drained + ")",
                back.equals(open) && entries && drained);

        // Einstellungspaket mit Bezeichnung und beibehalten-Feld.
        TimelineSettingsPayload settings =
                new TimelineSettingsPayload(
                        new class_2338(12, 64, -7), 42, "Vor dem Brand", true);
        // A separate buffer keeps any bytes left over from the first round trip out of this check.
        class_9129 buf2 =
                new class_9129(Unpooled.buffer(), server.method_30611());
        TimelineSettingsPayload.CODEC.encode(buf2, settings);
        TimelineSettingsPayload settingsBack =
                TimelineSettingsPayload.CODEC.decode(buf2);
        // Labelled n + 1, so checkPackets uses two numbers of the sequence even though run passes
        // n without incrementing it.
        ok &= check(n + 1 + " Einstellungs-Paket kommt unveraendert an",
                settingsBack.equals(settings) && buf2.readableBytes() == 0);
        return ok;
    }

    /**
     * Logs the label prefixed with OK or FAIL and returns the condition unchanged, so callers can
     * chain it into ok with &=.
     */
    private static boolean check(String label, boolean condition) {
        ChronoShift.LOGGER.info("[CONTENTTEST] {} {}", condition ? "OK  " : "FAIL", label);
        return condition;
    }
}
