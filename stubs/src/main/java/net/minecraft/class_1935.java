// Stand-in for Minecraft 1.21.1: item/ItemConvertible (class_1935).
package net.minecraft;

/** Something that has an item form. */
public interface class_1935 {

    class_1792 asItem();
}
