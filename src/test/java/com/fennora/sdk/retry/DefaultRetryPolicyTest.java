/*
 * Checks the default policy's retry budget: a 5000 ms timeout, doubled to 10000 by the one allowed
 * retry, after which retry() throws RetryException.
 */
package com.fennora.sdk.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DefaultRetryPolicyTest {

    @Test
    public void oneRetryDoublesTheTimeoutThenTheNextThrows() {
        DefaultRetryPolicy policy = new DefaultRetryPolicy();
        assertEquals(5000, policy.getTimeout());
        policy.retry();
        assertEquals(10000, policy.getTimeout());
        try {
            policy.retry();
            fail("a second retry must throw");
        } catch (Exception e) {
            assertTrue(e instanceof RetryException);
        }
    }
}
