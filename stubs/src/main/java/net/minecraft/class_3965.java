// Stand-in for Minecraft 1.21.1: util/hit/BlockHitResult (class_3965).
package net.minecraft;

/** Where a block was hit: the point, the side and the block position. */
public class class_3965 {

    private final class_243 pos;
    private final class_2350 side;
    private final class_2338 blockPos;
    private final boolean insideBlock;

    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        this.pos = pos;
        this.side = side;
        this.blockPos = blockPos;
        this.insideBlock = insideBlock;
    }

    public class_243 getPos() {
        return pos;
    }

    public class_2350 getSide() {
        return side;
    }

    public class_2338 getBlockPos() {
        return blockPos;
    }

    public boolean isInsideBlock() {
        return insideBlock;
    }
}
