// Stand-in for Minecraft 1.21.1: entity/player/PlayerAbilities (class_1656).
package net.minecraft;

public class class_1656 {

    /** creativeMode */
    public boolean field_7477;
    /** flying */
    public boolean field_7479;
    public boolean allowFlying;
    public boolean invulnerable;
}
