// Stand-in for Minecraft 1.21.1: entity/ItemEntity (class_1542).
package net.minecraft;

/** An item stack lying in the world; it despawns after five minutes. */
public class class_1542 extends class_1297 {

    private static final int DESPAWN_AGE = 6000;

    private class_1799 stack = class_1799.field_8037;
    private int itemAge;
    private int pickupDelay;
    private float health = 5.0F;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.ITEM, world);
        setPosition(x, y, z);
        this.stack = stack;
    }

    public class_1799 getStack() {
        return stack;
    }

    public void setPickupDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    /** An item is destroyed once it has taken 5 damage. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // There is no invulnerability or item immunity check here, unlike Minecraft, which for
        // example keeps a nether star safe from explosions.
        if (method_31481() || method_37908().field_9236) {
            return false;
        }
        health -= amount;
        if (health <= 0.0F) {
            method_31472();
        }
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        // Items despawn at 6000 ticks with no exception here, while Minecraft never despawns an
        // item whose age is -32768.
        if (stack.method_7960() || ++itemAge >= DESPAWN_AGE) {
            method_31472();
        }
    }

    @Override
    protected void writeCustomDataToNbt(class_2487 nbt) {
        nbt.method_10575("Health", (short) health);
        nbt.method_10575("Age", (short) itemAge);
        nbt.method_10575("PickupDelay", (short) pickupDelay);
        if (!stack.method_7960()) {
            nbt.method_10566("Item", class_1661.stackToNbt(stack));
        }
    }

    @Override
    protected void readCustomDataFromNbt(class_2487 nbt) {
        health = nbt.method_10573("Health", class_2520.NUMBER) ? nbt.getShort("Health") : 5.0F;
        itemAge = nbt.getShort("Age");
        pickupDelay = nbt.getShort("PickupDelay");
        stack = class_1661.stackFromNbt(nbt.method_10562("Item"));
    }
}
