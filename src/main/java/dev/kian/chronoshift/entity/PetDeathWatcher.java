/*
 * Turns the death of a player's pet into a DEATH journal snapshot. The death event only filters
 * the entity and stores one capture in `pending`. The end-of-tick handler then takes it, applies a
 * cooldown measured in world ticks since the last written snapshot, writes through `markSnapshot`
 * and messages the owner if they are online. `pending` and `lastDeathTick` are shared static state
 * and are cleared when the server stops.
 */
package dev.kian.chronoshift.entity;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.journal.ChangeJournal;
import dev.kian.chronoshift.journal.JournalIndex;
import dev.kian.chronoshift.journal.JournalManager;
import dev.kian.chronoshift.journal.SnapshotKind;

import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1429;
import net.minecraft.class_1496;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Setzt einen Todeszeitpunkt, wenn das Haustier eines Spielers stirbt.
 *
 * <p>Das Tier wird im Todesmoment ausgelesen ({@link DyingPet#capture}), das Standbild aber erst am
 * Ende des Server-Ticks geschrieben.</p>
 */
public final class PetDeathWatcher {
    @Nullable
    private static DyingPet pending;
    /**
     * Long.MIN_VALUE means no snapshot written yet. It is tested explicitly before subtracting,
     * because `now - Long.MIN_VALUE` would overflow to a negative number and wrongly fall inside
     * the cooldown.
     */
    private static long lastDeathTick = Long.MIN_VALUE;

    private PetDeathWatcher() {
    }

    public static void registerAll() {
        ServerLivingEntityEvents.AFTER_DEATH.register(PetDeathWatcher::onDeath);
        ServerTickEvents.END_SERVER_TICK.register(PetDeathWatcher::endTick);
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> reset());
    }

    public static void reset() {
        pending = null;
        lastDeathTick = Long.MIN_VALUE;
    }

    private static void onDeath(class_1309 entity, class_1282 source) {
        ChronoConfig config = ChronoConfig.get();
        // Any of the three settings can switch the feature off. A maximum of zero or less counts
        // as off.
        if (!config.petDeathSnapshots || !config.recordEntities || config.maxDeathSnapshots <= 0) {
            return;
        }
        // Sterben mehrere Haustiere im selben Tick, zaehlt nur das erste -- die anderen
        // begruenden keinen eigenen Zeitpunkt.
        if (pending != null) {
            return;
        }
        // Only entities in a class_3218 world are handled. Any other world type is ignored.
        if (!(entity.method_37908() instanceof class_3218 world)) {
            return;
        }
        if (!JournalManager.isRecorded(world) || !isPet(entity, config)) {
            return;
        }
        DyingPet captured = DyingPet.capture(entity);
        if (captured == null) {
            ChronoShift.LOGGER.debug("Haustier {} liess sich im Todesmoment nicht sichern.",
                    entity.method_5864().method_5882());
            return;
        }
        pending = captured;
    }

    /**
     * Checks run in order. A class_1321 or class_1496 entity is decided by its own flag and never
     * reaches the named-animal rule, even when it carries a name.
     */
    private static boolean isPet(class_1309 entity, ChronoConfig config) {
        if (entity instanceof class_1321 tameable) {
            return tameable.method_6181();
        }
        if (entity instanceof class_1496 horse) {
            return horse.method_6727();
        }
        // Unbenannte Tiere sind keine Haustiere. Beschriftete zaehlen nur, wenn die Option es erlaubt.
        if (config.petDeathIncludeNamedAnimals && entity instanceof class_1429) {
            return entity.method_16914();
        }
        return false;
    }

    private static void endTick(MinecraftServer server) {
        DyingPet captured = pending;
        if (captured == null) {
            return;
        }
        // Immer leeren, auch wenn gleich nichts geschrieben wird -- sonst bliebe der naechste Tod unbeachtet.
        pending = null;

        class_3218 overworld = server.method_30002();
        ChangeJournal journal = JournalManager.journalFor(overworld);
        if (journal == null) {
            return;
        }
        long now = overworld.method_8510();
        // Seconds are converted at 20 ticks each. For example, with 30 seconds the cooldown is 600
        // ticks. A snapshot at tick 1000 followed by a death at tick 1500 gives 500 < 600, so it
        // is skipped and logged as 25 seconds.
        long cooldownTicks = ChronoConfig.get().petDeathCooldownSeconds * 20L;
        if (lastDeathTick != Long.MIN_VALUE && now - lastDeathTick < cooldownTicks) {
            ChronoShift.LOGGER.info("Todeszeitpunkt fuer {} uebersprungen -- der letzte liegt erst {} Sekunde(n) zurueck. "
                            + "Das Tier steht in jenem Standbild noch lebend.",
                    captured.describe(), (now - lastDeathTick) / 20L);
            return;
        }

        try {
            JournalIndex.SnapshotInfo snapshot = journal.markSnapshot(
                    now, overworld.method_8532(), SnapshotKind.DEATH,
                    captured.customName(), captured.typeKey(), captured);
            // Set only after a successful write. A skipped or failed death does not restart the
            // cooldown.
            lastDeathTick = now;
            notifyOwner(server, captured, snapshot.id);
        } catch (Exception e) {
            ChronoShift.LOGGER.error("Todeszeitpunkt fuer {} konnte nicht gesetzt werden", captured.describe(), e);
        }
    }

    private static void notifyOwner(MinecraftServer server, DyingPet pet, int snapshotId) {
        UUID ownerId = pet.ownerId();
        if (ownerId == null) {
            return;
        }
        class_3222 owner = server.method_3760().method_14602(ownerId);
        if (owner == null) {
            // Besitzer nicht online: keine Meldung.
            return;
        }
        // An empty custom name falls back to a translated type key. Otherwise the name is shown
        // literally.
        class_2561 name = pet.customName().isEmpty()
                ? class_2561.method_43471(pet.typeKey())
                : class_2561.method_43470(pet.customName());
        // The first message carries the pet's name and the snapshot id. The second is a separate
        // hint line in another colour.
        owner.method_7353(class_2561.method_43469("message.chronoshift.pet_death_snapshot", name, snapshotId)
                .method_27692(class_124.field_1065), false);
        owner.method_7353(class_2561.method_43471("message.chronoshift.pet_death_hint")
                .method_27692(class_124.field_1080), false);
    }
}
