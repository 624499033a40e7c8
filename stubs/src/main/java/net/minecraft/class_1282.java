// Stand-in for Minecraft 1.21.1: entity/damage/DamageSource (class_1282).
package net.minecraft;

/** What hurt an entity: a named damage type, whether it passes invulnerability, and who caused it. */
public class class_1282 {

    private final String name;
    private final boolean bypassesInvulnerability;
    private final class_1297 attacker;

    public class_1282(String name, boolean bypassesInvulnerability, class_1297 attacker) {
        this.name = name;
        this.bypassesInvulnerability = bypassesInvulnerability;
        this.attacker = attacker;
    }

    public boolean bypassesInvulnerability() {
        return bypassesInvulnerability;
    }

    @Override
    public String toString() {
        return "DamageSource (" + name + ")";
    }
}
