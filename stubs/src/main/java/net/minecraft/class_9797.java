// Stand-in for Minecraft 1.21.1: block/Portal (class_9797).
package net.minecraft;

/** A block that takes entities standing in it elsewhere. */
public interface class_9797 {

    /** createTeleportTarget(world, entity, pos), or null when it leads nowhere */
    class_5454 method_60770(class_3218 world, class_1297 entity, class_2338 pos);
}
