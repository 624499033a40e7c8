/*
 * Registers the chronoshift command tree and answers each subcommand. The build guide, abort and
 * leave subcommands are open to every player, while list, remove and removeall also need the
 * ADMIN_LEVEL permission. The list subcommand sorts timelines into awake and sleeping. The remove,
 * removeall and name suggestions all work from the names helper, which merges registered names
 * with the short names of awake timelines. Each handler returns 0 on failure, and on success
 * either SINGLE_SUCCESS or a count of timelines.
 */
package dev.kian.chronoshift.command;

import dev.kian.chronoshift.structure.BuildGuide;
import dev.kian.chronoshift.timeline.RuntimeDimensionManager;
import dev.kian.chronoshift.timeline.Timeline;
import dev.kian.chronoshift.timeline.TimelineManager;
import dev.kian.chronoshift.timeline.TimelineRegistry;
import dev.kian.chronoshift.travel.TimeTravel;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Die Befehle unter {@code /chronoshift}: Bauanleitung, Heimweg ohne Maschine, Abbruch der
 * Aufladung und die Verwaltung der Zeitlinien.
 */
public final class ChronoCommands {

    /** Permission level of the timeline actions (game masters). */
    private static final int ADMIN_LEVEL = 2;

    private ChronoCommands() {
    }

    public static void registerAll() {
        // The callback ignores the registry access and the environment, so every environment gets
        // the same tree.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("chronoshift")
                .then(class_2170.method_9247("anleitung").executes(ChronoCommands::guide))
                .then(class_2170.method_9247("abbrechen").executes(ChronoCommands::abort))
                // The dim node itself has no requirement, so "dim leave" stays open to every player.
                .then(class_2170.method_9247("dim")
                        .then(class_2170.method_9247("leave").executes(ChronoCommands::leave))
                        .then(class_2170.method_9247("list")
                                .requires(source -> source.method_9259(ADMIN_LEVEL))
                                .executes(ChronoCommands::list))
                        .then(class_2170.method_9247("remove")
                                .requires(source -> source.method_9259(ADMIN_LEVEL))
                                .then(class_2170.method_9244("name", StringArgumentType.word())
                                        .suggests(ChronoCommands::suggestNames)
                                        .executes(ChronoCommands::remove)))
                        .then(class_2170.method_9247("removeall")
                                .requires(source -> source.method_9259(ADMIN_LEVEL))
                                .executes(ChronoCommands::removeAll))));
    }

    /**
     * Each line from BuildGuide.lines() is sent as its own feedback message, and the loop variable
     * is captured fresh by each supplier.
     */
    private static int guide(CommandContext<class_2168> context) {
        for (class_2561 line : BuildGuide.lines()) {
            context.getSource().method_9226(() -> line, false);
        }
        return Command.SINGLE_SUCCESS;
    }

    /**
     * The player lookup can throw CommandSyntaxException when the source is not a player, which is
     * why this handler declares it.
     */
    private static int leave(CommandContext<class_2168> context) throws CommandSyntaxException {
        // On success returnToPresent tells the player himself.
        if (!TimeTravel.returnToPresent(context.getSource().method_9207())) {
            context.getSource().method_9213(class_2561.method_43471("command.chronoshift.leave_not_travelling"));
            // Returning 0 marks the command as failed, so the error message is the only output.
            return 0;
        }
        return Command.SINGLE_SUCCESS;
    }

    /**
     * The handler only confirms when TimeTravel.abortCharging reports that something was actually
     * aborted.
     */
    private static int abort(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        if (!TimeTravel.abortCharging(player)) {
            context.getSource().method_9213(class_2561.method_43471("command.chronoshift.abort_nothing"));
            return 0;
        }
        context.getSource().method_9226(() -> class_2561.method_43471("command.chronoshift.abort_done")
                .method_27692(class_124.field_1080), false);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Sleeping timelines are the registry names minus the short names of awake timelines. For
     * example, registry {a, b, c} with a awake prints one awake entry and two sleeping entries,
     * and returns 3.
     */
    private static int list(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        TimelineRegistry registry = TimelineRegistry.get(source.method_9211());
        Collection<Timeline> awake = TimelineManager.active().values();
        // Awake timelines are registered too; what is left of the registry sleeps.
        List<String> sleeping = registry.names();
        for (Timeline timeline : awake) {
            // List.remove(Object) drops only the first match, and an awake timeline without a
            // registry entry leaves the list unchanged.
            sleeping.remove(RuntimeDimensionManager.shortName(timeline.worldKey()));
        }
        source.method_9226(() -> class_2561.method_43469("command.chronoshift.list_awake", awake.size())
                .method_27692(class_124.field_1075), false);
        for (Timeline timeline : awake) {
            source.method_9226(() -> class_2561.method_43469("command.chronoshift.list_awake_entry",
                    RuntimeDimensionManager.shortName(timeline.worldKey()), timeline.past().snapshotId(),
                    timeline.travellerCount()), false);
        }
        source.method_9226(() -> class_2561.method_43469("command.chronoshift.list_sleeping", sleeping.size())
                .method_27692(class_124.field_1075), false);
        for (String name : sleeping) {
            source.method_9226(() -> class_2561.method_43469("command.chronoshift.list_sleeping_entry",
                    name, registry.get(name).snapshotId()), false);
        }
        // The total count becomes the command result, so callers that read results see how many
        // timelines exist.
        return awake.size() + sleeping.size();
    }

    private static int remove(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        MinecraftServer server = source.method_9211();
        String name = StringArgumentType.getString(context, "name");
        // Only known names go on; another word may not even make a valid world key.
        if (!names(server).contains(name)) {
            source.method_9213(class_2561.method_43469("command.chronoshift.remove_unknown", name));
            return 0;
        }
        // An awake timeline is discarded with its travellers, a sleeping one is forgotten by name.
        if (!TimelineManager.discard(server, RuntimeDimensionManager.keyFor(name))) {
            TimelineManager.forget(server, name);
        }
        // Unlike the guide and list output, this confirmation passes true as the feedback flag.
        source.method_9226(() -> class_2561.method_43469("command.chronoshift.removed", name), true);
        return Command.SINGLE_SUCCESS;
    }

    private static int removeAll(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        // The count is taken before removal, so the message and the result give the number of
        // timelines that existed beforehand.
        int count = names(source.method_9211()).size();
        TimelineManager.removeAll(source.method_9211());
        source.method_9226(() -> class_2561.method_43469("command.chronoshift.removed_all", count), true);
        return count;
    }

    /**
     * A name is suggested when it starts with the lower-cased remaining input, so typing "ab"
     * offers "abc" and "abd" but not "bcd".
     */
    private static CompletableFuture<Suggestions> suggestNames(CommandContext<class_2168> context,
                                                               SuggestionsBuilder builder) {
        for (String name : names(context.getSource().method_9211())) {
            if (name.startsWith(builder.getRemainingLowerCase())) {
                builder.suggest(name);
            }
        }
        return builder.buildFuture();
    }

    /** Names of every timeline: the registered ones and the awake ones without an entry. */
    private static Set<String> names(MinecraftServer server) {
        // The LinkedHashSet keeps registry order first and adds awake-only names after it. A name
        // that is both registered and awake appears once.
        Set<String> names = new LinkedHashSet<>(TimelineRegistry.get(server).names());
        for (Timeline timeline : TimelineManager.active().values()) {
            names.add(RuntimeDimensionManager.shortName(timeline.worldKey()));
        }
        return names;
    }
}
