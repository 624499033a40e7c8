package dev.kian.chronoshift.journal;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;

/**
 * An entry in the change journal: which block position was overwritten at which tick, and what was
 * there before.
 */
public record BlockChangeRecord(
        long tick, long packedPos, class_2680 previousState, @Nullable class_2487 previousBlockEntity) {

    /**
     * Stores the position packed into a long, so the record holds a primitive rather than a
     * position object.
     */
    public static BlockChangeRecord of(
            long tick, class_2338 pos, class_2680 previousState, @Nullable class_2487 previousBlockEntity) {
        return new BlockChangeRecord(tick, pos.method_10063(), previousState, previousBlockEntity);
    }

    /**
     * Unpacks the stored long again; each call builds a new position object.
     */
    public class_2338 pos() {
        return class_2338.method_10092(packedPos);
    }

    public boolean hasBlockEntity() {
        return previousBlockEntity != null;
    }

    @Override
    @Nullable
    public class_2487 previousBlockEntity() {
        return previousBlockEntity;
    }
}
