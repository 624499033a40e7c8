// Stand-in for Minecraft 1.21.1: command/CommandRegistryAccess (class_7157).
package net.minecraft;

/** What commands may look up while being built; nothing is looked up here, so it stays empty. */
public final class class_7157 {
}
