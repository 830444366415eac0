/*
 * Keeps one instance per process, built with the application context, and its start() takes effect
 * only once. Later calls return at once because the started flag is checked under the instance
 * lock. The stored flag is written before the worker starts. The prefetch runs only when the
 * config is already ready; otherwise nothing more happens, and because the job is marked started
 * it is not retried.
 */
package com.fennora.sdk.sen;

import android.content.Context;

import com.fennora.sdk.utils.SenLogger;

/**
 * Starts the SDK's background job once per process: it marks the offer requests as coming from
 * an opened app ("triggerJob", sent as is_open_app) and prefetches the init offers on a worker
 * thread, so the first load finds them cached.
 */
public class JobStarter {
    private static final String TAG = "JobStarter";
    private static JobStarter instance;
    private final Context context;
    private boolean started = false;

    private JobStarter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized JobStarter getInstance(Context context) {
        if (instance == null) {
            instance = new JobStarter(context);
        }
        return instance;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        AdUtils.putBoolean(context, "triggerJob", true);
        new Thread() {
            public void run() {
                try {
                    if (AdSdkManager.getInstance().isConfigReady()) {
                        AdSdkManager.getInstance().getAdOffers(context, null);
                    }
                } catch (Exception e) {
                    SenLogger.e(TAG, "job failed " + e.toString());
                }
            }
        }.start();
    }
}
