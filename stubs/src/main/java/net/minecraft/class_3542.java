// Stand-in for Minecraft 1.21.1: util/StringIdentifiable (class_3542).
package net.minecraft;

/** Something with a stable lower-case name. */
public interface class_3542 {

    /** asString */
    String method_15434();
}
