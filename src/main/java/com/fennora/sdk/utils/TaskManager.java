package com.fennora.sdk.utils;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs workers one at a time on one background thread, in the order they were given.
 */
public class TaskManager {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Activity activity, final AsyncWorker worker) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                worker.doInBackground(new Object[0]);
            }
        });
    }
}
