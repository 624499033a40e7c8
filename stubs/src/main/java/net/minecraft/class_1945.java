// Stand-in for Minecraft 1.21.1: world/ModifiableWorld (class_1945).
package net.minecraft;

/** Writes to a world: block states and entities. */
public interface class_1945 {

    /** setBlockState(pos, state, flags, maxUpdateDepth): where every block change ends. */
    boolean method_30092(class_2338 pos, class_2680 state, int flags, int maxUpdateDepth);

    /** setBlockState(pos, state, flags) */
    boolean method_8652(class_2338 pos, class_2680 state, int flags);

    /** spawnEntity */
    boolean method_8649(class_1297 entity);
}
