/*
 * Implements the machine's core block, which carries a horizontal FACING and a MachineState in its
 * block state and owns a TimeMachineCoreBlockEntity that ticks only on the server. When a
 * travelling player uses it in a timeline world, it first checks the machine at that spot and
 * tries to send them back to the present. Otherwise the core reports its state and, unless busy,
 * validates the surrounding structure through StructureValidator, using a LocalFrame built from
 * position and state. It then either opens the machine screen or lists the structure faults.
 */
package dev.kian.chronoshift.block;

import dev.kian.chronoshift.block.entity.TimeMachineCoreBlockEntity;
import dev.kian.chronoshift.registry.ModBlockEntities;
import dev.kian.chronoshift.screen.TimeMachineScreenHandler;
import dev.kian.chronoshift.structure.BuildGuide;
import dev.kian.chronoshift.structure.LocalFrame;
import dev.kian.chronoshift.structure.StructureValidator;
import dev.kian.chronoshift.structure.ValidationResult;
import dev.kian.chronoshift.timeline.TimelineManager;
import dev.kian.chronoshift.travel.TimeTravel;
import dev.kian.chronoshift.travel.TravelData;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_2754;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

/**
 * The core block that opens the time machine screen. Its horizontal facing
 * orients the structure check around it.
 */
public class TimeMachineCoreBlock extends class_2248 implements class_2343 {

    public static final class_2753 FACING = class_2741.field_12481;
    /**
     * Its values are the MachineState names, so the property reads incomplete, ready, charging or
     * displaced.
     */
    public static final class_2754<MachineState> MACHINE_STATE = class_2754.method_11850("machine_state", MachineState.class);

    public TimeMachineCoreBlock(class_4970.class_2251 settings) {
        super(settings);
        // Default and placed cores both start INCOMPLETE; after that, this class only reads the
        // state.
        method_9590(method_9595().method_11664()
                .method_11657(FACING, class_2350.field_11043)
                .method_11657(MACHINE_STATE, MachineState.INCOMPLETE));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, MACHINE_STATE);
    }

    @Override
    public void method_9568(class_1799 stack, class_1792.class_9635 context,
                              List<class_2561> tooltip, class_1836 options) {
        BuildGuide.appendItemTooltip(tooltip);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // The placer's horizontal facing is reversed so the front faces the placer; a player
        // looking north places a south-facing core.
        return method_9564()
                .method_11657(FACING, ctx.method_8042().method_10153())
                .method_11657(MACHINE_STATE, MachineState.INCOMPLETE);
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // Mirroring is applied as the rotation the mirror implies for the current facing, so only
        // FACING changes and MACHINE_STATE is kept.
        return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
    }

    @Override
    protected float method_9594(class_2680 state, class_1657 player, class_1922 world, class_2338 pos) {
        // A displaced machine cannot be broken.
        if (state.method_11654(MACHINE_STATE).isLocked()) {
            // Returning 0 keeps mining from making any progress while DISPLACED; every other state
            // uses the normal breaking speed.
            return 0f;
        }
        return super.method_9594(state, player, world, pos);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos,
                                 class_1657 player, class_3965 hit) {
        if (world.field_9236) {
            return class_1269.field_5812;
        }

        // A traveller in a timeline world uses the machine to return to the
        // present; an incomplete machine at the return site is reported.
        if (player instanceof class_3222 traveller
                && TimelineManager.forWorld(world.method_27983()) != null
                && traveller.method_5682() != null
                && TravelData.get(traveller.method_5682()).isTravelling(traveller.method_5667())) {
            // The check runs before any return, with the same 6 and frame as the ordinary check,
            // so a traveller at an incomplete machine gets its faults instead of travelling.
            ValidationResult onReturn = StructureValidator.validate(
                    world, LocalFrame.of(pos, state), 6);
            if (!onReturn.valid()) {
                reportBrokenReturn(player, onReturn);
                return class_1269.field_5812;
            }
            // If returnToPresent reports false, handling falls through to the normal state message
            // and screen logic below.
            if (TimeTravel.returnToPresent(traveller, pos)) {
                return class_1269.field_5812;
            }
        }

        MachineState machineState = state.method_11654(MACHINE_STATE);
        // The state's name selects the translation key; for example, READY gives
        // machine_state.chronoshift.ready.
        player.method_7353(class_2561.method_43469("message.chronoshift.core_state",
                class_2561.method_43471("machine_state.chronoshift." + machineState.method_15434())), true);

        // A displaced or charging core opens no screen.
        if (machineState.isBusy()) {
            return class_1269.field_5812;
        }

        // The structure is re-validated on every use, and this result, not the stored
        // MACHINE_STATE, decides whether the screen may open.
        ValidationResult result = StructureValidator.validate(world, LocalFrame.of(pos, state), 6);
        if (result.valid()) {
            if (player instanceof class_3222 serverPlayer
                    && world instanceof class_3218 serverWorld
                    && world.method_8321(pos) instanceof TimeMachineCoreBlockEntity core) {
                // A non-null user from userOf, looked up with this player's UUID, keeps the screen
                // closed and names that user instead; otherwise the core entity is opened as the
                // screen. If the block entity is missing or of another type, nothing opens but the
                // use still returns success.
                class_3222 user = TimeMachineScreenHandler.userOf(serverWorld, pos, serverPlayer.method_5667());
                if (user != null) {
                    serverPlayer.method_7353(class_2561.method_43469("message.chronoshift.machine_in_use", user.method_5477())
                            .method_27692(class_124.field_1054), false);
                } else {
                    serverPlayer.method_17355(core);
                }
            }
            return class_1269.field_5812;
        }

        reportProblems(player, result);
        return class_1269.field_5812;
    }

    /**
     * Reports that the machine at the return site is incomplete, followed by
     * its structure problems.
     */
    private static void reportBrokenReturn(class_1657 player, ValidationResult result) {
        player.method_7353(class_2561.method_43471("message.chronoshift.return_needs_machine")
                .method_27692(class_124.field_1061), false);
        reportProblems(player, result);
    }

    /** Lists all structure faults in chat, followed by the build hint. */
    private static void reportProblems(class_1657 player, ValidationResult result) {
        // An invalid result with no listed problems gets a single separate message and no build
        // hint.
        if (result.problems().isEmpty()) {
            player.method_7353(class_2561.method_43471("message.chronoshift.structure_unavailable")
                    .method_27692(class_124.field_1054), false);
            return;
        }
        // Otherwise a header with the fault count is followed by one line per fault and then the
        // hint, so 2 problems send 4 chat messages.
        player.method_7353(class_2561.method_43469("message.chronoshift.structure_bad", result.problems().size())
                .method_27692(class_124.field_1061), false);
        for (ValidationResult.Problem problem : result.problems()) {
            player.method_7353(class_2561.method_43469("message.chronoshift.structure_problem",
                    problem.pos().method_10263(), problem.pos().method_10264(), problem.pos().method_10260(),
                    problem.expected().getDisplayName(),
                    problem.found().method_26204().method_9518())
                    .method_27692(class_124.field_1080), false);
        }
        player.method_7353(BuildGuide.hint(), false);
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new TimeMachineCoreBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        // There is no ticker on the client or for any other block entity type, so serverTick only
        // ever receives this core's entity.
        if (world.field_9236 || type != ModBlockEntities.TIME_MACHINE_CORE) {
            return null;
        }
        return castTicker((w, p, s, entity) -> TimeMachineCoreBlockEntity.serverTick(w, p, s, (TimeMachineCoreBlockEntity) entity));
    }

    @SuppressWarnings("unchecked")
    private static <A extends class_2586, E extends class_2586> class_5558<A> castTicker(class_5558<E> ticker) {
        // The type check above ensures T is the core type, so this unchecked cast through a
        // wildcard only adapts the generic signature.
        return (class_5558<A>) (class_5558<?>) ticker;
    }
}
