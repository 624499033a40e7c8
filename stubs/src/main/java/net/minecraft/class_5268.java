// Stand-in for Minecraft 1.21.1: world/level/ServerWorldProperties (class_5268).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** The properties of a server world, writable. */
public interface class_5268 extends class_5217 {

    void setTime(long time);

    /** setTimeOfDay */
    void method_29035(long timeOfDay);

    /** setThundering */
    void method_147(boolean thundering);

    /** getThunderTime */
    int method_145();

    /** setThunderTime */
    void method_173(int time);

    /** getRainTime */
    int method_190();

    /** setRainTime */
    void method_164(int time);

    /** getClearWeatherTime */
    int method_155();

    /** setClearWeatherTime */
    void method_167(int time);

    /** getScheduledEvents */
    class_236<MinecraftServer> method_143();
}
