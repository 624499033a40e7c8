// Stand-in for Minecraft 1.21.1: world/WorldProperties (class_5217).
package net.minecraft;

/** Time, weather and spawn of a world. */
public interface class_5217 {

    class_2338 getSpawnPos();

    long getTime();

    /** getTimeOfDay */
    long method_217();

    /** isRaining */
    boolean method_156();

    /** setRaining */
    void method_157(boolean raining);

    /** isThundering */
    boolean method_203();

    class_1928 getGameRules();
}
