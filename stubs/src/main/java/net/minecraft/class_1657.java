// Stand-in for Minecraft 1.21.1: entity/player/PlayerEntity (class_1657).
package net.minecraft;

import java.util.OptionalInt;
import java.util.UUID;

/** A player: a name, an inventory, abilities and the screen currently open. */
public abstract class class_1657 extends class_1309 {

    private final String name;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    /** The player's own inventory screen, open whenever no other screen is. */
    public final class_1703 playerScreenHandler = new class_1703(null, 0) {
        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            return class_1799.field_8037;
        }

        @Override
        public boolean method_7597(class_1657 player) {
            return true;
        }
    };
    /** currentScreenHandler */
    public class_1703 field_7512 = playerScreenHandler;

    protected class_1657(class_1937 world, UUID uuid, String name) {
        super(class_1299.PLAYER, world);
        this.name = name;
        setUuid(uuid);
    }

    public String getNameString() {
        return name;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /** getInventory */
    public class_1661 method_31548() {
        return inventory;
    }

    /** getAbilities */
    public class_1656 method_31549() {
        return abilities;
    }

    @Override
    protected boolean isInvulnerableTo(class_1282 source) {
        // Only the ability flag is checked here. Minecraft also turns off drowning, fall, fire and
        // freeze damage by game rule.
        return abilities.invulnerable;
    }

    @Override
    public class_1799 getStackInHand(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.getMainHandStack() : inventory.getOffHandStack();
    }

    @Override
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) {
            inventory.method_5447(inventory.selectedSlot, stack);
        } else {
            inventory.setOffHandStack(stack);
        }
    }

    /** Dead players stay in the world until they respawn. */
    @Override
    protected void updatePostDeath() {
        deathTime++;
    }

    /**
     * dropItem(stack, retainOwnership): the stack as an item entity just below the eyes, moving the
     * way the player looks and not to be picked up for two seconds; null for an empty stack.
     */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960() || method_37908() == null) {
            return null;
        }
        // Here retainOwnership is ignored and the throw has no random spread. Minecraft records
        // the thrower and scatters the velocity.
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23318() + getStandingEyeHeight() - 0.3,
                method_23321(), stack);
        item.setPickupDelay(40);
        item.method_18799(method_5828(1.0F).method_1021(0.3));
        method_37908().method_8649(item);
        return item;
    }

    /** sendMessage(text, overlay): chat, or the action bar when overlay. */
    public void method_7353(class_2561 message, boolean overlay) {
    }

    /** sendAbilitiesUpdate */
    public void method_7355() {
    }

    /** openHandledScreen: the sync id of the opened screen, or empty. */
    public OptionalInt method_17355(class_3908 factory) {
        return OptionalInt.empty();
    }

    /** closeHandledScreen */
    public void method_7346() {
        field_7512.onClosed(this);
        field_7512 = playerScreenHandler;
    }

    @Override
    protected void writeCustomDataToNbt(class_2487 nbt) {
        super.writeCustomDataToNbt(nbt);
        nbt.method_10566("Inventory", inventory.writeNbt(new class_2499()));
        nbt.method_10569("SelectedItemSlot", inventory.selectedSlot);
        class_2487 flags = new class_2487();
        flags.method_10556("invulnerable", abilities.invulnerable);
        flags.method_10556("flying", abilities.field_7479);
        flags.method_10556("mayfly", abilities.allowFlying);
        flags.method_10556("instabuild", abilities.field_7477);
        nbt.method_10566("abilities", flags);
    }

    @Override
    protected void readCustomDataFromNbt(class_2487 nbt) {
        super.readCustomDataFromNbt(nbt);
        inventory.readNbt(nbt.method_10554("Inventory", class_2520.COMPOUND));
        inventory.selectedSlot = class_3532.method_15340(nbt.method_10550("SelectedItemSlot"), 0, 8);
        if (nbt.method_10573("abilities", class_2520.COMPOUND)) {
            class_2487 flags = nbt.method_10562("abilities");
            abilities.invulnerable = flags.method_10577("invulnerable");
            abilities.field_7479 = flags.method_10577("flying");
            abilities.allowFlying = flags.method_10577("mayfly");
            abilities.field_7477 = flags.method_10577("instabuild");
        }
    }
}
