// Stand-in for Minecraft 1.21.1: entity/passive/AbstractHorseEntity (class_1496).
package net.minecraft;

import java.util.UUID;

/** A horse-like animal; tamed when a player has broken it in. */
public abstract class class_1496 extends class_1429 implements class_6025 {

    private boolean tame;
    private UUID ownerUuid;

    protected class_1496(class_1299<? extends class_1496> type, class_1937 world) {
        super(type, world);
    }

    /** isTame */
    public boolean method_6727() {
        return tame;
    }

    @Override
    public UUID method_6139() {
        return ownerUuid;
    }

    @Override
    protected void writeCustomDataToNbt(class_2487 nbt) {
        super.writeCustomDataToNbt(nbt);
        // Only the tame flag and the owner are saved here, while Minecraft also saves the temper
        // and the saddle.
        nbt.method_10556("Tame", tame);
        if (ownerUuid != null) {
            nbt.method_25927("Owner", ownerUuid);
        }
    }

    @Override
    protected void readCustomDataFromNbt(class_2487 nbt) {
        super.readCustomDataFromNbt(nbt);
        tame = nbt.method_10577("Tame");
        ownerUuid = nbt.method_25928("Owner") ? nbt.method_25926("Owner") : null;
    }
}
