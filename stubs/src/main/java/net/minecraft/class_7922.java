// Stand-in for Minecraft 1.21.1: registry/DefaultedRegistry (class_7922).
package net.minecraft;

/** A registry whose lookups of unknown ids give a default value. */
public interface class_7922<T> extends class_2378<T> {

    class_2960 getDefaultId();
}
