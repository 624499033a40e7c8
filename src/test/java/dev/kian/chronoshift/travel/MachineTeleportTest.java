/*
 * Runs machine moves on a real server in three cases: a move one block up that overlaps the old
 * place, a move that ends after the player has left the machine's world, and a move the player
 * abandons by logging out. Each test builds a ready, north-facing machine with a full tank through
 * build, starts the move with begin and then ticks past arrival through tickPastArrival before
 * checking the world. Every test stops its server in a finally block.
 */
package dev.kian.chronoshift.travel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.kian.chronoshift.block.LavaTankBlock;
import dev.kian.chronoshift.block.MachineState;
import dev.kian.chronoshift.block.TimeMachineCoreBlock;
import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.structure.LocalFrame;
import dev.kian.chronoshift.structure.MachinePattern;
import dev.kian.chronoshift.structure.PartType;

import java.nio.file.Path;
import java.util.OptionalInt;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The move of a machine, from its request to the arrival tick, as the server runs it. */
class MachineTeleportTest {

    @Test
    void oneBlockUpArrivesThoughTheNewPlaceHoldsTheOwnCore(@TempDir Path runDir) {
        MinecraftServer server = Main.startServer(runDir);
        try {
            class_3218 world = server.method_30002();
            class_3222 player = server.method_3760().loginStandIn("Alpha");
            class_2338 core = build(world, 8, 8);

            // The target floor is one above the lowest allowed height at the same x and z, so the
            // new place overlaps the old one and the core must end one block above its old
            // position.
            assertTrue(MachineTeleport.begin(player, core, 8, 8, OptionalInt.of(MachineTeleport.minFloorY(world) + 1)));
            tickPastArrival(server);

            assertInstanceOf(TimeMachineCoreBlock.class, world.method_8320(core.method_10084()).method_26204());
        } finally {
            Main.stopServer(server);
        }
    }

    @Test
    void moveArrivesInTheMachinesWorldAfterThePlayerLeftIt(@TempDir Path runDir) {
        MinecraftServer server = Main.startServer(runDir);
        try {
            class_3218 world = server.method_30002();
            class_3222 player = server.method_3760().loginStandIn("Alpha");
            class_2338 core = build(world, 8, 8);

            // Target x 40 lies in another chunk (40 >> 4 = 2 against 8 >> 4 = 0), and the floor
            // stays at the lowest height, so the core must land at x 40 with its old y.
            assertTrue(MachineTeleport.begin(player, core, 40, 8, OptionalInt.of(MachineTeleport.minFloorY(world))));
            // The player is moved to another world before arrival; the move must still land in the
            // world that holds the machine.
            player.method_14251(server.method_3847(class_1937.field_25180), 0.5, 10.0, 0.5, 0.0F, 0.0F);
            tickPastArrival(server);

            assertInstanceOf(TimeMachineCoreBlock.class, world.method_8320(new class_2338(40, core.method_10264(), 8)).method_26204());
            assertTrue(world.method_8320(core).method_26215());
        } finally {
            Main.stopServer(server);
        }
    }

    @Test
    void abortInTheNetherFreesThatCoreAndItsTargetChunks(@TempDir Path runDir) {
        MinecraftServer server = Main.startServer(runDir);
        try {
            class_3218 nether = server.method_3847(class_1937.field_25180);
            class_3222 player = server.method_3760().loginStandIn("Alpha");
            player.method_14251(nether, 8.5, 10.0, 12.5, 0.0F, 0.0F);
            class_2338 core = build(nether, 8, 8);

            // No floor height is given here, unlike the other two tests.
            assertTrue(MachineTeleport.begin(player, core, 40, 8, OptionalInt.empty()));
            // The player logs out before arrival; afterwards the core must no longer be busy and
            // chunk (40 >> 4, 8 >> 4) = (2, 0) must no longer be forced.
            server.method_3760().logoutStandIn(player);
            tickPastArrival(server);

            assertFalse(nether.method_8320(core).method_11654(TimeMachineCoreBlock.MACHINE_STATE).isBusy());
            // False when the target chunk was no longer forced.
            assertFalse(nether.method_17988(40 >> 4, 8 >> 4, false));
        } finally {
            Main.stopServer(server);
        }
    }

    /** A ready machine facing north with a full tank, its floor on the lowest allowed height; returns its core. */
    private static class_2338 build(class_3218 world, int x, int z) {
        // The core's v is added to the lowest floor height, so the pattern's floor row lands
        // exactly on that height.
        LocalFrame frame = new LocalFrame(new class_2338(x, MachineTeleport.minFloorY(world) + LocalFrame.CORE_V, z), class_2350.field_11043);
        for (MachinePattern.Entry entry : MachinePattern.entries()) {
            class_2680 state = entry.type().canonicalState();
            // Only the core and the tank differ from their canonical states: the core is set to
            // READY and the tank is filled to capacity.
            if (entry.type() == PartType.CORE) {
                state = state.method_11657(TimeMachineCoreBlock.MACHINE_STATE, MachineState.READY);
            } else if (entry.type() == PartType.TANK) {
                state = state.method_11657(LavaTankBlock.LEVEL, LavaTankBlock.capacity());
            }
            world.method_8501(frame.toWorld(entry.u(), entry.v(), entry.w()), state);
        }
        return frame.corePos();
    }

    private static void tickPastArrival(MinecraftServer server) {
        // The loop runs travelAnimationTicks + 1 ticks, for example 41 ticks when the setting is
        // 40, which is one tick past the animation.
        for (int i = 0; i <= ChronoConfig.get().travelAnimationTicks; i++) {
            server.tickStandIn();
        }
    }
}
