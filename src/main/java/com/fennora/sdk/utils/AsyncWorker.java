package com.fennora.sdk.utils;

/**
 * A job for TaskManager; runs on its worker thread.
 */
public abstract class AsyncWorker {

    public abstract Object doInBackground(Object[] args);
}
