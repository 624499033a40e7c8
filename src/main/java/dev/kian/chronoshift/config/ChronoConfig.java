package dev.kian.chronoshift.config;

import dev.kian.chronoshift.block.LavaTankBlock;

/**
 * Konfiguration. Wird als {@code config/chronoshift.json} gespeichert.
 */
public final class ChronoConfig {

    /**
     * Holds the defaults until set() replaces it. set() does not call sanitize(), so callers must
     * sanitize first.
     */
    private static ChronoConfig instance = new ChronoConfig();

    // ---- Allgemein ---------------------------------------------------------

    /** Ob das Journal aktiv ist. */
    public boolean journalEnabled = true;

    // ---- Schnappschuesse ---------------------------------------------------

    /** Abstand zwischen zwei zeitlichen Schnappschuessen. */
    public int snapshotIntervalMinutes = 30;

    /** Wie viele zeitliche Schnappschuesse hoechstens aufgehoben werden. */
    public int maxSnapshots = 8;

    /** Wie viele Minuten rueckwaerts eine Reise maximal gehen darf. */
    public int maxTravelDistanceMinutes = 240;

    // ---- Todes-Schnappschuesse ---------------------------------------------

    /** Ob der Tod eines Haustiers einen Schnappschuss ausloest. */
    public boolean petDeathSnapshots = true;

    /** Ob auch benannte Tiere dazugehoeren. */
    public boolean petDeathIncludeNamedAnimals = true;

    /** Mindestabstand zwischen zwei Todes-Schnappschuessen, in Sekunden. */
    public int petDeathCooldownSeconds = 60;

    /** Wie viele Todes-Schnappschuesse hoechstens aufgehoben werden. */
    public int maxDeathSnapshots = 8;

    // ---- Parallelwelten ----------------------------------------------------

    /** Wie viele Parallelwelten gleichzeitig offen gehalten werden duerfen. */
    public int maxParallelTimelines = 8;

    /** Wie viele Stunden eine Parallelwelt ungenutzt liegen darf, bis sie verworfen wird. */
    public int timelineIdleHoursUntilDiscard = 168;

    /** Wie viele Zeitlinien aufbewahrt werden. */
    public int keptTimelines = 5;

    // ---- Journal -----------------------------------------------------------

    /** Obergrenze fuer den Speicherplatz der Journale, in Bytes. */
    public long maxJournalBytes = 512L * 1024 * 1024;

    /** Wie viele Blockaenderungen hoechstens gepuffert werden. */
    public int maxBufferedChanges = 250_000;

    // ---- Rueckgaengig ------------------------------------------------------

    /** Hoechstzahl der Undo-Eintraege. */
    public int maxUndoEntries = 1_500_000;

    /** Zeitbudget je Tick fuer das Stempeln von Chunks, in Millisekunden. */
    public int chunkStampMillisPerTick = 5;

    // ---- Zeitmaschine ------------------------------------------------------

    /** Wie lange die Maschine nach einer Reise abkuehlt, in Sekunden. */
    public int machineCooldownSeconds = 120;

    /** Ob Zeitreisen Treibstoff brauchen. */
    public boolean fuelRequired = true;

    /** Fassungsvermoegen des Tanks. */
    public int fuelTankCapacity = 3;

    /** Wie viel Treibstoff eine Reise verbraucht. */
    public int fuelPerTrip = 1;

    /** Explosionsstaerke im Zusammenhang mit dem Treibstoff. */
    public double fuelExplosionPower = 6.0;

    /** Ob Zeitreisen auch den Ort wechseln dürfen. */
    public boolean teleportEnabled = true;

    /** Wie viele Bloecke weit eine Reise den Ort wechseln darf. */
    public int maxTeleportDistance = 10_000;

    /** Dauer der Reise-Animation, in Ticks. */
    public int travelAnimationTicks = 100;

    /** Dauer der Ankunfts-Animation, in Ticks. */
    public int arrivalAnimationTicks = 50;

    /** Dauer der Rueckkehr-Animation, in Ticks. */
    public int returnAnimationTicks = 45;

    /** Dauer des Risses an der Maschine, in Ticks. */
    public int machineRiftTicks = 60;

    /** Reichweite des Risses an der Maschine, in Bloecken. */
    public int machineRiftRadius = 96;

    /** Ob ein Bildschirm-Shader verwendet wird. */
    public boolean useScreenShader = true;

    /** Staerke des Kamerawackelns (0 bis 3). 1 ist der Standard. */
    public double cameraShakeStrength = 1.0;

    // ---- Aufzeichnung ------------------------------------------------------

    /** Ob Entities festgehalten werden. */
    public boolean recordEntities = true;

    /** Ob feindliche Mobs dazugehoeren. */
    public boolean recordHostileMobs = true;

    /** Ob Behaelterinhalte gesichert werden. */
    public boolean recordContainerContents = true;

    /** Hoechstzahl gesicherter Behaelter. */
    public int maxRecordedContainers = 20_000;

    /** Hoechstzahl festgehaltener Entities. */
    public int maxRecordedEntities = 20_000;

    /** Ob mehrere Spieler gemeinsam reisen koennen. */
    public boolean groupTravel = true;

    /** Wie viele Spieler hoechstens in einer Zeitlinie reisen. */
    public int maxTravellersPerTimeline = 8;

    public static ChronoConfig get() {
        return instance;
    }

    public static void set(ChronoConfig config) {
        instance = config;
    }

    /** Bringt alle Werte in gueltige, vertraegliche Bereiche. */
    public void sanitize() {
        // Order matters here, because later bounds read fields that were already clamped above.
        // The interval is limited to one day, from 1 to 1440 minutes.
        snapshotIntervalMinutes = clamp(snapshotIntervalMinutes, 1, 24 * 60);
        maxSnapshots = clamp(maxSnapshots, 1, 64);
        // The lower bound is the interval that was just clamped, so a trip can always reach at
        // least one snapshot back. For example, interval 60 with travel 30 gives travel 60. The
        // upper bound is 30 days, 43200 minutes.
        maxTravelDistanceMinutes = clamp(maxTravelDistanceMinutes, snapshotIntervalMinutes, 30 * 24 * 60);
        maxParallelTimelines = clamp(maxParallelTimelines, 1, 32);
        // Zero is allowed here, and the upper bound is one year of hours, 8760.
        timelineIdleHoursUntilDiscard = clamp(timelineIdleHoursUntilDiscard, 0, 365 * 24);
        keptTimelines = clamp(keptTimelines, 0, 32);
        petDeathCooldownSeconds = clamp(petDeathCooldownSeconds, 5, 3600);
        maxDeathSnapshots = clamp(maxDeathSnapshots, 0, 64);
        maxBufferedChanges = clamp(maxBufferedChanges, 1_000, 5_000_000);
        maxUndoEntries = clamp(maxUndoEntries, 10_000, 50_000_000);
        chunkStampMillisPerTick = clamp(chunkStampMillisPerTick, 1, 25);
        machineCooldownSeconds = clamp(machineCooldownSeconds, 0, 24 * 3600);
        fuelTankCapacity = clamp(fuelTankCapacity, 1, LavaTankBlock.MAX_LEVEL);
        // This must come after the capacity clamp so a trip never needs more than the tank holds.
        // For example, capacity 5 becomes 3, and fuelPerTrip 4 then becomes 3.
        fuelPerTrip = clamp(fuelPerTrip, 1, fuelTankCapacity);
        // The negated >= is also true for NaN, so NaN, negative values and values over 20 all fall
        // back to 6.0 rather than being clamped to the nearest bound.
        if (!(fuelExplosionPower >= 0) || fuelExplosionPower > 20) {
            fuelExplosionPower = 6.0;
        }
        maxTeleportDistance = clamp(maxTeleportDistance, 64, 10_000_000);
        maxRecordedEntities = clamp(maxRecordedEntities, 0, 500_000);
        maxRecordedContainers = clamp(maxRecordedContainers, 0, 500_000);
        maxTravellersPerTimeline = clamp(maxTravellersPerTimeline, 1, 64);
        travelAnimationTicks = clamp(travelAnimationTicks, 20, 200);
        arrivalAnimationTicks = clamp(arrivalAnimationTicks, 10, 200);
        returnAnimationTicks = clamp(returnAnimationTicks, 20, 200);
        machineRiftTicks = clamp(machineRiftTicks, 0, 200);
        machineRiftRadius = clamp(machineRiftRadius, 16, 256);
        // NaN is caught the same way here. Out-of-range values reset to 1.0 instead of going to
        // the nearer bound.
        if (!(cameraShakeStrength >= 0) || cameraShakeStrength > 3) {
            cameraShakeStrength = 1.0;
        }
        // Only a floor of 16 MiB is enforced, with no upper limit. The default is 512 MiB.
        if (maxJournalBytes < 16L * 1024 * 1024) {
            maxJournalBytes = 16L * 1024 * 1024;
        }
    }

    /**
     * If min were greater than max this would return min. Every call above passes min no greater
     * than max, because the bounds of maxTravelDistanceMinutes and fuelPerTrip were already clamped.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
