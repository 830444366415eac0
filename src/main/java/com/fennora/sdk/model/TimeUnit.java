/*
 * Each window pairs its pid_unit text with its length in ms: 86,400,000 for a day and 3,600,000
 * for an hour.
 */
package com.fennora.sdk.model;

/**
 * Window of a placement's frequency cap (pid_unit).
 */
public enum TimeUnit {
    PER_DAY("day", 24L * 60 * 60 * 1000),
    PER_HOUR("hour", 60L * 60 * 1000);

    public final String value;
    private final long millis;

    TimeUnit(String value, long millis) {
        this.value = value;
        this.millis = millis;
    }

    public long toMillis() {
        return millis;
    }
}
