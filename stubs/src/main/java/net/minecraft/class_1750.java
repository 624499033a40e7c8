// Stand-in for Minecraft 1.21.1: item/ItemPlacementContext (class_1750).
package net.minecraft;

/** A player placing a block: the block goes into the hit block if replaceable, else next to it. */
public class class_1750 extends class_1838 {

    public class_1750(class_1937 world, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        super(world, player, hand, stack, hit);
    }

    /** The position the block is placed at. */
    @Override
    public class_2338 getBlockPos() {
        class_2338 hitPos = getHitResult().getBlockPos();
        return getWorld().method_8320(hitPos).method_45474() ? hitPos : hitPos.offset(getSide());
    }
}
