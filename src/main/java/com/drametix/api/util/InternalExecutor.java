package com.drametix.api.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background work off the caller's thread.
 */
public final class InternalExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private InternalExecutor() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
