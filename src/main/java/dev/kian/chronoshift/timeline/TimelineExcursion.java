package dev.kian.chronoshift.timeline;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.travel.TravelData;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2874;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5321;
import net.minecraft.class_5454;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Ausflüge aus einer Zeitlinie heraus, etwa in den Nether oder das Ende. Wer von dort zurück
 * in die Überwelt will, landet nicht in der vanilla-Überwelt, sondern in genau der Zeitlinie,
 * aus der er aufgebrochen ist.
 */
public final class TimelineExcursion {

    /** Die Zeitlinien-Welt, aus der ein Wesen (kein Spieler) zu einem Ausflug aufgebrochen ist. */
    public static final AttachmentType<class_5321<class_1937>> ORIGIN = AttachmentRegistry.createPersistent(
            ChronoShift.id("origin_timeline"), class_1937.field_25178);

    private TimelineExcursion() {
    }

    public static void registerAll() {
    }

    /**
     * Ausflugswelten: alle Welten außer der Überwelt und den Runtime-Dimensionen der Zeitlinien.
     */
    public static boolean isExcursionWorld(class_5321<class_1937> key) {
        return !class_1937.field_25179.equals(key) && !RuntimeDimensionManager.isRuntimeDimension(key);
    }

    /**
     * Die Heimat eines Wesens: reist ein Spieler mit, bestimmt dessen Reise sie; ein Spieler
     * selbst ebenso; sonst das {@link #ORIGIN}-Attachment.
     */
    @Nullable
    public static Timeline homeOf(MinecraftServer server, class_1297 entity) {
        // A player riding on this entity decides its home, so a mount or boat carried through a
        // portal follows its rider's journey rather than its own ORIGIN.
        for (class_1297 rider : entity.method_5736()) {
            if (rider instanceof class_3222 player) {
                return journeyHome(server, player);
            }
        }
        // Players never carry ORIGIN (onTeleport skips them), so their home comes only from the
        // journey; no journey means null.
        if (entity instanceof class_3222 player) {
            return journeyHome(server, player);
        }
        class_5321<class_1937> origin = entity.getAttached(ORIGIN);
        // An entity that never left a runtime dimension has no ORIGIN and therefore no home, so
        // callers fall back to vanilla behaviour.
        return origin == null ? null : TimelineManager.forWorld(origin);
    }

    @Nullable
    private static Timeline journeyHome(MinecraftServer server, class_3222 player) {
        // A journey whose world no longer resolves to a timeline also yields null, the same as
        // having no journey.
        var journey = TravelData.get(server).journeyOf(player.method_5667());
        return journey == null ? null : TimelineManager.forWorld(journey.timeline());
    }

    /** Führt beim Weltwechsel ORIGIN nach bzw. räumt es ab. */
    public static void onTeleport(class_1297 entity, class_3218 to) {
        // Players are skipped so their home is never stored twice; the journey stays the single
        // source.
        if (entity instanceof class_3222) {
            return; // Spieler finden über ihre Reise heim
        }
        class_5321<class_1937> from = entity.method_37908().method_27983();
        class_5321<class_1937> target = to.method_27983();
        if (from.equals(target)) {
            return;
        }
        // ORIGIN is set only when leaving a runtime dimension for an excursion world; a hop
        // between two excursion worlds, such as Nether to End, matches neither branch and keeps
        // the old ORIGIN.
        if (RuntimeDimensionManager.isRuntimeDimension(from) && isExcursionWorld(target)) {
            entity.setAttached(ORIGIN, from);
        } else if (!isExcursionWorld(target)) {
            // wer zu Hause ankommt (oder in irgendeiner normalen Welt), ist kein Reisender
            entity.removeAttached(ORIGIN);
        }
    }

    /**
     * Netherportal hinaus: statt in die vanilla-Überwelt gehört man in die HEIMAT-Zeitlinie —
     * ans Gegenstück der Portalkoordinate, dessen Umgebung vorher vorbereitet wird.
     */
    @Nullable
    public static class_3218 netherExitWorld(class_3218 from, class_1297 entity, @Nullable class_3218 vanillaTarget) {
        // Only exits that vanilla would send to the overworld are redirected; a null target or any
        // other destination passes through unchanged.
        if (vanillaTarget == null || !class_1937.field_25179.equals(vanillaTarget.method_27983())) {
            return vanillaTarget;
        }
        MinecraftServer server = from.method_8503();
        Timeline home = homeOf(server, entity);
        if (home == null) {
            return vanillaTarget;
        }
        // Coordinates are scaled by the dimension ratio, e.g. a Nether portal at x=100 with scale
        // 8 prepares around x=800 in the timeline.
        double scale = class_2874.method_31109(from.method_8597(), home.world().method_8597());
        // The area is prepared before the world is returned so the portal search and landing there
        // find loaded terrain.
        TimelineManager.prepareAround(server, home,
                class_3532.method_15357(entity.method_23317() * scale), class_3532.method_15357(entity.method_23321() * scale));
        if (entity instanceof class_3222 player) {
            ChronoShift.LOGGER.info("{} kehrt durch ein Netherportal in die Zeitlinie {} zurueck.",
                    player.method_5477().getString(), RuntimeDimensionManager.shortName(home.worldKey()));
        }
        return home.world();
    }

    /**
     * Endportal hinaus: Rückkehr in die Heimat-Zeitlinie — ein Spieler, dessen Respawnpunkt in
     * der Heimat-Zeitlinie oder einer Ausflugswelt liegt, kommt dort heraus, sonst landet man
     * am Weltspawn der Heimat-Zeitlinie.
     */
    @Nullable
    public static class_5454 endExitTarget(class_3218 end, class_1297 entity) {
        MinecraftServer server = end.method_8503();
        Timeline home = homeOf(server, entity);
        if (home == null) {
            return null;
        }
        if (entity instanceof class_3222 player) {
            // A respawn point that is in the home timeline or in an excursion world is honoured as
            // it is; anything else, such as the vanilla overworld, falls through to the timeline
            // spawn.
            class_5454 respawn = player.method_60590(false, class_5454.field_52245);
            class_5321<class_1937> respawnWorld = respawn.comp_2820().method_27983();
            if (respawnWorld.equals(home.worldKey()) || isExcursionWorld(respawnWorld)) {
                return respawn;
            }
        }
        class_2338 spawn = home.world().method_43126();
        // landIn picks a standable position near the world spawn rather than using the raw spawn
        // block.
        class_243 landing = TimelineManager.landIn(server, home, null, null,
                spawn.method_10263(), spawn.method_10260(), spawn.method_10264());
        if (entity instanceof class_3222 player) {
            ChronoShift.LOGGER.info("{} verlaesst das Ende und kommt am Weltspawn der Zeitlinie {} heraus.",
                    player.method_5477().getString(), RuntimeDimensionManager.shortName(home.worldKey()));
        }
        // Velocity is zeroed, rotation is kept, and the post-transition steps are the same ones
        // vanilla chains for an End exit.
        return new class_5454(home.world(), landing, class_243.field_1353, entity.method_36454(), entity.method_36455(),
                class_5454.field_52246.then(class_5454.field_52247));
    }
}
