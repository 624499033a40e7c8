// Stand-in for Minecraft 1.21.1: world/timer/TimerCallbackSerializer (class_233).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** The kinds of timer callbacks a Timer may hold. */
public final class class_233<T> {

    /** INSTANCE */
    public static final class_233<MinecraftServer> field_1306 = new class_233<>();
}
