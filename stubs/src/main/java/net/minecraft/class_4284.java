// Stand-in for Minecraft 1.21.1: datafixer/DataFixTypes (class_4284).
package net.minecraft;

/** Kinds of saved data; there is no data fixing here. */
public enum class_4284 {
    /** SAVED_DATA */
    field_19212
}
