// Stand-in for Minecraft 1.21.1: world/level/UnmodifiableLevelProperties (class_27).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** Properties of a secondary world: reads the main world's, and its setters do nothing. */
public class class_27 implements class_5268 {

    private final class_5219 saveProperties;
    private final class_5268 main;

    public class_27(class_5219 saveProperties, class_5268 main) {
        this.saveProperties = saveProperties;
        this.main = main;
    }

    @Override
    public class_2338 getSpawnPos() {
        return main.getSpawnPos();
    }

    @Override
    public long getTime() {
        return main.getTime();
    }

    @Override
    public long method_217() {
        return main.method_217();
    }

    @Override
    public boolean method_156() {
        return main.method_156();
    }

    @Override
    public void method_157(boolean raining) {
    }

    @Override
    public boolean method_203() {
        return main.method_203();
    }

    @Override
    public class_1928 getGameRules() {
        return saveProperties.getGameRules();
    }

    @Override
    public void setTime(long time) {
    }

    @Override
    public void method_29035(long timeOfDay) {
    }

    @Override
    public void method_147(boolean thundering) {
    }

    @Override
    public int method_145() {
        return main.method_145();
    }

    @Override
    public void method_173(int time) {
    }

    @Override
    public int method_190() {
        return main.method_190();
    }

    @Override
    public void method_164(int time) {
    }

    @Override
    public int method_155() {
        return main.method_155();
    }

    @Override
    public void method_167(int time) {
    }

    @Override
    public class_236<MinecraftServer> method_143() {
        return main.method_143();
    }
}
