package dev.kian.chronoshift.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * Checks a built machine cell by cell against {@link MachinePattern}.
 */
public final class StructureValidator {

    private StructureValidator() {
    }

    /** The plain yes/no check, without a problem list. */
    public static boolean isValid(class_1937 world, LocalFrame frame) {
        // With radius 0 at most the core cell could be listed. Only the flag is used here.
        return validate(world, frame, 0).valid();
    }

    /**
     * Checks every pattern cell and lists the wrong ones in pattern order.
     *
     * <p>The radius is how far from the core (in blocks, per axis) wrong cells are listed. It only
     * shapes the list for the player: every cell still counts for validity. The farthest cell is
     * 4 blocks from the core, so the callers' 6 lists every wrong cell.
     *
     * <p>If a cell lies in a chunk that is not loaded, nothing is judged: the result is invalid
     * with no problems.
     */
    public static ValidationResult validate(class_1937 world, LocalFrame frame, int radius) {
        // Only a server world is checked for loaded chunks. Any other world is read straight away.
        if (world instanceof class_3218 server) {
            for (MachinePattern.Entry entry : MachinePattern.entries()) {
                class_2338 pos = frame.toWorld(entry.u(), entry.v(), entry.w());
                // The arithmetic shift floors, so x = -17 falls in chunk -2 and x = 15 in chunk 0.
                if (!server.method_37116(class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4))) {
                    // Returns before any block is read, so the check never reads from an unloaded
                    // chunk.
                    return new ValidationResult(false, List.of());
                }
            }
        }
        boolean valid = true;
        List<ValidationResult.Problem> problems = new ArrayList<>();
        for (MachinePattern.Entry entry : MachinePattern.entries()) {
            class_2338 pos = frame.toWorld(entry.u(), entry.v(), entry.w());
            class_2680 found = world.method_8320(pos);
            if (entry.type().matches(found)) {
                continue;
            }
            valid = false;
            // Chebyshev distance, with v measured from the core's height. The cell u = -2, v =
            // CORE_V + 1, w = 3 is 3 away.
            int distance = Math.max(Math.abs(entry.u()),
                    Math.max(Math.abs(entry.v() - LocalFrame.CORE_V), Math.abs(entry.w())));
            if (distance <= radius) {
                problems.add(new ValidationResult.Problem(pos, entry.type(), found));
            }
        }
        // The copy makes the problem list unmodifiable.
        return new ValidationResult(valid, List.copyOf(problems));
    }
}
