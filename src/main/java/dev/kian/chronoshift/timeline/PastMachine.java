package dev.kian.chronoshift.timeline;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3341;

import org.jetbrains.annotations.Nullable;

/**
 * Eine Maschine, die in einer Zeitlinie steht: ihr Kern, ihr Raum (vom Stempeln ausgenommen) und
 * die Fahrt, zu der sie gehoert.
 */
public record PastMachine(class_2338 corePos, class_3341 box, @Nullable UUID trip) {

    /** TimelineRegistry reads this key for its older entries too. */
    private static final String NBT_CORE = "Core";
    private static final String NBT_BOX = "Box";
    private static final String NBT_TRIP = "Trip";

    /**
     * Stores the core as a packed long and the box as six ints. Trip is written only when set.
     */
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10544(NBT_CORE, corePos.method_10063());
        // Min x, y, z then max x, y, z, as fromNbt reads them.
        nbt.method_10539(NBT_BOX, new int[] {
                box.method_35415(), box.method_35416(), box.method_35417(),
                box.method_35418(), box.method_35419(), box.method_35420()
        });
        if (trip != null) {
            nbt.method_25927(NBT_TRIP, trip);
        }
        return nbt;
    }

    /** NULL, wenn der Eintrag beschaedigt ist. */
    @Nullable
    public static PastMachine fromNbt(class_2487 nbt) {
        int[] bounds = nbt.method_10561(NBT_BOX);
        // 4 is the NBT type of a long; a missing box reads as an empty array.
        if (!nbt.method_10573(NBT_CORE, 4) || bounds.length != 6) {
            return null;
        }
        return new PastMachine(
                class_2338.method_10092(nbt.method_10537(NBT_CORE)),
                new class_3341(bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]),
                nbt.method_25928(NBT_TRIP) ? nbt.method_25926(NBT_TRIP) : null);
    }
}
