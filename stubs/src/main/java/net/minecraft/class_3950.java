// Stand-in for Minecraft 1.21.1: server/WorldGenerationProgressListenerFactory (class_3950).
package net.minecraft;

/** Creates the listener a new world reports its spawn-area generation to. */
@FunctionalInterface
public interface class_3950 {

    Listener create(int radius);

    /** The listener (WorldGenerationProgressListener); there is no progress screen here. */
    interface Listener {
    }
}
