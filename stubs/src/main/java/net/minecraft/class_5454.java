// Stand-in for Minecraft 1.21.1: world/TeleportTarget (class_5454).
package net.minecraft;

/** Where an entity goes: world, position, velocity, rotation, and what happens once it is there. */
public record class_5454(class_3218 comp_2820, class_243 comp_2821, class_243 velocity, float yaw, float pitch,
        class_9823 postDimensionTransition) {

    /** NO_OP */
    public static final class_9823 field_52245 = entity -> {
    };
    /** SEND_TRAVEL_THROUGH_PORTAL_PACKET: the client's portal effect; no client device here. */
    public static final class_9823 field_52246 = entity -> {
    };
    /** ADD_PORTAL_CHUNK_TICKET: keeps the arrival chunk loaded for a while. */
    public static final class_9823 field_52247 = entity -> {
        if (entity.method_37908() instanceof class_3218 world) {
            world.method_14178().method_17297(class_3230.PORTAL, entity.method_31476(), 3, entity.method_24515());
        }
    };

    /** PostDimensionTransition: runs on the entity after it arrived. */
    @FunctionalInterface
    public interface class_9823 {

        void onTransition(class_1297 entity);

        default class_9823 then(class_9823 next) {
            return entity -> {
                onTransition(entity);
                next.onTransition(entity);
            };
        }
    }
}
