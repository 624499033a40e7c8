/*
 * Gives each machine rift its sounds, all placed at the rift's centre: MachineRift.start calls
 * onStart once for a new rift, and MachineRift.tick calls tick on each client tick for every
 * unfinished rift. tick samples pull, flash and progress at tickDelta zero, repeats a drone while
 * pull exceeds 0.05, and fires the flash and close sounds once each through the rift's claim
 * flags.
 */
package dev.kian.chronoshift.client.animation;

import dev.kian.chronoshift.network.MachineRiftPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

/**
 * Sound for the machine rift.
 *
 * <p>The onset, a drone while matter is pulled, the flash and the close are voiced, each
 * positioned at the rift's centre.</p>
 */
@Environment(EnvType.CLIENT)
public final class RiftSound {
    private static final class_5819 RANDOM = class_5819.method_43047();

    private static final int DRONE_INTERVAL = 9;

    private RiftSound() {
    }

    public static void onStart(MachineRift.Rift rift) {
        class_243 at = rift.center();

        if (rift.stage() == MachineRiftPayload.Stage.DEPART) {
            play(class_3417.field_14669, at, 2.4F, 0.5F);
            play(class_3417.field_38831, at, 2.0F, 0.6F);
            return;
        }

        play(class_3417.field_14669, at, 1.8F, 0.8F);
    }

    public static void tick(class_310 client, MachineRift.Rift rift) {
        class_243 at = rift.center();
        float progress = rift.progress(0.0F);
        float pull = rift.pull(0.0F);

        // The beat comes from the player's field_6012 counter, not the rift, so all rifts drone on
        // the same ticks; at pull 0.5 the first layer plays at volume 1.9 and pitch 0.85.
        if (pull > 0.05F && client.field_1724 != null && client.field_1724.field_6012 % DRONE_INTERVAL == 0) {
            play(class_3417.field_14802, at, 1.2F + pull * 1.4F, 0.4F + pull * 0.9F);
            play(class_3417.field_15045, at, 0.8F + pull * 0.8F, 0.5F + pull * 1.1F);
        }

        // Checking flash first means claimFlash sets the rift's flag only once the flash is above
        // 0.85, near its peak.
        if (rift.flash(0.0F) > 0.85F && rift.claimFlash()) {
            play(class_3417.field_38830, at, 3.0F, 0.7F);
            play(class_3417.field_15152.comp_349(), at, 2.6F, 0.5F);
            play(class_3417.field_14865, at, 2.2F, 0.8F);
        }

        if (progress > 0.9F && rift.claimClose()) {
            play(class_3417.field_19344, at, 1.4F, 0.6F);
        }
    }

    private static void play(class_3414 event, class_243 at, float volume, float pitch) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return;
        }

        // Unlike the travel animation's sounds, these are placed in the world at the rift's
        // centre, with volume scaled by RiftTuning.VOLUME.
        client.method_1483().method_4873(new class_1109(
                event,
                class_3419.field_15245,
                volume * RiftTuning.VOLUME,
                pitch,
                RANDOM,
                at.field_1352, at.field_1351, at.field_1350
        ));
    }
}
