package dev.kian.chronoshift.travel;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.block.TimeMachineCoreBlock;
import dev.kian.chronoshift.structure.LocalFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/**
 * Was im Raum ist, reist mit dem Raum.
 * <p>
 * Was ausserhalb des Innenraums der Maschine steht, bleibt zurueck.
 */
public final class RoomCargo {

    /** Abstand der verteilten Ladung vom Landepunkt. */
    private static final double SPREAD = 0.5;

    private RoomCargo() {
    }

    /** Der Innenraum der Maschine am Kern - oder {@code null}, wenn dort kein Kern steht. */
    @Nullable
    public static class_238 roomAt(class_1937 world, @Nullable class_2338 corePos) {
        // Null corePos and a non-core block both yield null, so callers must handle a missing
        // room.
        if (corePos == null) {
            return null;
        }
        class_2680 state = world.method_8320(corePos);
        if (!(state.method_26204() instanceof TimeMachineCoreBlock)) {
            return null;
        }
        return LocalFrame.of(corePos, state).interiorBox();
    }

    /** Die Spieler, die jetzt im Innenraum stehen, ausser {@code except}. */
    public static List<class_3222> playersIn(class_3218 world, class_238 room, UUID except) {
        var found = new ArrayList<class_3222>();
        for (var player : world.method_18456()) {
            // Tests the player's position point only; a player whose feet are just outside the box
            // is left behind.
            if (!player.method_5667().equals(except) && room.method_1006(player.method_19538())) {
                found.add(player);
            }
        }
        return found;
    }

    /**
     * Alles im Innenraum, das mitkommt, ausser den Spielern.
     */
    public static List<class_1297> entitiesIn(class_3218 world, class_238 room) {
        return world.method_8390(class_1297.class, room, entity ->
             !(entity instanceof class_1657) && !entity.method_5765());
    }

    /**
     * Versetzt die Ladung nach {@code target} an die Stelle {@code landing}, locker verstreut.
     *
     * @return wie viele Entities angekommen sind
     */
    public static int move(List<class_1297> cargo, class_3218 target, class_243 landing, boolean toPast) {
        int moved = 0;
        int index = 0;

        for (var entity : cargo) {
            try {
                var nbt = new class_2487();
                // Entities that refuse to save are skipped and remain in the source world.
                if (!entity.method_5662(nbt)) {
                    continue;
                }

                var id = entity.method_5667();

                // Gibt es die Entity im Ziel schon: auf dem Weg in die Vergangenheit
                // weicht die vorhandene, sonst bekommt die Ankommende eine neue UUID.
                var twin = target.method_14190(id);
                if (twin != null) {
                    if (toPast) {
                        // Going to the past, the existing copy is discarded so the arriving one
                        // keeps its UUID; otherwise the newcomer gets a fresh UUID to avoid a
                        // clash.
                        twin.method_31472();
                    } else {
                        nbt.method_25927("UUID", UUID.randomUUID());
                    }
                }

                // index advances only for entities that reached this point, so skipped ones leave
                // no gap in the circle.
                var spot = spread(landing, index++);
                // The source is discarded only once the copy stands, so a failed place leaves it
                // where it was.
                if (place(nbt, target, spot)) {
                    entity.method_31472();
                    moved += 1;
                }
            } catch (Exception e) {
                ChronoShift.LOGGER.error("Mitreisende Entity {} konnte nicht versetzt werden",
                     class_1299.method_5890(entity.method_5864()), e);
            }
        }

        return moved;
    }

    private static boolean place(class_2487 nbt, class_3218 target, class_243 pos) {
        var placed = class_1299.method_17842(nbt, target, entity -> {
            entity.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, entity.method_36454(), entity.method_36455());
            // Returning null when spawning fails makes place report false.
            return target.method_30736(entity) ? entity : null;
        });
        return placed != null;
    }

    /** Verteilt die Ladung im Kreis um den Landepunkt, damit nicht alle an derselben Stelle landen. */
    private static class_243 spread(class_243 landing, int index) {
        if (index == 0) {
            return landing;
        }
        // Eight directions 45 degrees apart, each 0.5 blocks out; index 8 repeats index 0's
        // direction offset, e.g. index 2 lands at (0, 0, +0.5).
        double angle = index * (Math.PI / 4);
        return landing.method_1031(Math.cos(angle) * SPREAD, 0, Math.sin(angle) * SPREAD);
    }
}
