/*
 * Builds the whole machine pattern in the overworld of a fresh server around a north-facing core
 * frame and requires the validator to accept it with no problems. One conduit cell is then
 * replaced by stone, and validate must report exactly one problem, naming that position, the
 * expected conduit part and the stone state found. isValid must agree that the broken machine is
 * invalid.
 */
package dev.kian.chronoshift.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StructureValidatorTest {

    @Test
    void completeMachineIsValidAndOneWrongCellIsTheOnlyProblem(@TempDir Path runDir) {
        MinecraftServer server = Main.startServer(runDir);
        try {
            class_3218 world = server.method_30002();
            // Built from the canonical states, as the self-tests do; the core's default facing is north.
            LocalFrame frame = new LocalFrame(new class_2338(8, 80, 8), class_2350.field_11043);
            // Each pattern entry is placed at the world position the frame gives for its local u,
            // v, w coordinates.
            for (MachinePattern.Entry entry : MachinePattern.entries()) {
                world.method_8501(frame.toWorld(entry.u(), entry.v(), entry.w()), entry.type().canonicalState());
            }
            ValidationResult complete = StructureValidator.validate(world, frame, 6);
            assertTrue(complete.valid());
            assertTrue(complete.problems().isEmpty());

            // Local cell (1, 0, 3) holds a conduit in the pattern, as the expected part checked
            // below confirms.
            class_2338 conduit = frame.toWorld(1, 0, 3);
            class_2680 stone = class_2246.field_10340.method_9564();
            world.method_8501(conduit, stone);
            ValidationResult broken = StructureValidator.validate(world, frame, 6);
            assertFalse(broken.valid());
            // isValid is called without the limit argument and must reject the broken machine as
            // well.
            assertFalse(StructureValidator.isValid(world, frame));
            assertEquals(1, broken.problems().size());
            ValidationResult.Problem problem = broken.problems().get(0);
            assertEquals(conduit, problem.pos());
            assertEquals(PartType.CONDUIT, problem.expected());
            assertEquals(stone, problem.found());
        } finally {
            Main.stopServer(server);
        }
    }
}
