// Stand-in for Minecraft 1.21.1: world/dimension/DimensionOptions (class_5363).
package net.minecraft;

/** A dimension: its type and its chunk generator. */
public record class_5363(class_6880<class_2874> dimensionTypeEntry, class_2794 chunkGenerator) {
}
