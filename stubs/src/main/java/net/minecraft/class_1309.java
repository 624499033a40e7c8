// Stand-in for Minecraft 1.21.1: entity/LivingEntity (class_1309).
package net.minecraft;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

/** An entity with health that can be hurt and die; a dead one is removed 20 ticks after death. */
public abstract class class_1309 extends class_1297 {

    private float health;
    private float maxHealth;
    protected int hurtTime;
    protected int deathTime;
    protected boolean dead;
    private class_1799 mainHand = class_1799.field_8037;
    private class_1799 offHand = class_1799.field_8037;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        // Max health comes from the entity type in this stub, whereas Minecraft reads it from the
        // entity's max-health attribute.
        this.maxHealth = type.maxHealth();
        this.health = maxHealth;
    }

    /** getHealth */
    public float method_6032() {
        return health;
    }

    /** setHealth: clamped to 0..max */
    public void method_6033(float health) {
        this.health = class_3532.method_15363(health, 0.0F, maxHealth);
    }

    /** getMaxHealth */
    public float method_6063() {
        return maxHealth;
    }

    protected void setMaxHealth(float maxHealth) {
        this.maxHealth = maxHealth;
        if (health > maxHealth) {
            health = maxHealth;
        }
    }

    public boolean isDead() {
        return health <= 0.0F;
    }

    @Override
    public boolean method_5805() {
        return !method_31481() && health > 0.0F;
    }

    /** damage: takes the amount off the health; reaching zero is death. False if nothing was done. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // The full amount comes off the health here, with no armor, effects or hurt cooldown,
        // unlike Minecraft, which reduces it by armor and effects and ignores weaker hits during
        // the cooldown.
        if (method_37908() == null || method_37908().field_9236 || method_31481() || isDead()
                || (isInvulnerableTo(source) && !source.bypassesInvulnerability())) {
            return false;
        }
        method_6033(health - amount);
        hurtTime = 10;
        if (isDead()) {
            onDeath(source);
        }
        return true;
    }

    /** onDeath: fires AFTER_DEATH on the server. */
    public void onDeath(class_1282 source) {
        if (method_31481() || dead) {
            return;
        }
        // This only marks the entity dead and fires the event, while Minecraft's onDeath also
        // drops the entity's loot.
        dead = true;
        if (method_37908() instanceof class_3218) {
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (isDead()) {
            updatePostDeath();
        }
    }

    protected void updatePostDeath() {
        if (++deathTime >= 20 && !method_31481()) {
            setRemoved(RemovalReason.KILLED);
        }
    }

    public class_1799 getStackInHand(class_1268 hand) {
        return hand == class_1268.field_5808 ? mainHand : offHand;
    }

    /** setStackInHand */
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    @Override
    protected void writeCustomDataToNbt(class_2487 nbt) {
        nbt.method_10548("Health", health);
        nbt.method_10575("HurtTime", (short) hurtTime);
        nbt.method_10575("DeathTime", (short) deathTime);
    }

    @Override
    protected void readCustomDataFromNbt(class_2487 nbt) {
        if (nbt.method_10573("Health", class_2520.NUMBER)) {
            method_6033(nbt.method_10583("Health"));
        }
        hurtTime = nbt.getShort("HurtTime");
        deathTime = nbt.getShort("DeathTime");
    }
}
