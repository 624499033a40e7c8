package dev.kian.chronoshift.client.animation;

import dev.kian.chronoshift.network.MachineRiftPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_5819;
import net.minecraft.class_638;

/**
 * Particle effects around active rifts.
 */
@Environment(EnvType.CLIENT)
public final class RiftParticles {
    private static final class_5819 RANDOM = class_5819.method_43047();

    private RiftParticles() {
    }

    public static void tick(class_310 client, MachineRift.Rift rift) {
        class_638 world = client.field_1687;
        if (world == null) {
            return;
        }

        // Particles are spawned once per tick, so the tick's start is sampled without
        // interpolation.
        float tickDelta = 0.0F;
        float open = rift.open(tickDelta);
        float pull = rift.pull(tickDelta);
        float flash = rift.flash(tickDelta);

        // The small thresholds skip spawning work for effects too faint to see.
        if (open > 0.01F) {
            seam(world, rift, open);
        }
        if (pull > 0.01F) {
            matter(world, rift, pull);
        }
        if (flash > 0.01F) {
            burst(world, rift, flash);
        }
    }

    /**
     * The seam itself: a vertical column of light at the rift's centre.
     *
     * @param open  how open the rift is, in {@code [0, 1]}
     */
    private static void seam(class_638 world, MachineRift.Rift rift, float open) {
        class_243 c = rift.center();
        // Half is the half-height of the open seam, so the column grows from the centre as it
        // opens.
        double half = RiftTuning.HEIGHT * open * 0.5;

        int count = (int) (2.0F + open * 9.0F);
        for (int i = 0; i < count; i++) {
            // Y is spread uniformly over the seam's current height, from minus half to plus half.
            double y = c.field_1351 + (RANDOM.method_43058() * 2.0 - 1.0) * half;
            double jitterX = (RANDOM.method_43058() - 0.5) * 0.24;
            double jitterZ = (RANDOM.method_43058() - 0.5) * 0.24;

            world.method_8406(class_2398.field_11207, c.field_1352 + jitterX, y, c.field_1350 + jitterZ, 0.0, 0.0, 0.0);

            // Every second point also gets a drifting particle, halving that layer's count.
            if (i % 2 == 0) {
                world.method_8406(
                        class_2398.field_29644,
                        c.field_1352 + jitterX, y, c.field_1350 + jitterZ,
                        (RANDOM.method_43058() - 0.5) * 0.5,
                        (RANDOM.method_43058() - 0.5) * 0.3,
                        (RANDOM.method_43058() - 0.5) * 0.5
                );
            }
        }

        // A handful of specks around the seam drifting inward, to soften its outline.
        int swirl = (int) (open * 6.0F);
        for (int i = 0; i < swirl; i++) {
            double angle = RANDOM.method_43058() * Math.PI * 2.0;
            double radius = 0.6 + RANDOM.method_43058() * 1.6;
            world.method_8406(
                    class_2398.field_11214,
                    c.field_1352 + Math.cos(angle) * radius,
                    c.field_1351 + (RANDOM.method_43058() - 0.5) * RiftTuning.HEIGHT * open,
                    c.field_1350 + Math.sin(angle) * radius,
                    -Math.cos(angle) * 0.6, 0.0, -Math.sin(angle) * 0.6
            );
        }
    }

    /**
     * The matter being drawn through the seam.
     *
     * <p>On DEPART particles start on the box's shell and stream toward its centre; on RETURN they
     * stream outward from the centre.</p>
     */
    private static void matter(class_638 world, MachineRift.Rift rift, float pull) {
        class_243 c = rift.center();

        // DEPART draws inward and vanishes at the seam; RETURN erupts outward from it.
        boolean drawIn = rift.stage() == MachineRiftPayload.Stage.DEPART;

        // Example: full pull with strength 1 spawns 22 particles a tick; pull below about 0.05
        // spawns none after truncation.
        int count = (int) (pull * 22.0F * RiftTuning.PULL_STRENGTH);
        for (int i = 0; i < count; i++) {
            class_243 shell = onShell(rift.box());

            // Velocity toward the centre, scaled with the pull.
            class_243 toCentre = c.method_1020(shell).method_1029().method_1021(0.25 + pull * 0.85);

            class_243 from = drawIn ? shell : c;
            // RETURN reverses the same vector, so the stream leaves the centre along the lines
            // DEPART would arrive on.
            class_243 velocity = drawIn ? toCentre : toCentre.method_1021(-1.0);

            world.method_8406(class_2398.field_11207, from.field_1352, from.field_1351, from.field_1350, velocity.field_1352, velocity.field_1351, velocity.field_1350);

            if (i % 3 == 0) {
                world.method_8406(class_2398.field_11237, from.field_1352, from.field_1351, from.field_1350, velocity.field_1352 * 0.6, velocity.field_1351 * 0.6, velocity.field_1350 * 0.6);
            }
        }
    }

    /**
     * The flash at the seam: bright cores and, as it peaks, a ring that sweeps the ground.
     */
    private static void burst(class_638 world, MachineRift.Rift rift, float flash) {
        class_243 c = rift.center();

        // At most five flash cores a tick, at full flash.
        int flashes = (int) (flash * 5.0F);
        for (int i = 0; i < flashes; i++) {
            world.method_8406(
                    class_2398.field_17909,
                    c.field_1352 + (RANDOM.method_43058() - 0.5) * 1.5,
                    c.field_1351 + (RANDOM.method_43058() - 0.5) * 2.5,
                    c.field_1350 + (RANDOM.method_43058() - 0.5) * 1.5,
                    0.0, 0.0, 0.0
            );
        }

        // The ground ring spawns around the flash peak, so it reads as the world being hit.
        if (flash > 0.85F) {
            // The ring sits just above the box floor, radiating outward at 28 even steps round the
            // circle.
            double y = rift.box().field_1322 + 0.2;
            int points = 28;
            for (int i = 0; i < points; i++) {
                double angle = (i / (double) points) * Math.PI * 2.0;
                double radius = 2.2;
                world.method_8406(
                        class_2398.field_11236,
                        c.field_1352 + Math.cos(angle) * radius, y, c.field_1350 + Math.sin(angle) * radius,
                        Math.cos(angle) * 0.3, 0.02, Math.sin(angle) * 0.3
                );
            }
        }
    }

    /**
     * A random point on the surface of the machine's bounding box.
     */
    private static class_243 onShell(class_238 box) {
        // A random point inside the box; one axis is then snapped to a face chosen uniformly from
        // the six, so faces are picked equally regardless of their size.
        double x = box.field_1323 + RANDOM.method_43058() * (box.field_1320 - box.field_1323);
        double y = box.field_1322 + RANDOM.method_43058() * (box.field_1325 - box.field_1322);
        double z = box.field_1321 + RANDOM.method_43058() * (box.field_1324 - box.field_1321);

        return switch (RANDOM.method_43048(6)) {
            case 0 -> new class_243(box.field_1323, y, z);
            case 1 -> new class_243(box.field_1320, y, z);
            case 2 -> new class_243(x, box.field_1322, z);
            case 3 -> new class_243(x, box.field_1325, z);
            case 4 -> new class_243(x, y, box.field_1321);
            default -> new class_243(x, y, box.field_1324);
        };
    }
}
