// Stand-in for Minecraft 1.21.1: item/ItemUsageContext (class_1838).
package net.minecraft;

/** A player using an item on a block. */
public class class_1838 {

    private final class_1937 world;
    private final class_1657 player;
    private final class_1799 stack;
    private final class_3965 hit;

    /**
     * The hand argument is dropped; Minecraft keeps it for getHand.
     */
    public class_1838(class_1937 world, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this.world = world;
        this.player = player;
        this.stack = stack;
        this.hit = hit;
    }

    public class_1937 getWorld() {
        return world;
    }

    public class_1799 getStack() {
        return stack;
    }

    public class_3965 getHitResult() {
        return hit;
    }

    public class_2338 getBlockPos() {
        return hit.getBlockPos();
    }

    public class_2350 getSide() {
        return hit.getSide();
    }

    /** getHorizontalPlayerFacing: from the player's yaw, north without a player */
    public class_2350 method_8042() {
        return player == null ? class_2350.field_11043 : class_2350.fromHorizontalDegrees(player.method_36454());
    }
}
