// Stand-in for Minecraft 1.21.1: particle/ParticleTypes (class_2398).
package net.minecraft;

/** The game's particles used by the mod (taken and dropped). */
public final class class_2398 {

    private class_2398() {
    }

    /** PORTAL */
    public static final class_2394 field_11214 = of("portal");
    /** END_ROD */
    public static final class_2394 field_11207 = of("end_rod");
    /** REVERSE_PORTAL */
    public static final class_2394 field_23190 = of("reverse_portal");
    /** ELECTRIC_SPARK */
    public static final class_2394 field_29644 = of("electric_spark");
    /** FLASH */
    public static final class_2394 field_17909 = of("flash");
    /** ENCHANT */
    public static final class_2394 field_11236 = of("enchant");
    /** WITCH */
    public static final class_2394 field_11237 = of("witch");

    private static class_2394 of(String path) {
        class_2960 id = class_2960.method_60654(path);
        return () -> id;
    }
}
