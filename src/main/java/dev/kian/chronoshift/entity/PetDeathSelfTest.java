/*
 * Runs an end-to-end check of pet death snapshots, but only when the CHRONOSHIFT_PETTEST
 * environment variable is set. Setup at server start checks the journal and config, then each
 * later step runs from the end-of-tick handler after a settle delay: spawn a named tamed test
 * animal, kill it, verify the DEATH snapshot and its stored entity data, then kill a second animal
 * inside the cooldown and confirm no extra snapshot appears. The static fields carry state from
 * one step to the next. `passed` is combined with `&=`, so any failed check keeps the final result
 * failed, and `finish` logs that result.
 */
package dev.kian.chronoshift.entity;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.config.ChronoConfig;
import dev.kian.chronoshift.journal.ChangeJournal;
import dev.kian.chronoshift.journal.JournalIndex;
import dev.kian.chronoshift.journal.JournalManager;
import dev.kian.chronoshift.journal.SnapshotKind;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1299;
import net.minecraft.class_1493;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public final class PetDeathSelfTest {
    /**
     * Test position. Shifting its x and z right by 4 gives chunk 48, 48, which is passed to
     * method_17988 with true during setup and with false during cleanup.
     */
    private static final class_2338 FIELD = new class_2338(768, 100, 768);
    private static final String PET_NAME = "Bello-Test";
    /**
     * Ticks to wait between steps. Because `tick` post-decrements, a step runs on the 41st
     * end-of-tick after `wait` is called.
     */
    private static final int SETTLE_TICKS = 40;

    private static boolean passed = true;
    /**
     * Zero means idle. A value of 1 to 4 is the step that `tick` runs next.
     */
    private static int stage;
    private static int ticksLeft;

    @Nullable
    private static class_1493 pet;
    @Nullable
    private static UUID petId;
    private static int snapshotsBefore;
    /**
     * Stays -1 unless `verify` finds a DEATH snapshot. It is only logged at the end.
     */
    private static int deathSnapshotId = -1;

    private PetDeathSelfTest() {
    }

    public static void registerIfEnabled() {
        if (System.getenv("CHRONOSHIFT_PETTEST") == null) {
            return;
        }
        ServerLifecycleEvents.SERVER_STARTED.register(PetDeathSelfTest::setUp);
        ServerTickEvents.END_SERVER_TICK.register(PetDeathSelfTest::tick);
    }

    private static void setUp(MinecraftServer server) {
        ChronoShift.LOGGER.info("[PETTEST] === Todeszeitpunkt fuer Haustiere ===");
        class_3218 world = server.method_30002();
        ChangeJournal journal = JournalManager.journalFor(world);
        // `check` logs the outcome and returns the condition, so `&=` turns `passed` false on any
        // failure and never back to true.
        passed &= check("1 Journal aktiv", journal != null);
        if (journal == null) {
            finish(server);
            return;
        }
        ChronoConfig config = ChronoConfig.get();
        passed &= check("2 Funktion eingeschaltet (petDeathSnapshots=" + config.petDeathSnapshots
                        + ", recordEntities=" + config.recordEntities + ")",
                config.petDeathSnapshots && config.recordEntities);

        world.method_17988(FIELD.method_10263() >> 4, FIELD.method_10260() >> 4, true);
        world.method_22350(FIELD);
        // The chunk is not used in this same tick. Spawning waits for the settle delay.
        wait(1);
    }

    private static void spawnPet(MinecraftServer server) {
        class_3218 world = server.method_30002();
        // Places a block under the spawn point before the animal is created. Cleanup replaces it
        // with a different block.
        world.method_8501(FIELD.method_10074(), class_2246.field_10340.method_9564());
        pet = class_1299.field_6055.method_5883(world);
        boolean spawned = false;
        if (pet != null) {
            pet.method_5808(FIELD.method_10263() + 0.5, FIELD.method_10264(), FIELD.method_10260() + 0.5, 0f, 0f);
            pet.method_5665(class_2561.method_43470(PET_NAME));
            pet.method_6173(true, true);
            pet.method_6174(UUID.randomUUID());
            pet.method_6033(pet.method_6063());
            spawned = world.method_8649(pet);
            // The UUID is kept separately so later steps can look the animal up in the world and
            // match it inside stored NBT.
            petId = pet.method_5667();
        }
        passed &= check("3 Gezaehmter Wolf \"" + PET_NAME + "\" aufgestellt", spawned);
        wait(2);
    }

    private static void killPet(MinecraftServer server) {
        class_3218 world = server.method_30002();
        ChangeJournal journal = JournalManager.journalFor(world);
        // A failed spawn leaves `pet` or `petId` null. The test then fails and finishes at once
        // instead of scheduling more steps.
        if (journal == null || pet == null || petId == null) {
            passed = false;
            finish(server);
            return;
        }
        boolean alive = world.method_14190(petId) != null && pet.method_5805();
        passed &= check("4 Wolf lebt und ist fuer den Server sichtbar", alive);

        // Recorded only for the log text of check 6. The death snapshot itself is written by the
        // watcher at the end of a tick, so it is looked for one step later.
        snapshotsBefore = journal.getSnapshotCount();
        // Float.MAX_VALUE as damage ensures the kill does not depend on the animal's health.
        pet.method_5643(world.method_48963().method_51847(), Float.MAX_VALUE);
        passed &= check("5 Wolf getoetet (Gesundheit " + pet.method_6032() + ")", !pet.method_5805());
        wait(3);
    }

    private static void verify(MinecraftServer server) {
        class_3218 world = server.method_30002();
        ChangeJournal journal = JournalManager.journalFor(world);
        if (journal == null || petId == null) {
            passed = false;
            finish(server);
            return;
        }
        List<JournalIndex.SnapshotInfo> snapshots = journal.snapshots();
        JournalIndex.SnapshotInfo death = null;
        // If several DEATH snapshots exist, the last one in list order is used.
        for (JournalIndex.SnapshotInfo snapshot : snapshots) {
            if (snapshot.kind == SnapshotKind.DEATH) {
                death = snapshot;
            }
        }
        passed &= check("6 Todeszeitpunkt gesetzt (vorher " + snapshotsBefore
                        + " Zeitpunkt(e), jetzt " + snapshots.size() + ")", death != null);
        if (death == null) {
            finish(server);
            return;
        }
        deathSnapshotId = death.id;

        passed &= check("7 Beschriftung \"" + death.label + "\" (Art: " + death.entityTypeKey + ")",
                PET_NAME.equals(death.label) && !death.entityTypeKey.isEmpty());

        // The result of waiting for pending writes, with 30_000L as the limit, is only recorded as
        // a check. The keyframe is read afterwards even if the wait fails.
        passed &= check("8 Standbild geschrieben", journal.awaitPendingWrites(30_000L));
        EntityKeyframe keyframe = journal.readEntityKeyframe(death.id);
        class_1923 chunk = new class_1923(FIELD);
        class_2487 stored = null;
        // Only entities stored for the chunk containing FIELD are searched, matched by their
        // "UUID" tag. The last match wins.
        for (class_2487 nbt : keyframe.forChunk(chunk)) {
            if (nbt.method_25928("UUID") && petId.equals(nbt.method_25926("UUID"))) {
                stored = nbt;
            }
        }
        passed &= check("9 Wolf steht im Standbild (" + keyframe.entityCount() + " Entity(s) insgesamt)",
                stored != null);
        // -1 marks a missing entry so that the health > 0 test fails.
        float storedHealth = stored == null ? -1f : stored.method_10583("Health");
        boolean tamed = stored != null && stored.method_25928("Owner");
        passed &= check("10 Wolf im Standbild lebt (Gesundheit " + storedHealth
                        + ", gezaehmt: " + tamed + ")",
                storedHealth > 0f && tamed);

        // The snapshot must be younger than TICKS_PER_MINUTE ticks, measured against the current
        // world time.
        long ageTicks = world.method_8510() - death.worldTick;
        passed &= check("11 Zeitpunkt liegt " + ageTicks + " Tick(s) zurueck und ist sofort waehlbar",
                ageTicks < ChangeJournal.TICKS_PER_MINUTE);

        // Ein zweiter Tod in der Abklingzeit darf keinen weiteren Zeitpunkt erzeugen.
        int before = journal.getSnapshotCount();
        // This second animal gets no name and dies in the same tick it is spawned, so the watcher
        // handles it at the end of this tick, well inside the cooldown started by the first death.
        class_1493 second = class_1299.field_6055.method_5883(world);
        if (second != null) {
            second.method_5808(FIELD.method_10263() + 1.5, FIELD.method_10264(), FIELD.method_10260() + 0.5, 0f, 0f);
            second.method_6173(true, true);
            second.method_6174(UUID.randomUUID());
            world.method_8649(second);
            second.method_5643(world.method_48963().method_51847(), Float.MAX_VALUE);
        }
        // Replaces the earlier count with the one taken before the second death. Step 4 compares
        // against this value.
        snapshotsBefore = before;
        wait(4);
    }

    private static void verifyCooldown(MinecraftServer server) {
        class_3218 world = server.method_30002();
        ChangeJournal journal = JournalManager.journalFor(world);
        if (journal != null) {
            int now = journal.getSnapshotCount();
            passed &= check("12 Zweiter Tod erzeugte keinen weiteren Zeitpunkt ("
                            + snapshotsBefore + " -> " + now + ", Mindestabstand "
                            + ChronoConfig.get().petDeathCooldownSeconds + " s)",
                    now == snapshotsBefore);
        }
        world.method_8501(FIELD.method_10074(), class_2246.field_10124.method_9564());
        world.method_17988(FIELD.method_10263() >> 4, FIELD.method_10260() >> 4, false);
        ChronoShift.LOGGER.info("[PETTEST] Todeszeitpunkt #{} bleibt in der Aufzeichnung stehen.", deathSnapshotId);
        finish(server);
    }

    private static void tick(MinecraftServer server) {
        // Post-decrement: with ticksLeft 40, the handler returns on 40 ticks and runs the step on
        // the next one, leaving ticksLeft at -1.
        if (stage == 0 || ticksLeft-- > 0) {
            return;
        }
        int current = stage;
        // A step that returns through `finish` without calling `wait` therefore leaves the loop
        // idle for good.
        stage = 0; // Jede Stufe setzt die naechste selbst ueber wait().
        switch (current) {
            case 1 -> spawnPet(server);
            case 2 -> killPet(server);
            case 3 -> verify(server);
            case 4 -> verifyCooldown(server);
            default -> {
            }
        }
    }

    private static void wait(int nextStage) {
        stage = nextStage;
        ticksLeft = SETTLE_TICKS;
    }

    private static void finish(MinecraftServer server) {
        ChronoShift.LOGGER.info("[PETTEST] === ERGEBNIS: {} ===", passed ? "BESTANDEN" : "FEHLGESCHLAGEN");
        // Passes false to method_3747 on the server once the result is logged. Every path through
        // the steps ends here.
        server.method_3747(false);
    }

    private static boolean check(String label, boolean condition) {
        ChronoShift.LOGGER.info("[PETTEST] {} {}", condition ? "OK  " : "FAIL", label);
        return condition;
    }
}
