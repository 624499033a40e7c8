// Stand-in for Minecraft 1.21.1: world/GameMode (class_1934).
package net.minecraft;

/** How a player plays: ids 0 survival, 1 creative, 2 adventure, 3 spectator. */
public enum class_1934 {
    SURVIVAL,
    /** CREATIVE */
    field_9220,
    ADVENTURE,
    SPECTATOR;

    public int getId() {
        return ordinal();
    }

    public static class_1934 byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : SURVIVAL;
    }

    /** Sets the abilities this mode gives. */
    public void setAbilities(class_1656 abilities) {
        boolean creative = this == field_9220;
        abilities.allowFlying = creative || this == SPECTATOR;
        abilities.field_7477 = creative;
        abilities.invulnerable = creative || this == SPECTATOR;
        abilities.field_7479 = this == SPECTATOR || (creative && abilities.field_7479);
    }
}
