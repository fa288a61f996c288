/*
 * Runs a batch of tasks on one shared cached thread pool and blocks until all have finished,
 * logging failures rather than throwing them; an interrupt while waiting is remembered and
 * restored at the end.
 */
package com.ralvivan.support.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The SDK's shared worker threads. */
public final class CommonExecutorService {

    /**
     * A cached pool makes a thread when none is idle, so submitted tasks start together.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private CommonExecutorService() {
    }

    /** Runs the tasks side by side and returns when all are done; an interrupt meanwhile is kept for the caller. */
    public static void executeSyncUninterruptable(Runnable... tasks) {
        final List<Future<?>> futures = new ArrayList<>();
        for (Runnable task : tasks) {
            futures.add(executor.submit(task));
        }
        boolean interrupted = false;
        for (Future<?> future : futures) {
            // An interrupt doesn't leave this loop, so get() is retried on the same future until
            // it really completes.
            while (true) {
                try {
                    future.get();
                    break;
                } catch (InterruptedException e) {
                    interrupted = true;
                } catch (ExecutionException e) {
                    // A failed task is only logged; the remaining futures are still awaited.
                    SenterLog.e("CommonExecutorService", String.valueOf(e.getCause()));
                    break;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
