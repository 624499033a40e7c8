// Stand-in for Minecraft 1.21.1: particle/ParticleEffect (class_2394).
package net.minecraft;

/** A particle to spawn; there is no display, so it is never drawn. */
public interface class_2394 {

    class_2960 getId();
}
