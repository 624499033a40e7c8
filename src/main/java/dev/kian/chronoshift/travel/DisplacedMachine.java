package dev.kian.chronoshift.travel;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.block.TimeMachineCoreBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3341;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

/**
 * Eine verschobene Maschine: in welcher Welt ihr Kern stand, welchen Raum sie
 * einnahm und welche Bausteine samt Blockdaten zu ihr gehoerten.
 *
 * <p>Der Record laesst sich als NBT speichern und wieder laden.
 */
public record DisplacedMachine(
        class_5321<class_1937> world,
        class_2338 corePos,
        class_3341 box,
        List<Entry> blocks,
        // Die Fahrt, zu der der Plan gehoert; NULL, wenn keine bekannt ist.
        @Nullable UUID trip) {

    private static final String NBT_WORLD = "World";
    private static final String NBT_CORE = "Core";
    private static final String NBT_BOX = "Box";
    private static final String NBT_BLOCKS = "Blocks";
    private static final String NBT_POS = "Pos";
    private static final String NBT_STATE = "State";
    private static final String NBT_DATA = "Data";
    private static final String NBT_TRIP = "Trip";

    /** Stand der Kern in dieser Welt an dieser Stelle? */
    public boolean matches(class_5321<class_1937> matchingWorld, class_2338 machineCorePos) {
        return world.equals(matchingWorld) && corePos.equals(machineCorePos);
    }

    /** Gehört der Plan zu genau dieser Fahrt? (NULL zu NULL ist auch dieselbe Fahrt.) */
    public boolean belongsTo(@Nullable UUID expectedTrip) {
        // Two null trips count as the same trip, so a plan without a trip matches a query without
        // one.
        return Objects.equals(trip, expectedTrip);
    }

    /** Derselbe Plan in einer anderen Welt und fuer eine andere Fahrt. */
    public DisplacedMachine rehomed(class_5321<class_1937> newWorld, @Nullable UUID newTrip) {
        // The block list is passed on as it is, so both plans share the same list.
        return new DisplacedMachine(newWorld, corePos, box, blocks, newTrip);
    }

    /**
     * In welche Richtung zeigte der Kern? NULL, wenn an der Kernstelle kein Kern
     * unter den Bausteinen ist.
     */
    @Nullable
    public class_2350 facing() {
        for (Entry entry : blocks) {
            // Only an entry at the exact core position whose block is a core counts. The first
            // such entry wins, and any other block there yields null.
            if (entry.pos().equals(corePos) && entry.state().method_26204() instanceof TimeMachineCoreBlock) {
                return entry.state().method_11654(TimeMachineCoreBlock.FACING);
            }
        }
        return null;
    }

    /** Derselbe Plan, um einen Versatz verschoben. */
    public DisplacedMachine shifted(class_2382 delta) {
        List<Entry> moved = new ArrayList<>(blocks.size());
        for (Entry entry : blocks) {
            moved.add(new Entry(entry.pos().method_10081(delta), entry.state(), entry.blockEntity()));
        }
        // World and trip stay the same, while core, box and every entry move by the same delta.
        // For example, a delta of (2, 0, -1) moves a core at (0, 64, 0) to (2, 64, -1).
        return new DisplacedMachine(
                world,
                corePos.method_10081(delta),
                box.method_19311(delta.method_10263(), delta.method_10264(), delta.method_10260()),
                List.copyOf(moved),
                trip
        );
    }

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582(NBT_WORLD, world.method_29177().toString());
        nbt.method_10544(NBT_CORE, corePos.method_10063());
        // The order is min x, y, z and then max x, y, z. fromNbt reads the six values back in the
        // same order, so the two must stay in step.
        nbt.method_10539(NBT_BOX, new int[] {
                box.method_35415(), box.method_35416(), box.method_35417(),
                box.method_35418(), box.method_35419(), box.method_35420()
        });

        class_2499 list = new class_2499();
        for (Entry entry : blocks) {
            class_2487 stored = new class_2487();
            stored.method_10544(NBT_POS, entry.pos().method_10063());
            stored.method_10566(NBT_STATE, class_2512.method_10686(entry.state()));
            // Block entity data is stored only when present. On load, it is read back only if the
            // key holds a compound (type 10).
            if (entry.blockEntity() != null) {
                stored.method_10566(NBT_DATA, entry.blockEntity());
            }
            list.add(stored);
        }
        nbt.method_10566(NBT_BLOCKS, list);
        // The key is written only for a known trip. On load, a missing key becomes null again, so
        // the round trip keeps null.
        if (trip != null) {
            nbt.method_25927(NBT_TRIP, trip);
        }
        return nbt;
    }

    /** NULL, wenn der Eintrag beschaedigt ist. */
    @Nullable
    public static DisplacedMachine fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        try {
            int[] bounds = nbt.method_10561(NBT_BOX);
            // Any other length is treated as a damaged entry, including the empty array a missing
            // key yields, because the box constructor below reads exactly six values.
            if (bounds.length != 6) {
                return null;
            }
            class_7225.class_7226<class_2248> blockLookup = registries.method_46762(class_7924.field_41254);
            List<Entry> blocks = new ArrayList<>();
            // 10 ist der NBT-Typ fuer Compounds.
            class_2499 list = nbt.method_10554(NBT_BLOCKS, 10);
            for (int i = 0; i < list.size(); i++) {
                class_2487 stored = list.method_10602(i);
                class_2680 state = class_2512.method_10681(blockLookup, stored.method_10562(NBT_STATE));
                // Luft wird nicht als Baustein uebernommen.
                if (state.method_27852(class_2246.field_10124)) {
                    continue;
                }
                blocks.add(new Entry(
                        class_2338.method_10092(stored.method_10537(NBT_POS)),
                        state,
                        stored.method_10573(NBT_DATA, 10) ? stored.method_10562(NBT_DATA) : null
                ));
            }
            return new DisplacedMachine(
                    class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(nbt.method_10558(NBT_WORLD))),
                    class_2338.method_10092(nbt.method_10537(NBT_CORE)),
                    new class_3341(bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]),
                    List.copyOf(blocks),
                    // Ohne gespeicherte Fahrt bleibt sie NULL.
                    nbt.method_25928(NBT_TRIP) ? nbt.method_25926(NBT_TRIP) : null
            );
        } catch (Exception e) {
            ChronoShift.LOGGER.error("Eine verschobene Zeitmaschine ist unlesbar und wird uebergangen.", e);
            return null;
        }
    }

    /** Ein Baustein: wo er stand, wie er aussah und was in seiner Blockentity lag. */
    public record Entry(class_2338 pos, class_2680 state, @Nullable class_2487 blockEntity) { }
}
