/*
 * Checked exception carrying a fixed message about exceeded retries.
 */
package com.fennora.sdk.retry;

/**
 * Thrown by a RetryPolicy when no attempt is left.
 */
public class RetryException extends Exception {
    public RetryException() {
        super("Maximum retry exceeded");
    }
}
