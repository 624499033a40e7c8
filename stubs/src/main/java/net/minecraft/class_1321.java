// Stand-in for Minecraft 1.21.1: entity/passive/TameableEntity (class_1321).
package net.minecraft;

import java.util.UUID;

/** An animal that a player can tame; it then has an owner. */
public abstract class class_1321 extends class_1429 implements class_6025 {

    private boolean tamed;
    private UUID ownerUuid;

    protected class_1321(class_1299<? extends class_1321> type, class_1937 world) {
        super(type, world);
    }

    /** isTamed */
    public boolean method_6181() {
        return tamed;
    }

    /** setTamed(tamed, updateAttributes) */
    public void method_6173(boolean tamed, boolean updateAttributes) {
        this.tamed = tamed;
        if (updateAttributes) {
            onTamedChanged();
        }
    }

    protected void onTamedChanged() {
    }

    @Override
    public UUID method_6139() {
        return ownerUuid;
    }

    /** setOwnerUuid */
    public void method_6174(UUID uuid) {
        this.ownerUuid = uuid;
    }

    @Override
    protected void writeCustomDataToNbt(class_2487 nbt) {
        super.writeCustomDataToNbt(nbt);
        // The sitting flag is not saved in this stub, unlike Minecraft, which also writes Sitting.
        if (ownerUuid != null) {
            nbt.method_25927("Owner", ownerUuid);
        }
    }

    @Override
    protected void readCustomDataFromNbt(class_2487 nbt) {
        ownerUuid = nbt.method_25928("Owner") ? nbt.method_25926("Owner") : null;
        // An owned animal is a tamed one; set before the health is read, which depends on it.
        method_6173(ownerUuid != null, true);
        super.readCustomDataFromNbt(nbt);
    }
}
