// Stand-in for Minecraft 1.21.1: util/hit/BlockHitResult (class_3965).
package net.minecraft;

/** Where a block was hit: the side and the block position (the exact point isn't needed here). */
public class class_3965 {

    private final class_2350 side;
    private final class_2338 blockPos;

    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        this.side = side;
        this.blockPos = blockPos;
    }

    public class_2350 getSide() {
        return side;
    }

    public class_2338 getBlockPos() {
        return blockPos;
    }
}
