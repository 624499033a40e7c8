package dev.kian.chronoshift.structure;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2680;

/**
 * Outcome of a structure check. The valid flag stands on its own: an invalid result may list no
 * problems when the machine's cells are not loaded.
 */
public record ValidationResult(boolean valid, List<Problem> problems) {
    /** One wrong cell: its world position, the part expected there and the state found. */
    public record Problem(class_2338 pos, PartType expected, class_2680 found) {
    }
}
