/*
 * Holds the block tag keys for the machine's frame, pillar and entrance. The keys only name tags;
 * which blocks belong to them comes from loaded data, which ContentSelfTest counts using the same
 * three paths.
 */
package dev.kian.chronoshift.registry;

import dev.kian.chronoshift.ChronoShift;

import net.minecraft.class_2248;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/**
 * Markierungen aus dem Datenpaket fuer die Bauteile der Maschine.
 */
public final class ModBlockTags {

    public static final class_6862<class_2248> MACHINE_FRAME =
            class_6862.method_40092(class_7924.field_41254, ChronoShift.id("machine_frame"));
    public static final class_6862<class_2248> MACHINE_PILLAR =
            class_6862.method_40092(class_7924.field_41254, ChronoShift.id("machine_pillar"));
    public static final class_6862<class_2248> MACHINE_ENTRANCE =
            class_6862.method_40092(class_7924.field_41254, ChronoShift.id("machine_entrance"));

    private ModBlockTags() {}
}
