package dev.kian.chronoshift.entity;

import dev.kian.chronoshift.ChronoShift;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2487;
import net.minecraft.class_6025;

import org.jetbrains.annotations.Nullable;

/**
 * A dying entity, saved as a living one so that a keyframe can carry it.
 *
 * @param id         the entity's UUID; used to keep it from being recorded twice
 * @param chunkKey   the chunk it stood in
 * @param nbt        the entity, saved alive and ready to spawn
 * @param customName its trimmed custom name, or empty
 * @param typeKey    the translation key of its entity type
 * @param ownerId    its owner, or {@code null}
 */
public record DyingPet(
        UUID id,
        long chunkKey,
        class_2487 nbt,
        String customName,
        String typeKey,
        @Nullable UUID ownerId) {

    /**
     * Longer names are cut to this many characters; a 30-character name keeps its first 24.
     */
    private static final int MAX_NAME_LENGTH = 24;

    /**
     * Preserves {@code entity}, or returns {@code null} when it could not be
     * saved.
     */
    @Nullable
    public static DyingPet capture(class_1309 entity) {
        class_2487 nbt = new class_2487();
        try {
            // A false return means the entity declined to be saved, so no pet is captured and null
            // is returned.
            if (!entity.method_5662(nbt)) {
                return null;
            }
        } catch (Exception e) {
            ChronoShift.LOGGER.error("Sterbendes Haustier konnte nicht gesichert werden", e);
            return null;
        }
        // Runs after saving so the revived values overwrite the dying ones in the stored data that
        // a later spawn reads.
        revive(nbt, entity.method_6063());

        String name = entity.method_5797() == null ? "" : trim(entity.method_5797().getString());
        // Only tameable entities can carry an owner; every other type records null.
        UUID owner = entity instanceof class_6025 tameable ? tameable.method_6139() : null;
        return new DyingPet(entity.method_5667(), entity.method_31476().method_8324(),
                nbt, name, entity.method_5864().method_5882(), owner);
    }

    /**
     * Turns entity data saved while dying into data describing a living
     * animal: full health, no death or hurt animation, not burning and no
     * fall distance.
     */
    private static void revive(class_2487 nbt, float maxHealth) {
        nbt.method_10548("Health", maxHealth);
        nbt.method_10575("DeathTime", (short) 0);
        nbt.method_10575("HurtTime", (short) 0);
        // -20 is the value of an entity that is not burning.
        nbt.method_10575("Fire", (short) -20);
        nbt.method_10548("FallDistance", 0.0F);
    }

    /** Strips surrounding whitespace and caps the name at {@link #MAX_NAME_LENGTH} characters. */
    private static String trim(String name) {
        String cleaned = name.trim();
        // "  Rex  " becomes "Rex"; trimming comes before the cap, so surrounding spaces never use
        // up any of the 24 characters.
        return cleaned.length() <= MAX_NAME_LENGTH ? cleaned : cleaned.substring(0, MAX_NAME_LENGTH);
    }

    /** The custom name if it had one, otherwise the type key. */
    public String describe() {
        return customName.isEmpty() ? typeKey : customName;
    }

    /** True when {@code entity} is this exact pet. */
    public boolean matches(class_1297 entity) {
        return id.equals(entity.method_5667());
    }

    @Nullable
    public UUID ownerId() {
        return ownerId;
    }
}
