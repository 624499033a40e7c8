// Stand-in for Minecraft 1.21.1: entity/EntityType (class_1299).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A kind of entity: its id, size, health and how to create one. */
public final class class_1299<T extends class_1297> {

    private static final Logger LOGGER = LoggerFactory.getLogger("EntityType");
    private static final Map<class_2960, class_1299<?>> BY_ID = new LinkedHashMap<>();

    /** wolf */
    public static final class_1299<class_1493> field_6055 = register("wolf", class_1493::new, 0.6F, 0.85F, 8.0F);
    /** cow */
    public static final class_1299<class_1430> field_6085 = register("cow", class_1430::new, 0.9F, 1.4F, 10.0F);
    public static final class_1299<class_1498> HORSE = register("horse", class_1498::new, 1.3965F, 1.6F, 20.0F);
    public static final class_1299<class_1642> ZOMBIE = register("zombie", class_1642::new, 0.6F, 1.95F, 20.0F);
    public static final class_1299<class_1542> ITEM = register("item", class_1542::new, 0.25F, 0.25F, 0.0F);
    /** Players are created by the player manager and are not saved with the world. */
    public static final class_1299<class_1657> PLAYER = register("player", null, 0.6F, 1.8F, 20.0F);

    private final class_2960 id;
    private final BiFunction<class_1299<T>, class_1937, T> factory;
    private final float width;
    private final float height;
    /**
     * Minecraft's EntityType holds no health; there it comes from the entity's attributes.
     */
    private final float maxHealth;

    private class_1299(class_2960 id, BiFunction<class_1299<T>, class_1937, T> factory, float width, float height,
            float maxHealth) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
    }

    private static <T extends class_1297> class_1299<T> register(String name, BiFunction<class_1299<T>, class_1937, T> factory,
            float width, float height, float maxHealth) {
        class_1299<T> type = new class_1299<>(class_2960.method_60655("minecraft", name), factory, width, height, maxHealth);
        BY_ID.put(type.id, type);
        return type;
    }

    /** create: a new entity of this type in the world, or null when this type cannot be created so. */
    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.apply(this, world);
    }

    /** getId */
    public static class_2960 method_5890(class_1299<?> type) {
        return type.id;
    }

    public static class_1299<?> byId(class_2960 id) {
        return BY_ID.get(id);
    }

    /** getTranslationKey */
    public String method_5882() {
        return "entity." + id.method_12836() + "." + id.method_12832();
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public float eyeHeight() {
        // Every type other than the player gets 85% of its height, e.g. 1.19 for the cow's 1.4; in
        // Minecraft, several types set their own eye height, such as 1.3 for the cow.
        return this == PLAYER ? 1.62F : height * 0.85F;
    }

    public float maxHealth() {
        return maxHealth;
    }

    public boolean isSaveable() {
        return factory != null;
    }

    /**
     * loadEntityWithPassengers: creates the entity saved in nbt ("id"), hands it to the processor
     * (which may spawn it or refuse with null), then loads its passengers the same way onto it.
     */
    public static class_1297 method_17842(class_2487 nbt, class_1937 world, Function<class_1297, class_1297> processor) {
        class_1297 entity = fromNbt(nbt, world);
        if (entity == null) {
            return null;
        }
        entity = processor.apply(entity);
        if (entity == null) {
            return null;
        }
        for (class_2520 element : nbt.method_10554("Passengers", class_2520.COMPOUND)) {
            class_1297 passenger = method_17842((class_2487) element, world, processor);
            if (passenger != null) {
                passenger.startRiding(entity);
            }
        }
        return entity;
    }

    private static class_1297 fromNbt(class_2487 nbt, class_1937 world) {
        class_2960 id = class_2960.tryParse(nbt.method_10558("id"));
        class_1299<?> type = id == null ? null : byId(id);
        class_1297 entity = type == null ? null : type.method_5883(world);
        if (entity == null) {
            LOGGER.warn("Skipping Entity with id {}", nbt.method_10558("id"));
            return null;
        }
        try {
            entity.readNbt(nbt);
            return entity;
        } catch (RuntimeException e) {
            LOGGER.error("Failed to load entity {}", nbt.method_10558("id"), e);
            return null;
        }
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
