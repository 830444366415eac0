/*
 * Process-wide bounded log of playback events that VideoPlayer appends to: each record is the
 * current time in milliseconds, the event and the URL joined by spaces. All methods synchronize on
 * the class, so records may come from any thread. flush writes them to the log in order and
 * empties the list.
 */
package com.fennora.sdk.sen.videob.stats;

import com.fennora.sdk.utils.SenLogger;

import java.util.ArrayList;

/**
 * Keeps a record of the player's playbacks (source, outcome, time) and writes them to the log on
 * flush. At most Config's count records are kept; the oldest goes first.
 */
public class VideoStats {

    private static final String TAG = "VideoStats";
    /**
     * The default config keeps 50 records.
     */
    private static Config config = new Config.Builder().build();
    private static final ArrayList<String> records = new ArrayList<>();

    public static synchronized void setConfig(Config newConfig) {
        // null is ignored. A smaller count takes effect only at the next record, which then trims
        // the list.
        if (newConfig != null) {
            config = newConfig;
        }
    }

    public static synchronized void record(String event, String url) {
        records.add(System.currentTimeMillis() + " " + event + " " + url);
        // With a count of 50, the 51st record removes the oldest. A count of 0 or less leaves the
        // list empty after each record.
        while (records.size() > config.count) {
            records.remove(0);
        }
    }

    public static synchronized void flush() {
        for (String record : records) {
            SenLogger.d(TAG, record);
        }
        // Cleared after logging, so each record is written at most once.
        records.clear();
    }

    public static class Config {
        final int count;

        private Config(Builder builder) {
            this.count = builder.count;
        }

        public static class Builder {
            private int count = 50;

            public Builder setCount(int count) {
                this.count = count;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }
}
