/*
 * Keeps separate world properties for a timeline world, with its own time of day, weather and
 * scheduled events. The constructor hands the save and main properties to the parent class, then
 * copies the main world's current weather once. After that, the overridden getters and the setters
 * read and write only these fields, so weather or time changes on either side never reach the
 * other.
 */
package dev.kian.chronoshift.timeline;

import net.minecraft.class_233;
import net.minecraft.class_236;
import net.minecraft.class_27;
import net.minecraft.class_5219;
import net.minecraft.class_5268;
import net.minecraft.server.MinecraftServer;

/**
 * World properties of a timeline world: built on the main world's properties, but with its own
 * time of day, weather and scheduled events, so those can change without touching the main world.
 */
public final class TimelineWorldProperties extends class_27 {

    private long timeOfDay;
    private boolean raining;
    private int rainTime;
    private boolean thundering;
    private int thunderTime;
    private int clearWeatherTime;
    /**
     * Each instance gets its own empty event queue, so events scheduled in a timeline never run in
     * the main world.
     */
    private final class_236<MinecraftServer> scheduledEvents = new class_236<>(class_233.field_1306);

    public TimelineWorldProperties(class_5219 saveProperties, class_5268 main, long timeOfDay) {
        super(saveProperties, main);
        // The time of day comes from the caller rather than from main, so a timeline can start at
        // its own past time.
        this.timeOfDay = timeOfDay;
        // The weather is copied once, so later changes in the main world do not carry over.
        this.raining = main.method_156();
        this.rainTime = main.method_190();
        this.thundering = main.method_203();
        this.thunderTime = main.method_145();
        this.clearWeatherTime = main.method_155();
    }

    public long method_217() {
        return timeOfDay;
    }

    public void method_29035(long timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    @Override
    public boolean method_156() {
        return raining;
    }

    public void method_157(boolean raining) {
        this.raining = raining;
    }

    @Override
    public int method_190() {
        return rainTime;
    }

    public void method_164(int rainTime) {
        this.rainTime = rainTime;
    }

    @Override
    public boolean method_203() {
        return thundering;
    }

    public void method_147(boolean thundering) {
        this.thundering = thundering;
    }

    @Override
    public int method_145() {
        return thunderTime;
    }

    public void method_173(int thunderTime) {
        this.thunderTime = thunderTime;
    }

    @Override
    public int method_155() {
        return clearWeatherTime;
    }

    public void method_167(int clearWeatherTime) {
        this.clearWeatherTime = clearWeatherTime;
    }

    public class_236<MinecraftServer> method_143() {
        return scheduledEvents;
    }
}
