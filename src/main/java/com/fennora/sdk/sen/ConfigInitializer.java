/*
 * Holds one shared instance with a listener list and a busy flag, so an init call that overlaps a
 * running one is ignored until the main-thread result clears the flag. The 15-second notice is
 * posted before the worker starts and removed when the result arrives, so it only fires if
 * fetching is still running by then. Success is judged only by AdSdkManager.isConfigReady once
 * fetchConfig returns or throws, so a fetch that throws still counts as success when a config is
 * ready.
 */
package com.fennora.sdk.sen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fennora.sdk.listener.ConfigCallback;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.net.OfferParser;
import com.fennora.sdk.utils.SenLogger;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads the config once per init call: AdSdkManager.fetchConfig runs on a worker thread, then on
 * the main thread the callback gets the result when a config is held, or the listeners get
 * onInitFailed when there is none (no network and no cache). Listeners hear
 * onStillInProgressAfter15Secs when the load takes longer than 15 s.
 */
public class ConfigInitializer {
    private static final String TAG = "ConfigInitializer";
    private static final long STILL_IN_PROGRESS_DELAY = 15 * 1000L;
    private static ConfigInitializer instance;
    /**
     * Copy-on-write so listeners can be added while the main thread iterates them; addIfAbsent
     * keeps each listener only once.
     */
    private final CopyOnWriteArrayList<ConfigInitializerListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by this instance's lock; it is also cleared on the main thread inside a synchronized
     * block, so a waiting init sees the change.
     */
    private boolean inProgress = false;

    private ConfigInitializer() {
    }

    public static synchronized ConfigInitializer getInstance() {
        if (instance == null) {
            instance = new ConfigInitializer();
        }
        return instance;
    }

    public void addListener(ConfigInitializerListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public Collection<ConfigInitializerListener> getListeners() {
        // Returns the live list itself, not a copy.
        return listeners;
    }

    public boolean isInitSucceeded() {
        return AdSdkManager.getInstance().isConfigReady();
    }

    public boolean isAdAllowed(Context context) {
        OfferParser config = AdSdkManager.getInstance().getConfig();
        // Ads are allowed only when a config with an offer config exists and its status is exactly
        // "1".
        return config != null && config.getOfferConfig() != null && TextUtils.equals(config.getOfferConfig().getStatus(), "1");
    }

    public synchronized void init(Activity activity, String apiKey, final String requestType, final ConfigCallback callback) {
        // A null activity or a call made while a previous one is still running returns with no
        // effect and no callback.
        if (activity == null || inProgress) {
            return;
        }
        inProgress = true;
        // The application context is handed to the worker so it does not hold the activity.
        final Context context = activity.getApplicationContext();
        final Runnable stillInProgress = new Runnable() {
            @Override
            public void run() {
                for (ConfigInitializerListener listener : listeners) {
                    listener.onStillInProgressAfter15Secs();
                }
            }
        };
        mainHandler.postDelayed(stillInProgress, STILL_IN_PROGRESS_DELAY);
        new Thread() {
            public void run() {
                try {
                    AdSdkManager.getInstance().fetchConfig(context, requestType, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Read once, after the fetch whether or not it threw and before posting, so the
                // main-thread step only uses this snapshot.
                final boolean configReady = AdSdkManager.getInstance().isConfigReady();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mainHandler.removeCallbacks(stillInProgress);
                        synchronized (ConfigInitializer.this) {
                            // Cleared before the callback and listeners run, so either may start a
                            // new init at once.
                            inProgress = false;
                        }
                        if (configReady) {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } else {
                            // On failure only the listeners hear about it; the callback is called
                            // only with true.
                            SenLogger.e(TAG, "config init failed: no config loaded and none cached");
                            for (ConfigInitializerListener listener : listeners) {
                                listener.onInitFailed("Init Fail - no config loaded and none cached");
                            }
                        }
                    }
                });
            }
        }.start();
    }
}
