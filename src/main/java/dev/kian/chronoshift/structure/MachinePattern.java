package dev.kian.chronoshift.structure;

import java.util.ArrayList;
import java.util.List;

/**
 * The machine structure in local coordinates: a 5x5x5 box centered on the U axis, carrying the
 * core at (0, 2, 0).
 */
public final class MachinePattern {
    public record Entry(int u, int v, int w, PartType type) {
    }

    public static final int SIZE = 5;
    public static final int HALF = 2;

    /**
     * Bounds of the hollow interior in local coordinates.
     */
    public static final int INTERIOR_MIN_U = -1;
    public static final int INTERIOR_MAX_U = 1;
    public static final int INTERIOR_MIN_V = 1;
    public static final int INTERIOR_MAX_V = 3;
    public static final int INTERIOR_MIN_W = 1;
    public static final int INTERIOR_MAX_W = 3;

    /**
     * Built once; the list is unmodifiable and shared by every caller.
     */
    private static final List<Entry> ENTRIES = build();

    private MachinePattern() {
    }

    public static List<Entry> entries() {
        return ENTRIES;
    }

    /**
     * Fixed parts are placed first so the loop does not overwrite them; the core, at w 0, replaces
     * one front-wall frame block.
     */
    private static List<Entry> build() {
        List<Entry> special = new ArrayList<>();
        List<Entry> frame = new ArrayList<>();
        List<Entry> space = new ArrayList<>();

        // special parts at fixed positions
        special.add(new Entry(0, 4, 2, PartType.STABILIZER));
        special.add(new Entry(0, 0, 2, PartType.TANK));
        special.add(new Entry(-1, 0, 1, PartType.CONDUIT));
        special.add(new Entry(1, 0, 1, PartType.CONDUIT));
        special.add(new Entry(-1, 0, 3, PartType.CONDUIT));
        special.add(new Entry(1, 0, 3, PartType.CONDUIT));
        special.add(new Entry(0, LocalFrame.CORE_V, 0, PartType.CORE));

        // entrance: one wide, two tall, in the wall opposite the core
        space.add(new Entry(0, 1, 4, PartType.ENTRANCE));
        space.add(new Entry(0, 2, 4, PartType.ENTRANCE));

        // everything else: floor and ceiling are frame, vertical corner edges are pillars,
        // the remaining walls are frame and the inside stays empty
        for (int v = 0; v < SIZE; v++) {
            for (int u = -HALF; u <= HALF; u++) {
                for (int w = 0; w < SIZE; w++) {
                    if (isAlreadyAssigned(special, space, u, v, w)) {
                        continue;
                    }
                    boolean floorOrCeiling = v == 0 || v == SIZE - 1;
                    // The floor and ceiling are handled first, so the ring test only covers the
                    // three middle layers.
                    boolean onOuterRing = Math.abs(u) == HALF || w == 0 || w == SIZE - 1;
                    if (floorOrCeiling) {
                        frame.add(new Entry(u, v, w, PartType.FRAME));
                    } else if (onOuterRing) {
                        // Only the four vertical corner columns, on the middle layers, become
                        // pillars.
                        if (Math.abs(u) == HALF && (w == 0 || w == SIZE - 1)) {
                            special.add(new Entry(u, v, w, PartType.PILLAR));
                        } else {
                            frame.add(new Entry(u, v, w, PartType.FRAME));
                        }
                    } else {
                        space.add(new Entry(u, v, w, PartType.INTERIOR));
                    }
                }
            }
        }

        // The order is special, then space, then frame.
        List<Entry> all = new ArrayList<>(special.size() + frame.size() + space.size());
        all.addAll(special);
        all.addAll(space);
        all.addAll(frame);
        return List.copyOf(all);
    }

    /**
     * A linear scan is enough, since the list is built only once at class load.
     */
    private static boolean isAlreadyAssigned(List<Entry> special, List<Entry> space, int u, int v, int w) {
        return contains(special, u, v, w) || contains(space, u, v, w);
    }

    private static boolean contains(List<Entry> entries, int u, int v, int w) {
        for (Entry entry : entries) {
            if (entry.u() == u && entry.v() == v && entry.w() == w) {
                return true;
            }
        }
        return false;
    }
}
