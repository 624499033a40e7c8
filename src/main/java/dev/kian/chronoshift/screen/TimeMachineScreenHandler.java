package dev.kian.chronoshift.screen;

import dev.kian.chronoshift.block.MachineState;
import dev.kian.chronoshift.block.TimeMachineCoreBlock;
import dev.kian.chronoshift.registry.ModScreenHandlers;
import dev.kian.chronoshift.snapshot.SnapshotCatalog;
import dev.kian.chronoshift.snapshot.SnapshotEntry;
import dev.kian.chronoshift.structure.LocalFrame;
import dev.kian.chronoshift.structure.StructureValidator;
import dev.kian.chronoshift.travel.TimeTravel;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/**
 * The server side of the machine's screen.
 *
 * <p>It carries no items: what it offers comes from the snapshot catalog rather than from inventory
 * slots. Selecting an entry re-validates the machine before travel begins.
 */
public class TimeMachineScreenHandler extends class_1703 {
    // squared distance from the core's centre within which the screen stays usable
    private static final double MAX_DISTANCE_SQUARED = 64.0;

    private final TimeMachineOpenData data;

    /**
     * The data is fixed at open time; anything that can change later must be checked again on the
     * server.
     */
    public TimeMachineScreenHandler(int syncId, class_1661 playerInventory, TimeMachineOpenData data) {
        super(ModScreenHandlers.TIME_MACHINE, syncId);
        this.data = data;
    }

    public TimeMachineOpenData data() {
        return data;
    }

    /**
     * Finds the player who currently has this machine's screen open, if any.
     *
     * @param except a player to ignore, or null
     */
    @Nullable
    public static class_3222 userOf(class_3218 world, class_2338 corePos, @Nullable UUID except) {
        // Only players in this world are scanned, so a player with the screen open in another
        // dimension is not found.
        for (class_3222 player : world.method_18456()) {
            // A null except never matches a real UUID, so nobody is skipped.
            if (player.method_5667().equals(except)) {
                continue;
            }
            // Matches by core position only, so two screens on the same core are both found, and
            // the first one wins.
            if (player.field_7512 instanceof TimeMachineScreenHandler open
                    && open.data.corePos().equals(corePos)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        // No slots exist, so shift-click never moves anything.
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Measured from the block centre; 64 squared means a radius of 8 blocks.
        return player.method_5707(class_243.method_24953(data.corePos())) <= MAX_DISTANCE_SQUARED;
    }

    /**
     * The player picked a snapshot. Machine, state, distance, structure and snapshot are all checked
     * again, and the screen is closed before travel begins.
     */
    @Override
    public boolean method_7604(class_1657 player, int id) {
        // Button clicks reach the server handler with a server player; other callers get no
        // action.
        if (!(player instanceof class_3222 serverPlayer)) {
            return false;
        }
        class_3218 world = serverPlayer.method_51469();
        class_2338 pos = data.corePos();
        class_2680 coreState = world.method_8320(pos);
        if (!(coreState.method_26204() instanceof TimeMachineCoreBlock)) {
            // Checks run from cheapest to most expensive, and the structure scan comes after the
            // state and distance tests.
            return deny(serverPlayer, "message.chronoshift.travel_no_machine");
        }
        if (coreState.method_11654(TimeMachineCoreBlock.MACHINE_STATE) != MachineState.READY) {
            return deny(serverPlayer, "message.chronoshift.travel_not_ready");
        }
        if (!method_7597(serverPlayer)) {
            return deny(serverPlayer, "message.chronoshift.travel_too_far");
        }
        if (!StructureValidator.isValid(world, LocalFrame.of(pos, coreState))) {
            return deny(serverPlayer, "message.chronoshift.travel_structure_broken");
        }
        // re-resolved: what was shown when the screen opened may have changed
        Optional<SnapshotEntry> entry = SnapshotCatalog.find(world, serverPlayer, id);
        if (entry.isEmpty()) {
            return deny(serverPlayer, "message.chronoshift.travel_unknown_snapshot");
        }
        // The screen closes before travel so the player is not moved while the menu is still open.
        serverPlayer.method_7346();
        TimeTravel.begin(serverPlayer, pos, entry.get().id());
        return true;
    }

    /**
     * Returns true so the click counts as handled, and closes the screen so the player must reopen
     * it and see current data.
     */
    private boolean deny(class_3222 player, String translationKey) {
        player.method_7353(class_2561.method_43471(translationKey).method_27692(class_124.field_1061), false);
        player.method_7346();
        return true;
    }
}
