package dev.kian.chronoshift.timeline;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_4076;

import org.jetbrains.annotations.Nullable;

/**
 * Findet einen betretbaren Landeplatz in einer Dimension.
 */
public final class SafeLanding {

    /** Wie viele Bloecke ueber der bevorzugten Hoehe noch probiert werden. */
    private static final int PREFERRED_RISE = 3;

    /** Wie weit wir von der gewuenschten Stelle ausschwaermen. */
    private static final int NEIGHBOUR_RADIUS = 8;

    private SafeLanding() {}

    /**
     * Sucht den naechsten betretbaren Landeplatz bei {@code (preferredX, preferredZ)}.
     *
     * <p>Reihenfolge: zuerst die bevorzugte Hoehe und wenige Bloecke darueber,
     * dann die Oberflaeche der Spalte, dann die Oberflaeche in Ringen um die
     * Stelle, naechste zuerst. Findet sich nichts, landet der Spieler auf der
     * Oberflaeche der Spalte selbst.
     *
     * @param world            die Zieldimension (schon erzeugt)
     * @param preferredX       der gewuenschte Startpunkt, X
     * @param preferredZ       der gewuenschte Startpunkt, Z
     * @param surfaceHint      bevorzugte Y-Hoehe, oder {@code null} fuer "irgendwo in der Spalte"
     */
    public static class_243 find(class_3218 world, int preferredX, int preferredZ,
                             @Nullable Integer surfaceHint) {
        // This loads the chunk, so that the heightmap and the block queries below see real
        // terrain.
        world.method_8497(class_4076.method_18675(preferredX), class_4076.method_18675(preferredZ));
        int bottom = world.method_31607();
        // Minus 2 leaves room for feet and head below the world's upper limit.
        int topCap = world.method_31600() - 2; // nie in der Deckelschicht starten

        if (surfaceHint != null) {
            // The hint is clamped to the range from bottom + 1 to topCap. For example, with bottom
            // -64 and a hint of -100, the search starts at -63.
            int startY = class_3532.method_15340(surfaceHint, bottom + 1, topCap);
            // This tries at most four heights, startY through startY + 3, without going past topCap.
            for (int y = startY; y <= Math.min(startY + PREFERRED_RISE, topCap); y++) {
                if (isTolerable(world, preferredX, y, preferredZ)) {
                    return center(preferredX, y, preferredZ);
                }
            }
        }

        class_243 onSurface = onSurface(world, preferredX, preferredZ);
        if (onSurface != null) return onSurface;

        for (int radius = 1; radius <= NEIGHBOUR_RADIUS; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Only the ring at exactly this Chebyshev distance is visited, so inner cells
                    // are not checked twice. For example, radius 2 visits 16 cells.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                    class_243 spot = onSurface(world, preferredX + dx, preferredZ + dz);
                    if (spot != null) return spot;
                }
            }
        }

        // Notfall: die Oberflaeche der Spalte, mindestens aber eine Schicht
        // ueber dem Weltboden.
        int surface = world.method_8624(class_2902.class_2903.field_13203, preferredX, preferredZ);
        // This spot is returned without any safety check. It is the only way the method can give
        // back an unchecked position.
        return center(preferredX, Math.max(surface, bottom + 1), preferredZ);
    }

    /**
     * Der Landeplatz AUF DER OBERFLAECHE einer Spalte -- oder {@code null}.
     *
     * @return {@code null}, wenn die Spalte zu tief oder zu hoch reicht oder
     *         weder auf noch eine Stufe unter der Oberflaeche sicher ist
     */
    @Nullable
    private static class_243 onSurface(class_3218 world, int x, int z) {
        world.method_8497(class_4076.method_18675(x), class_4076.method_18675(z));
        // The heightmap gives the first free Y above the top block, so the feet go straight there.
        int surface = world.method_8624(class_2902.class_2903.field_13203, x, z);
        // Columns with no terrain, or nearly full to the top, are skipped.
        if (surface <= world.method_31607() + 1 || surface > world.method_31600() - 2) {
            return null;
        }
        if (isSafe(world, x, surface, z)) {
            return center(x, surface, z);
        }
        // Eine Stufe tiefer probieren.
        if (isSafe(world, x, surface - 1, z)) {
            return center(x, surface - 1, z);
        }
        return null; // hier nicht sicher -> anderswo suchen
    }

    /** Darf man bei {@code (x, y, z)} STEHEN? Freier, trockener Platz fuer Fuesse und Kopf auf sicherem Boden. */
    private static boolean isSafe(class_3218 world, int x, int y, int z) {
        class_2338 feet = new class_2338(x, y, z);
        return isDry(world, feet)
                && isDry(world, feet.method_10084())
                && isStandable(world, feet.method_10074());
    }

    /**
     * Schwaecher als {@link #isSafe}: Platz fuer Fuesse und Kopf, keine Lava,
     * sicherer Boden -- Wasser ist hier erlaubt.
     */
    private static boolean isTolerable(class_3218 world, int x, int y, int z) {
        class_2338 feet = new class_2338(x, y, z);
        class_2338 head = feet.method_10084();
        return hasRoom(world, feet) && hasRoom(world, head)
                && !isLava(world, feet) && !isLava(world, head)
                && isStandable(world, feet.method_10074());
    }

    private static boolean hasRoom(class_3218 world, class_2338 pos) {
        // An empty collision shape means the player's body fits into this block.
        return world.method_8320(pos).method_26220(world, pos).method_1110();
    }

    /** Frei und ohne Fluessigkeit. */
    private static boolean isDry(class_3218 world, class_2338 pos) {
        return hasRoom(world, pos) && world.method_8316(pos).method_15769();
    }

    private static boolean isLava(class_3218 world, class_2338 pos) {
        return world.method_8316(pos).method_15767(class_3486.field_15518);
    }

    /**
     * Tragfaehiger UND gefahrloser Boden: fest, keine Lava und keiner der
     * ausgeschlossenen Bloecke.
     */
    private static boolean isStandable(class_3218 world, class_2338 ground) {
        class_2680 state = world.method_8320(ground);
        // The ground must have a collision shape. Air or a pass-through block gives no footing.
        if (state.method_26220(world, ground).method_1110()) return false; // nichts zum Stehen
        if (isLava(world, ground)) return false;
        // These two blocks are refused as ground even when they are solid.
        if (state.method_27852(class_2246.field_10092) || state.method_27852(class_2246.field_10029)) return false;
        // Blocks carrying this tag are refused as ground as well.
        if (state.method_26164(class_3481.field_23799)) return false;
        return true;
    }

    /** Mitte des Blocks, auf gleicher Hoehe: der Spieler steht AUF dem Block darunter. */
    private static class_243 center(int x, int y, int z) {
        // y is not shifted, so the player's feet sit at the lower edge of block y.
        return new class_243(x + 0.5, y, z + 0.5);
    }
}
