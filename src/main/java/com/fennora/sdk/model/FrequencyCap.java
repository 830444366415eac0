/*
 * Immutable once built: the private constructor makes Builder the only way to create one, and no
 * setters follow. A Builder whose setLimit is never called yields a disabled cap with count 0 over
 * PER_DAY.
 */
package com.fennora.sdk.model;

/**
 * How many times a placement may show within one TimeUnit window.
 */
public class FrequencyCap {
    private boolean enabled;
    private TimeUnit timeUnit;
    private int count;

    private FrequencyCap(boolean enabled, TimeUnit timeUnit, int count) {
        this.enabled = enabled;
        this.timeUnit = timeUnit;
        this.count = count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public int getCount() {
        return count;
    }

    public static class Builder {
        private boolean enabled;
        private TimeUnit timeUnit = TimeUnit.PER_DAY;
        private int count;

        /**
         * Sets all three values at once and returns the builder for chaining; a null unit replaces
         * the PER_DAY default with null.
         */
        public Builder setLimit(boolean enabled, TimeUnit unit, int count) {
            this.enabled = enabled;
            this.timeUnit = unit;
            this.count = count;
            return this;
        }

        public FrequencyCap build() {
            return new FrequencyCap(enabled, timeUnit, count);
        }
    }
}
