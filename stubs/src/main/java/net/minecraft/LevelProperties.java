// Stand-in for Minecraft 1.21.1: world/level/LevelProperties, the main properties of a save (level.dat).
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

/** Seed, time, weather, spawn and game rules of a save; read from and written to level.dat (gzip NBT). */
public class LevelProperties implements class_5219, class_5268 {

    private final class_5285 generatorOptions;
    private final class_1928 gameRules = new class_1928();
    private final class_236<MinecraftServer> scheduledEvents = new class_236<>(class_233.field_1306);
    private class_2338 spawnPos = new class_2338(0, -60, 0);
    private long time;
    private long timeOfDay;
    private boolean raining;
    private boolean thundering;
    private int rainTime;
    private int thunderTime;
    private int clearWeatherTime;

    public LevelProperties(long seed) {
        this.generatorOptions = new class_5285(seed);
    }

    /** Reads level.dat in the folder, or starts new properties with a random seed. */
    public static LevelProperties load(Path worldDirectory) throws IOException {
        Path file = worldDirectory.resolve("level.dat");
        if (!Files.exists(file)) {
            return new LevelProperties(new java.util.Random().nextLong());
        }
        // The tags are read as stored, with no data fixing of saves from older game versions,
        // unlike the game.
        class_2487 nbt = class_2507.method_30613(file, class_2505.ofUnlimitedBytes()).method_10562("Data");
        // The seed sits straight under Data here, while the game keeps it inside WorldGenSettings,
        // so the two layouts differ.
        LevelProperties p = new LevelProperties(nbt.method_10537("Seed"));
        p.time = nbt.method_10537("Time");
        p.timeOfDay = nbt.method_10537("DayTime");
        p.raining = nbt.method_10577("raining");
        p.thundering = nbt.method_10577("thundering");
        p.rainTime = nbt.method_10550("rainTime");
        p.thunderTime = nbt.method_10550("thunderTime");
        p.clearWeatherTime = nbt.method_10550("clearWeatherTime");
        p.spawnPos = new class_2338(nbt.method_10550("SpawnX"), nbt.method_10550("SpawnY"), nbt.method_10550("SpawnZ"));
        p.gameRules.readNbt(nbt.method_10562("GameRules"));
        return p;
    }

    public void save(Path worldDirectory) throws IOException {
        class_2487 nbt = new class_2487();
        nbt.method_10544("Seed", generatorOptions.method_28028());
        nbt.method_10544("Time", time);
        nbt.method_10544("DayTime", timeOfDay);
        nbt.method_10556("raining", raining);
        nbt.method_10556("thundering", thundering);
        nbt.method_10569("rainTime", rainTime);
        nbt.method_10569("thunderTime", thunderTime);
        nbt.method_10569("clearWeatherTime", clearWeatherTime);
        nbt.method_10569("SpawnX", spawnPos.method_10263());
        nbt.method_10569("SpawnY", spawnPos.method_10264());
        nbt.method_10569("SpawnZ", spawnPos.method_10260());
        nbt.method_10566("GameRules", gameRules.toNbt());
        class_2487 root = new class_2487();
        root.method_10566("Data", nbt);
        Files.createDirectories(worldDirectory);
        // This writes straight to level.dat, without the temporary file and level.dat_old backup
        // the game's level storage uses.
        class_2507.method_30614(root, worldDirectory.resolve("level.dat"));
    }

    @Override
    public class_5268 method_27859() {
        return this;
    }

    @Override
    public class_5285 method_28057() {
        return generatorOptions;
    }

    @Override
    public class_1928 getGameRules() {
        return gameRules;
    }

    @Override
    public class_2338 getSpawnPos() {
        return spawnPos;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public long method_217() {
        return timeOfDay;
    }

    @Override
    public void method_29035(long timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    @Override
    public boolean method_156() {
        return raining;
    }

    @Override
    public void method_157(boolean raining) {
        this.raining = raining;
    }

    @Override
    public boolean method_203() {
        return thundering;
    }

    @Override
    public void method_147(boolean thundering) {
        this.thundering = thundering;
    }

    @Override
    public int method_145() {
        return thunderTime;
    }

    @Override
    public void method_173(int time) {
        this.thunderTime = time;
    }

    @Override
    public int method_190() {
        return rainTime;
    }

    @Override
    public void method_164(int time) {
        this.rainTime = time;
    }

    @Override
    public int method_155() {
        return clearWeatherTime;
    }

    @Override
    public void method_167(int time) {
        this.clearWeatherTime = time;
    }

    @Override
    public class_236<MinecraftServer> method_143() {
        return scheduledEvents;
    }
}
