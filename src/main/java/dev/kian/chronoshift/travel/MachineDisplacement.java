package dev.kian.chronoshift.travel;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.block.MachineState;
import dev.kian.chronoshift.block.TimeMachineCoreBlock;
import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.network.MachineRiftPayload;
import dev.kian.chronoshift.registry.ModNetworking;
import dev.kian.chronoshift.structure.LocalFrame;
import dev.kian.chronoshift.timeline.TimelineManager;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3341;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Die ganze Maschine reist mit: sie wird Block fuer Block gesichert, aus der
 * Welt entfernt und spaeter samt Daten der Blockentitaeten wieder aufgebaut.
 * Was beim Wiederaufbau in festen Bloecken steckt, wird nach oben befreit.
 */
public final class MachineDisplacement {

    /** Block-Update ohne Nachbar-Updates und ohne Drops. */
    private static final int FLAGS = 50;

    private MachineDisplacement() {
    }

    /**
     * Nimmt die Maschine bei {@code corePos} auf die Reise: sichern, als
     * verschoben registrieren, ankuendigen und aus der Welt entfernen.
     */
    public static boolean depart(class_3218 world, class_2338 corePos, @Nullable UUID trip) {
        // Transcription happens before anything is registered or removed, so a missing core leaves
        // the world and the travel data untouched.
        DisplacedMachine transcribed = transcribe(world, corePos);
        if (transcribed == null) {
            return false;
        }
        // The captured machine carries a null trip; rehoming stamps the current world key and trip
        // so later lookups by trip can find it.
        DisplacedMachine machine = transcribed.rehomed(world.method_27983(), trip);
        // Registration comes before erasing, so the blocks stay recoverable from the travel data
        // even if removal is interrupted.
        TravelData.get(world.method_8503()).displace(machine);

        // The departure rift is sent while the blocks still stand, so clients see the effect over
        // the intact machine.
        broadcast(world, machine, MachineRiftPayload.Stage.DEPART);
        int removed = erase(world, machine);
        ChronoShift.LOGGER.info("Zeitmaschine bei {} ist mitgereist -- {} Block/Bloecke entfernt.", corePos.method_23854(), removed);
        return true;
    }

    /**
     * Nimmt die gesamte Maschine auf, ohne die Welt zu veraendern. Entfernt wird
     * sie von {@link #erase}, {@link #stampWhole} baut denselben Rahmen wieder auf.
     */
    @Nullable
    public static DisplacedMachine transcribe(class_3218 world, class_2338 corePos) {
        class_2680 coreState = world.method_8320(corePos);
        if (!(coreState.method_26204() instanceof TimeMachineCoreBlock)) {
            return null;
        }
        class_3341 box = LocalFrame.of(corePos, coreState).machineBox();
        return new DisplacedMachine(world.method_27983(), corePos, box, capture(world, box, corePos), null);
    }

    /**
     * Sichert den Bereich {@code box} einer Welt als Maschine. Luft wird nicht
     * mitgenommen.
     */
    public static DisplacedMachine transcribeBox(class_3218 world, class_3341 box, class_2338 corePos) {
        return new DisplacedMachine(world.method_27983(), corePos, box, capture(world, box, corePos), null);
    }

    /** Die verschobene Maschine der Overworld, die {@code box} schneidet, oder null. */
    @Nullable
    public static DisplacedMachine awayIn(MinecraftServer server, class_3341 box) {
        return TravelData.get(server).displacedIntersecting(server.method_30002().method_27983(), box);
    }

    /** Entfernt alle gesicherten Bloecke der Maschine aus der Welt. */
    public static int erase(class_3218 world, DisplacedMachine machine) {
        int removed = 0;
        for (DisplacedMachine.Entry entry : machine.blocks()) {
            if (entry.blockEntity() != null) {
                // Block entities are removed explicitly before the air is placed so their contents
                // don't survive or drop as items.
                world.method_8544(entry.pos());
            }
            // Flag value 50 matches FLAGS: no neighbour updates and no drops, so removing one
            // block does not break or pop its neighbours mid-loop.
            world.method_8652(entry.pos(), class_2246.field_10124.method_9564(), FLAGS);
            removed++;
        }
        return removed;
    }

    /** Liest alle nicht leeren Bloecke im Rahmen; ein arbeitender Kern wird als unvollstaendig gesichert. */
    private static List<DisplacedMachine.Entry> capture(class_3218 world, class_3341 box, class_2338 corePos) {
        List<DisplacedMachine.Entry> blocks = new ArrayList<>();
        // The iteration bounds are inclusive corners, so a box from 0 to 2 on every axis visits 27
        // positions.
        for (class_2338 pos : class_2338.method_10097(
                new class_2338(box.method_35415(), box.method_35416(), box.method_35417()),
                new class_2338(box.method_35418(), box.method_35419(), box.method_35420())
        )) {
            class_2680 state = world.method_8320(pos);
            if (state.method_26215()) {
                continue;
            }
            // A core saved mid-operation is stored as INCOMPLETE, so a restored machine never
            // resumes in a busy state.
            if (pos.equals(corePos) && state.method_26204() instanceof TimeMachineCoreBlock
                    && state.method_11654(TimeMachineCoreBlock.MACHINE_STATE).isBusy()) {
                state = state.method_11657(TimeMachineCoreBlock.MACHINE_STATE, MachineState.INCOMPLETE);
            }
            // The position is copied because the iterator reuses one mutable position object for
            // every step.
            blocks.add(new DisplacedMachine.Entry(pos.method_10062(), state, contentsOf(world, pos)));
        }
        return blocks;
    }

    /** NBT der Blockentitaet an {@code pos}, oder null. */
    @Nullable
    private static class_2487 contentsOf(class_3218 world, class_2338 pos) {
        class_2586 blockEntity = world.method_8321(pos);
        if (blockEntity == null) {
            return null;
        }
        try {
            // A block entity that fails to serialise is stored without contents rather than
            // aborting the whole capture.
            return blockEntity.method_38244(world.method_30349());
        } catch (Exception e) {
            ChronoShift.LOGGER.warn("Inhalt von {} konnte nicht gesichert werden", pos, e);
            return null;
        }
    }

    /** Baut die verschobene Maschine bei {@code corePos} wieder auf. */
    public static boolean restore(class_3218 world, class_2338 corePos) {
        // Taking the machine removes it from the travel data, so a second restore at the same core
        // returns false.
        DisplacedMachine machine = TravelData.get(world.method_8503()).takeDisplaced(world.method_27983(), corePos);
        if (machine == null) {
            return false;
        }
        broadcast(world, machine, MachineRiftPayload.Stage.RETURN);
        // Blocks are rebuilt before entities are freed, since trapping can only be detected once
        // the solid blocks are back.
        int restored = stampWhole(world, machine);
        int freed = freeTrappedEntities(world, machine.box());
        ChronoShift.LOGGER.info("Zeitmaschine bei {} ist zurueck -- {} Block/Bloecke aufgebaut{}.",
                corePos.method_23854(), restored, freed == 0 ? "" : ", " + freed + " Lebewesen befreit");
        return true;
    }

    /** Setzt die gesicherten Bloecke, ohne den Rest des Rahmens zu leeren. */
    public static int stampCopy(class_3218 target, DisplacedMachine machine) {
        int placed = 0;
        for (DisplacedMachine.Entry entry : machine.blocks()) {
            target.method_8652(entry.pos(), entry.state(), FLAGS);
            applyContents(target, entry);
            placed++;
        }
        return placed;
    }

    /** Leert alle fremden Bloecke im Rahmen und setzt dann die gesicherten Bloecke. */
    public static int stampWhole(class_3218 target, DisplacedMachine machine) {
        // Packed long positions let the clearing pass test membership without allocating a
        // position per lookup.
        LongSet occupied = new LongOpenHashSet(machine.blocks().size());
        for (DisplacedMachine.Entry entry : machine.blocks()) {
            occupied.add(entry.pos().method_10063());
        }
        class_3341 box = machine.box();
        for (class_2338 pos : class_2338.method_10097(
                new class_2338(box.method_35415(), box.method_35416(), box.method_35417()),
                new class_2338(box.method_35418(), box.method_35419(), box.method_35420())
        )) {
            // Only positions not part of the saved machine are cleared; saved positions are
            // overwritten by stampCopy anyway.
            if (!occupied.contains(pos.method_10063()) && !target.method_8320(pos).method_26215()) {
                target.method_8652(pos, class_2246.field_10124.method_9564(), FLAGS);
            }
        }
        return stampCopy(target, machine);
    }

    /** Die gesicherte Maschine der Overworld bei {@code corePos} fuer diese Reise, oder null. */
    @Nullable
    public static DisplacedMachine blueprintOf(MinecraftServer server, class_2338 corePos, @Nullable UUID trip) {
        return TravelData.get(server).findDisplaced(server.method_30002().method_27983(), corePos, trip);
    }

    /** Wie {@link #restore(class_3218, class_2338)}, aber nur, wenn fuer diese Reise eine Maschine gesichert ist. */
    public static boolean restore(class_3218 world, class_2338 corePos, @Nullable UUID trip) {
        // This only checks that a machine exists for this trip; the overload then takes whichever
        // machine is stored at this core.
        if (TravelData.get(world.method_8503()).findDisplaced(world.method_27983(), corePos, trip) == null) {
            return false;
        }
        return restore(world, corePos);
    }

    /** Spielt die gemerkten NBT-Daten in die Blockentitaet ein. */
    private static void applyContents(class_3218 world, DisplacedMachine.Entry entry) {
        class_2487 nbt = entry.blockEntity();
        if (nbt == null) {
            return;
        }
        class_2586 target = world.method_8321(entry.pos());
        if (target == null) {
            return;
        }
        try {
            // Contents are loaded after the block is placed, because the block entity only exists
            // once its block state is set.
            target.method_58690(nbt, world.method_30349());
            target.method_5431();
        } catch (Exception e) {
            // Ein kaputter Inhalt haelt den Aufbau nicht auf.
            ChronoShift.LOGGER.warn("Inhalt von {} konnte nicht wiederhergestellt werden", entry.pos(), e);
        }
    }

    /**
     * Holt alles, was im Rahmen in einem festen Block feststeckt, NACH OBEN ueber
     * die Maschine.
     */
    private static int freeTrappedEntities(class_3218 world, class_3341 box) {
        // The block box is inclusive, so one is added to each maximum to cover the full volume of
        // the last block.
        class_238 area = new class_238(
                box.method_35415(),
                box.method_35416(),
                box.method_35417(),
                box.method_35418() + 1.0,
                box.method_35419() + 1.0,
                box.method_35420() + 1.0
        );
        int freed = 0;
        for (class_1297 entity : world.method_8335(null, area)) {
            class_2338 pos = entity.method_24515();
            // Only entities whose feet block has a solid full cube are moved; everyone else stays
            // where they are.
            if (!world.method_8320(pos).method_26228(world, pos)) {
                continue;
            }
            // The entity keeps its horizontal position and is lifted to one block above the box's
            // top layer, clear of the machine.
            entity.method_5859(entity.method_23317(), box.method_35419() + 1.0, entity.method_23321());
            freed++;
        }
        return freed;
    }

    /**
     * Bringt alle verschobenen Maschinen zurueck -- aber nur die, die nicht mehr
     * in einer Vergangenheit stehen.
     */
    public static void restoreAll(MinecraftServer server) {
        List<DisplacedMachine> pending = TravelData.get(server).displacedMachines();
        if (pending.isEmpty()) {
            return;
        }
        int restored = 0;
        int travelling = 0;
        for (DisplacedMachine machine : pending) {
            // Machines that still stand in a past remain stored and are counted as travelling
            // rather than restored.
            if (TimelineManager.standsInPast(server, machine.corePos(), machine.trip())) {
                travelling++;
                continue;
            }

            class_3218 world = server.method_3847(machine.world());
            // The machine stays in the travel data when its world is missing, so it can be
            // restored once that world exists again.
            if (world == null) {
                ChronoShift.LOGGER.warn("Welt {} gibt es nicht mehr -- die Maschine bei {} bleibt aufbewahrt.",
                        machine.world().method_29177(), machine.corePos().method_23854());
                continue;
            }
            if (restore(world, machine.corePos())) {
                restored++;
            }
        }
        ChronoShift.LOGGER.info("{} Zeitmaschine(n) zurueckgeholt, {} bleiben unterwegs (sie stehen noch in einer Vergangenheit).",
                restored, travelling);
    }

    /** Zeigt die Riss-Wirkung um {@code center} -- ohne jede Folge. */
    public static void preview(class_3218 world, class_2338 center, MachineRiftPayload.Stage stage) {
        // The preview box spans 5 by 5 blocks horizontally and 5 blocks up from the center.
        class_3341 box = class_3341.method_34390(center.method_10069(-2, 0, -2), center.method_10069(2, 4, 2));
        broadcast(world, center, box, stage);
    }

    /** Kuendigt nur die Abreise an, ohne irgendetwas zu bewegen. */
    public static void announceDeparture(class_3218 world, DisplacedMachine machine) {
        broadcast(world, machine, MachineRiftPayload.Stage.DEPART);
    }

    private static void broadcast(class_3218 world, DisplacedMachine machine, MachineRiftPayload.Stage stage) {
        broadcast(world, machine.corePos(), machine.box(), stage);
    }

    private static void broadcast(class_3218 world, class_2338 corePos, class_3341 box, MachineRiftPayload.Stage stage) {
        ChronoConfig config = ChronoConfig.get();
        // A rift duration of zero or less disables the effect entirely, with no packet sent.
        if (config.machineRiftTicks <= 0) {
            return;
        }
        // The center is taken over block edges, so a box from 0 to 4 gives 2.5 on that axis, the
        // middle of five blocks.
        class_243 center = new class_243(
                (box.method_35415() + box.method_35418() + 1) / 2.0,
                (box.method_35416() + box.method_35419() + 1) / 2.0,
                (box.method_35417() + box.method_35420() + 1) / 2.0
        );
        // Comparing squared distances avoids a square root per player; a radius of 16 gives 256.
        double radiusSquared = (double) config.machineRiftRadius * config.machineRiftRadius;
        MachineRiftPayload payload = new MachineRiftPayload(
                stage,
                corePos,
                new class_2338(box.method_35415(), box.method_35416(), box.method_35417()),
                new class_2338(box.method_35418(), box.method_35419(), box.method_35420()),
                config.machineRiftTicks
        );
        for (class_3222 watcher : world.method_18456()) {
            if (watcher.method_5707(center) <= radiusSquared) {
                ModNetworking.sendRift(watcher, payload);
            }
        }
    }
}
