// Stand-in for Minecraft 1.21.1: loot/LootTable (class_52).
package net.minecraft;

/** A loot table read from data/<ns>/loot_table/<path>.json; nothing rolls here, only its presence counts. */
public final class class_52 {

    /** EMPTY */
    public static final class_52 field_948 = new class_52();
}
