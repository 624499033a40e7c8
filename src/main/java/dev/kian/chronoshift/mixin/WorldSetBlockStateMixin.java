/*
 * Journals a block before it is replaced. At the head of the world's block-state setter, it checks
 * whether JournalManager records this world and reads the current state. If that state is a
 * different instance from the incoming one, it passes the old state and any saved block-entity
 * data to JournalManager.recordBlockChange.
 */
package dev.kian.chronoshift.mixin;

import dev.kian.chronoshift.ChronoShift;
import dev.kian.chronoshift.journal.JournalManager;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Sichert vor jeder Block-Änderung in einer aufgezeichneten Welt den alten Zustand
 * im Journal.
 */
@Mixin(class_1937.class)
public abstract class WorldSetBlockStateMixin {

    @Inject(method = "method_30092(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;II)Z", at = @At("HEAD"))
    private void chronoshift$recordPreviousState(class_2338 pos, class_2680 state, int flags, int maxUpdateDepth,
            CallbackInfoReturnable<Boolean> cir) {
        class_1937 world = (class_1937) (Object) this;
        // Unrecorded worlds exit before any block lookup.
        if (!JournalManager.isRecorded(world)) {
            return;
        }
        class_2680 previous = world.method_8320(pos);
        // States are compared by reference, so setting the identical state again records nothing.
        if (previous == state) {
            return;
        }
        // The change is recorded before the setter runs, so the entry is written even if the
        // setter then declines the change.
        JournalManager.recordBlockChange(world, pos, previous, captureBlockEntity(world, pos, previous));
    }

    /**
     * Sichert den Inhalt der Block-Entität, die mit dem alten Zustand verschwindet.
     * Liefert {@code null}, wenn es keine gibt oder das Sichern fehlschlägt.
     */
    @Nullable
    private static class_2487 captureBlockEntity(class_1937 world, class_2338 pos, class_2680 previous) {
        // Without the old state's block-entity flag, no lookup is made and no contents are saved.
        if (!previous.method_31709()) {
            return null;
        }
        class_2586 blockEntity = world.method_8321(pos);
        if (blockEntity == null) {
            return null;
        }
        try {
            // A serialization failure is logged with the block and position and becomes null. The
            // block change is still journaled without contents, and the setter is never
            // interrupted.
            return blockEntity.method_38244(world.method_30349());
        } catch (Exception e) {
            ChronoShift.LOGGER.error("Inhalt von {} bei {} konnte nicht gesichert werden", previous.method_26204(), pos, e);
            return null;
        }
    }
}
