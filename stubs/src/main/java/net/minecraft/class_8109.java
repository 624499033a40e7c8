// Stand-in for Minecraft 1.21.1: entity/damage/DamageSources (class_8109).
package net.minecraft;

/** The damage sources of a world. */
public class class_8109 {

    private final class_1282 genericKill = new class_1282("genericKill", true, null);

    /** genericKill: kills anything, even an invulnerable entity. */
    public class_1282 method_51847() {
        return genericKill;
    }
}
