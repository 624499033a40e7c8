// Stand-in for Minecraft 1.21.1: registry/tag/BlockTags (class_3481).
package net.minecraft;

/** Block tags of the game that the mod reads. */
public final class class_3481 {

    private class_3481() {
    }

    /** CAMPFIRES */
    public static final class_6862<class_2248> field_23799 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60654("campfires"));
}
