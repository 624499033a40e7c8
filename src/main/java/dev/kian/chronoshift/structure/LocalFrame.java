package dev.kian.chronoshift.structure;

import dev.kian.chronoshift.block.TimeMachineCoreBlock;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_3341;

/**
 * Translates between the machine's local pattern coordinates and world positions.
 *
 * <p>The pattern is defined in local space (U to the right of the facing, V upward, W along the
 * facing) with the core at (0, CORE_V, 0). The core's facing in the world tells us how to rotate
 * that template into place.
 */
public record LocalFrame(class_2338 corePos, class_2350 forward) {
    /** Height of the core above the machine's bottom layer. */
    public static final int CORE_V = 2;

    public static LocalFrame of(class_2338 corePos, class_2680 coreState) {
        // The position is made immutable, so a mutable position passed in cannot move the frame
        // later.
        return new LocalFrame(corePos.method_10062(), coreState.method_11654(TimeMachineCoreBlock.FACING));
    }

    /**
     * Rotates the facing clockwise around the vertical axis to give +U.
     */
    public class_2350 right() {
        return forward.method_10170();
    }

    /** Converts a local (u, v, w) offset to a world position. */
    public class_2338 toWorld(int u, int v, int w) {
        // V is shifted by CORE_V so the bottom layer is v 0; the core sits at w 0, the front wall.
        return corePos.method_10079(right(), u)
                .method_10079(class_2350.field_11036, v - CORE_V)
                .method_10079(forward, w);
    }

    /** The centre cell of the lowest interior layer. */
    public class_2338 interiorCenter() {
        // Local (0, 1, 2) is the middle of the 3x3 interior on its lowest layer, just above the
        // floor.
        return toWorld(0, 1, 2);
    }

    public class_3341 machineBox() {
        // Opposite corners of the 5x5x5 pattern; the box builder orders them whatever the facing.
        return class_3341.method_34390(toWorld(-MachinePattern.HALF, 0, 0), toWorld(MachinePattern.HALF, MachinePattern.SIZE - 1, MachinePattern.SIZE - 1));
    }

    public class_238 interiorBox() {
        // Built from block positions, so it reaches to the min corner of the max block, not its
        // far edge.
        return class_238.method_54784(
                toWorld(MachinePattern.INTERIOR_MIN_U, MachinePattern.INTERIOR_MIN_V, MachinePattern.INTERIOR_MIN_W),
                toWorld(MachinePattern.INTERIOR_MAX_U, MachinePattern.INTERIOR_MAX_V, MachinePattern.INTERIOR_MAX_W)
        );
    }
}
