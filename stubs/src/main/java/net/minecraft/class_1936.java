// Stand-in for Minecraft 1.21.1: world/WorldAccess (class_1936).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** A world that can be read and written; sounds and particles have no device here and are dropped. */
public interface class_1936 extends class_4538, class_1924, class_1945 {

    /** getServer, or null on a client */
    MinecraftServer method_8503();

    /** playSound: no sound device, dropped. */
    default void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    /** addParticle: no particle device, dropped. */
    default void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
    }
}
