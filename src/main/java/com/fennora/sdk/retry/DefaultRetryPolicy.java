package com.fennora.sdk.retry;

public class DefaultRetryPolicy implements RetryPolicy {
    private int timeout;//超时时间
    private int retryCount=0;
    private final int maxRetries;
    private final float backoffMultiplier;

    /**默认超时*/
    private final static int INITIAL_TIMEOUT_MS = 5000;
    /**最大次数*/
    private final static int MAX_NUM_RETRIES = 1;
    /**数值 backoff multiplier 越大delay越长；乘数因子*/
    private final static float BACKOFF_MULT = 1f;//数字越大，延长越长

    public DefaultRetryPolicy() {
        this(INITIAL_TIMEOUT_MS, MAX_NUM_RETRIES, BACKOFF_MULT);
    }

    /**
     *
     * @param initialTimeout 初始超时时间
     * @param maxNumRetries 最大重试次数
     * @param backoffMultiplier 退避乘数
     */
    public DefaultRetryPolicy(int initialTimeout, int maxNumRetries, float backoffMultiplier) {
        this.timeout = initialTimeout;
        this.maxRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public void retry() {
        retryCount++;//每次上升
        // Timeout grows by a factor of 1 + multiplier; defaults turn 5000 into 10000.
        timeout = (int) (timeout + timeout * backoffMultiplier);
        // maxRetries calls pass; the next one throws, after the count and timeout have already
        // grown.
        if (!hasAttemptRemaining()) {
            // 异常未在方法签名中声明，直接抛出
            throw sneakyThrow(new RetryException());
        }
    }

    /**
     * Whether attempts are left
     * @return true if the retry count has not passed the maximum
     */
    protected boolean hasAttemptRemaining() {
        return retryCount <= maxRetries;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
