package com.syrolia.gnsstool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread pools for the CORS page's background work.
 */
public class ThreadUtils {
    public static ExecutorService getCachedPool() {
        // Each call makes a new pool; the caller stops it with stopExecutorService.
        return Executors.newCachedThreadPool();
    }

    /**
     * Stops the pool at once: queued tasks are dropped and running ones interrupted.
     */
    public static void stopExecutorService(ExecutorService service) {
        // Returns without waiting for running tasks to finish.
        service.shutdownNow();
    }
}
