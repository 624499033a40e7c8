/*
 * Wires the mod into Fabric at startup. It loads the config and runs each registry's and
 * subsystem's registerAll. It then hooks the timeline, dimension, machine, journal and arrival
 * managers to player join and disconnect, server start, the end of each server tick, and server
 * stopping and stopped. Most state handling lives in those managers; this class only fixes which
 * event drives each one and, within one event, the order in which they run.
 */
package dev.kian.chronoshift;

import dev.kian.chronoshift.command.ChronoCommands;
import dev.kian.chronoshift.config.ConfigLoader;
import dev.kian.chronoshift.entity.LoadedChunkTracker;
import dev.kian.chronoshift.entity.PetDeathSelfTest;
import dev.kian.chronoshift.entity.PetDeathWatcher;
import dev.kian.chronoshift.journal.ContainerKeyframeRecorder;
import dev.kian.chronoshift.journal.JournalManager;
import dev.kian.chronoshift.journal.JournalSelfTest;
import dev.kian.chronoshift.journal.RobustnessSelfTest;
import dev.kian.chronoshift.registry.ContentSelfTest;
import dev.kian.chronoshift.registry.ModBlockEntities;
import dev.kian.chronoshift.registry.ModBlocks;
import dev.kian.chronoshift.registry.ModItemGroups;
import dev.kian.chronoshift.registry.ModNetworking;
import dev.kian.chronoshift.registry.ModScreenHandlers;
import dev.kian.chronoshift.timeline.RuntimeDimensionManager;
import dev.kian.chronoshift.timeline.RuntimeDimensionSelfTest;
import dev.kian.chronoshift.timeline.TimelineExcursion;
import dev.kian.chronoshift.timeline.TimelineManager;
import dev.kian.chronoshift.timeline.TimelineRespawn;
import dev.kian.chronoshift.timeline.TimelineSelfTest;
import dev.kian.chronoshift.travel.FuelSelfTest;
import dev.kian.chronoshift.travel.MachineDisplacement;
import dev.kian.chronoshift.travel.MachineTravelSelfTest;
import dev.kian.chronoshift.travel.MultiplayerSelfTest;
import dev.kian.chronoshift.travel.PendingArrivals;
import dev.kian.chronoshift.travel.TeleportSelfTest;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChronoShift implements ModInitializer {

    /**
     * Serves both as the logger name and as the namespace that id() puts in front of every path.
     */
    public static final String MOD_ID = "chronoshift";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Runs ahead of every registration and listener below, so it has already completed by the
        // time any of them execute.
        ConfigLoader.load();

        ModBlocks.registerAll();
        ModBlockEntities.registerAll();
        ModItemGroups.registerAll();
        ModScreenHandlers.registerAll();
        ModNetworking.registerAll();
        ChronoCommands.registerAll();
        TimelineManager.registerAll();
        LoadedChunkTracker.registerAll();
        TimelineRespawn.registerAll();
        TimelineExcursion.registerAll();
        ContainerKeyframeRecorder.registerAll();
        RuntimeDimensionSelfTest.registerIfEnabled();

        // Restore a joining player's timeline state from an earlier run.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                TimelineManager.restoreAfterRestart(server, handler.method_32311()));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                TimelineManager.onDisconnect(server, handler.method_32311()));

        // Fabric calls listeners of one event in the order they are registered. On start,
        // timelines are restored first, then orphaned dimension folders are cleaned up, then
        // displaced machines are restored, and the journal starts after all three.
        ServerLifecycleEvents.SERVER_STARTED.register(TimelineManager::restoreAll);
        ServerLifecycleEvents.SERVER_STARTED.register(RuntimeDimensionManager::cleanupOrphanedFolders);
        ServerLifecycleEvents.SERVER_STARTED.register(MachineDisplacement::restoreAll);

        ServerLifecycleEvents.SERVER_STARTED.register(JournalManager::start);
        JournalSelfTest.registerIfEnabled();
        TimelineSelfTest.registerIfEnabled();
        ContentSelfTest.registerIfEnabled();
        RobustnessSelfTest.registerIfEnabled();
        PetDeathSelfTest.registerIfEnabled();
        MachineTravelSelfTest.registerIfEnabled();
        TeleportSelfTest.registerIfEnabled();
        FuelSelfTest.registerIfEnabled();
        MultiplayerSelfTest.registerIfEnabled();

        // Registered before the PendingArrivals tick below, so within each server tick the journal
        // ticks first.
        ServerTickEvents.END_SERVER_TICK.register(JournalManager::tick);
        PetDeathWatcher.registerAll();

        ServerTickEvents.END_SERVER_TICK.register(PendingArrivals::tick);
        // Drop pending arrivals so none carry over into the next world.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> PendingArrivals.reset());

        // Stopping listeners run in registration order: pending arrivals are dropped first, then
        // TimelineManager.onServerStopping runs, then RuntimeDimensionManager.removeOrphans, and
        // JournalManager.stop runs last.
        ServerLifecycleEvents.SERVER_STOPPING.register(TimelineManager::onServerStopping);
        ServerLifecycleEvents.SERVER_STOPPING.register(RuntimeDimensionManager::removeOrphans);

        ServerLifecycleEvents.SERVER_STOPPING.register(JournalManager::stop);
        // Drop this world's journal data so it cannot leak into a world loaded later.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> JournalManager.reset());

        LOGGER.info("ChronoShift initialisiert.");
    }

    /**
     * Builds an identifier in the mod's namespace from the given path; for example, id("core")
     * pairs "chronoshift" with "core", giving chronoshift:core.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }
}
