package app.telemetry;

import app.util.ArrayDequeLike;

/** Retry and backoff parameters, with the time of the last attempt. */
public final class RetryPolicy {

      public RetryPolicy() {
        backoffFactor = 2.7F;
        baseDelayMs = 1_200L;
        maxRetries = 3;
        timeoutMs = 5_000L;
        windowMs = 120L;
        clock = new ArrayDequeLike();
        // Equals -2^62, half of Long.MIN_VALUE: long past, and now minus it still fits in a long.
        lastAttemptTime = -4611686018427387904L;
    }

    public long lastAttemptTime;

    public final float backoffFactor;

    public final long baseDelayMs;


    public final long timeoutMs;
    public final long windowMs;

    public final int maxRetries;

    public final ArrayDequeLike clock;
}
