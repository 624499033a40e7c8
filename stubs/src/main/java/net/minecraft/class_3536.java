// Stand-in for Minecraft 1.21.1: util/ProgressListener (class_3536).
package net.minecraft;

/** Told of the progress of a save; nothing is shown here. */
public interface class_3536 {
}
