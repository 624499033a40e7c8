// Stand-in for Minecraft 1.21.1: util/Util (class_156).
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Small utilities. */
public final class class_156 {

    private static final ExecutorService IO_WORKER = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "IO-Worker");
        thread.setDaemon(true);
        return thread;
    });

    private class_156() {
    }

    /** getIoWorkerExecutor */
    public static ExecutorService method_27958() {
        return IO_WORKER;
    }
}
