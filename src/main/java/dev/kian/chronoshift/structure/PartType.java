package dev.kian.chronoshift.structure;

import dev.kian.chronoshift.registry.ModBlockTags;
import dev.kian.chronoshift.registry.ModBlocks;

import java.util.Locale;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * The kinds of cell in {@link MachinePattern}. The declaration order is the order of the build
 * guide's material list and legend.
 */
public enum PartType {
    FRAME,
    PILLAR,
    CONDUIT,
    TANK,
    STABILIZER,
    CORE,
    INTERIOR,
    ENTRANCE;

    /** Shared by every caller; callers copy it before styling. */
    private final class_2561 displayName =
            class_2561.method_43471("part.chronoshift." + name().toLowerCase(Locale.ROOT));

    public class_2561 getDisplayName() {
        return displayName;
    }

    /** The state each part is built from: quartz frame, copper pillars, the mod's parts, air. */
    public class_2680 canonicalState() {
        // The switch expression must cover every constant. A new PartType needs a case here and in
        // matches.
        return switch (this) {
            // This is the state the build guide shows. matches accepts any block in MACHINE_FRAME,
            // and likewise any MACHINE_PILLAR for the copper pillar.
            case FRAME -> vanilla("quartz_block").method_9564();
            case PILLAR -> vanilla("copper_block").method_9564();
            case CONDUIT -> ModBlocks.CHRONAL_CONDUIT.method_9564();
            // The default tank state is the empty tank (level 0).
            case TANK -> ModBlocks.LAVA_TANK.method_9564();
            case STABILIZER -> ModBlocks.TEMPORAL_STABILIZER.method_9564();
            case CORE -> ModBlocks.TIME_MACHINE_CORE.method_9564();
            // Both build as air, and air passes both of their checks in matches.
            case INTERIOR, ENTRANCE -> class_2246.field_10124.method_9564();
        };
    }

    /**
     * Whether a state fits a cell of this type. The mod's parts fit in any state, so the core's
     * MACHINE_STATE and the tank's level never matter.
     */
    public boolean matches(class_2680 state) {
        return switch (this) {
            case FRAME -> state.method_26164(ModBlockTags.MACHINE_FRAME);
            case PILLAR -> state.method_26164(ModBlockTags.MACHINE_PILLAR);
            case CONDUIT -> state.method_27852(ModBlocks.CHRONAL_CONDUIT);
            case TANK -> state.method_27852(ModBlocks.LAVA_TANK);
            case STABILIZER -> state.method_27852(ModBlocks.TEMPORAL_STABILIZER);
            case CORE -> state.method_27852(ModBlocks.TIME_MACHINE_CORE);
            // Any air counts, so nothing may stand inside the machine.
            case INTERIOR -> state.method_26215();
            // The doorway may stay open or hold a door.
            case ENTRANCE -> state.method_26215() || state.method_26164(ModBlockTags.MACHINE_ENTRANCE);
        };
    }

    private static class_2248 vanilla(String path) {
        // Looked up by id on every call, not cached.
        return class_7923.field_41175.method_10223(class_2960.method_60655("minecraft", path));
    }
}
