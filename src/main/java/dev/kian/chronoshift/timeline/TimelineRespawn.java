package dev.kian.chronoshift.timeline;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.travel.TravelData;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * Respawns bei Zeitlinien: ein Reisender (oder wer in einer Zeitlinie-Welt ohne Reise stirbt)
 * kommt nach dem Respawn in seine Heimat-Zeitlinie zurück, am Weltspawn der Zeitlinie — es sei
 * denn, er ist schon dort oder in einer Ausflugswelt erschienen. Gibt es die Zeitlinie eines
 * Reisenden nicht mehr, wird seine Reise geschlossen.
 */
public final class TimelineRespawn {

    private TimelineRespawn() {
    }

    public static void registerAll() {
        ServerPlayerEvents.AFTER_RESPAWN.register(TimelineRespawn::onRespawn);
    }

    private static void onRespawn(class_3222 oldPlayer, class_3222 newPlayer,
                                  boolean alive) {
        MinecraftServer server = newPlayer.method_5682();
        if (server == null) {
            return;
        }
        class_5321<class_1937> died = oldPlayer.method_51469().method_27983();
        // welche Zeitlinie ist die Heimat: das Reiseziel oder die Zeitlinie-Welt, in der er starb
        TravelData travelData = TravelData.get(server);
        // The journey takes priority over the death world, so a traveller who died on an excursion
        // still returns to the journey's timeline.
        var journey = travelData.journeyOf(newPlayer.method_5667());
        class_5321<class_1937> home;
        if (journey != null) {
            home = journey.timeline();
        } else if (RuntimeDimensionManager.isRuntimeDimension(died)) {
            home = died; // ohne Reise in einer Zeitlinie-Welt gestorben — diese ist die Heimat
        } else {
            return; // normaler Respawn im Normalleben
        }
        Timeline timeline = TimelineManager.forWorld(home);
        if (timeline == null) {
            // Zeitlinie gelöscht/nie persistiert: Reisender sofort entlassen — sonst bliebe eine
            // tote Reise hängen.
            if (journey != null) {
                // This runs only with a journey; a player without a journey who died in a vanished
                // runtime world keeps the vanilla respawn.
                TimelineManager.abandonJourney(server, newPlayer, "message.chronoshift.respawn_timeline_gone");
                ChronoShift.LOGGER.info("{} ist als Reisender der Zeitlinie {} gestorben, die "
                        + "es nicht mehr gibt -- seine Reise wurde geschlossen.", newPlayer.method_5477().getString(), home.method_29177());
            }
            return;
        }
        class_5321<class_1937> landed = newPlayer.method_51469().method_27983();
        if (landed.equals(home)) {
            return; // Respawn bereits IN der Zeitlinie-Welt
        }
        // A respawn point in the Nether or End is kept, matching the respawn rule in
        // endExitTarget.
        if (TimelineExcursion.isExcursionWorld(landed)) {
            // Respawn in einer Ausflugswelt bleibt unangetastet
            return;
        }
        class_2338 spawn = timeline.world().method_43126();
        class_243 landing = TimelineManager.landIn(server, timeline, null, null,
                spawn.method_10263(), spawn.method_10260(), spawn.method_10264());
        newPlayer.method_14251(timeline.world(), landing.field_1352, landing.field_1351, landing.field_1350,
                newPlayer.method_36454(), newPlayer.method_36455());
        // This handler also fires for End exits (alive is true), which is why the message and log
        // line branch on alive.
        newPlayer.method_7353(class_2561.method_43471(alive ? "message.chronoshift.end_exit_in_past"
                : "message.chronoshift.respawn_in_past").method_27692(class_124.field_1080), false);
        ChronoShift.LOGGER.info("{} ist {} und am Weltspawn der Zeitlinie {} wieder erschienen.",
                newPlayer.method_5477().getString(),
                alive ? "aus dem Ende zurueckgekehrt" : ("in " + died.method_29177() + " gestorben"),
                home.method_29177());
    }
}
