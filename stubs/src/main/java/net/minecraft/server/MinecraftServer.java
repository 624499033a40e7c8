// Stand-in for Minecraft 1.21.1: server/MinecraftServer, the dedicated server with its worlds,
// tick counter and task queue. Main builds it, ticks it and shuts it down.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import net.minecraft.class_1863;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_2989;
import net.minecraft.class_3218;
import net.minecraft.class_32;
import net.minecraft.class_3324;
import net.minecraft.class_3950;
import net.minecraft.class_5218;
import net.minecraft.class_5219;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_9383;

public class MinecraftServer implements Executor {

    /** The live world map; worlds added here tick and save with the others. */
    final Map<class_5321<class_1937>, class_3218> field_4589 = new LinkedHashMap<>();
    final class_32.class_5143 field_23784;
    final ExecutorService worker = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "Worker-Main");
        thread.setDaemon(true);
        return thread;
    });
    final Executor field_17200 = worker;
    class_3950 field_17439;
    class_5219 saveProperties;
    class_3324 playerManager;
    class_2170 commandManager;
    class_5455.class_6890 registryManager;
    class_9383.class_9385 reloadableRegistries;
    class_1863 recipeManager;
    class_2989 advancementLoader;

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;
    private int ticks;
    Thread serverThread = Thread.currentThread();

    MinecraftServer(class_32.class_5143 session) {
        this.field_23784 = session;
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return field_4589.get(key);
    }

    public class_3218 method_30002() {
        return field_4589.get(class_1937.field_25179);
    }

    public Iterable<class_3218> method_3738() {
        return field_4589.values();
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public class_5219 method_27728() {
        return saveProperties;
    }

    public class_5455.class_6890 method_30611() {
        return registryManager;
    }

    public class_9383.class_9385 method_58576() {
        return reloadableRegistries;
    }

    public class_1863 method_3772() {
        return recipeManager;
    }

    public class_2989 method_3851() {
        return advancementLoader;
    }

    public int method_3780() {
        return ticks;
    }

    public Path method_27050(class_5218 savePath) {
        return field_23784.getDirectory(savePath);
    }

    /** Asks the server to stop; the loop ends after the current tick. */
    public void method_3747(boolean waitForShutdown) {
        // waitForShutdown is ignored and the call never waits, unlike Minecraft, which joins the
        // server thread when it is true.
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** Runs the task on the server thread: at once when called there, else with the next tick. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** One tick: queued tasks, every world, then END_SERVER_TICK. */
    public void tickStandIn() {
        // START_SERVER_TICK never fires here, unlike Fabric, which fires it at the start of each
        // tick.
        ticks++;
        runTasks();
        for (class_3218 world : new ArrayList<>(field_4589.values())) {
            world.tickWorld();
        }
        Main.fireEndTick(this);
    }

    void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    List<class_3218> worldList() {
        return new ArrayList<>(field_4589.values());
    }
}
