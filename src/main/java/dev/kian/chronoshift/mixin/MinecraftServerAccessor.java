package dev.kian.chronoshift.mixin;

import java.util.Map;
import java.util.concurrent.Executor;

import net.minecraft.class_1937;
import net.minecraft.class_32;
import net.minecraft.class_3218;
import net.minecraft.class_3950;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Zugriff auf den Level-Stack des Servers, um Zeitlinien-Welten zur Laufzeit anzufügen. */
@Mixin(MinecraftServer.class)
public interface MinecraftServerAccessor {

    /**
     * Live map of loaded worlds; adding a timeline world here makes the server tick and save it
     * alongside the others.
     */
    @Accessor("field_4589")
    Map<class_5321<class_1937>, class_3218> chronoshift$getWorlds();

    /** Das Speichersitzungs-Handle des Servers. */
    @Accessor("field_23784")
    class_32.class_5143 chronoshift$getSession();

    /** Der Worker-Executor des Servers. */
    @Accessor("field_17200")
    Executor chronoshift$getWorkerExecutor();

    /** Fabrik für den Fortschrittsmonitor, den ein neuer Server-Level braucht. */
    @Accessor("field_17439")
    class_3950 chronoshift$getWorldGenerationProgressListenerFactory();
}
