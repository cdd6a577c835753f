package app.telemetry;

import kotlin.collections.ArrayDeque;

/** Shake-detector parameters, with the recent shake times and the time of the last trigger. */
public final class RetryPolicy {

      public RetryPolicy() {
        thresholdG = 2.7F;
        windowMs = 1_200L;
        minShakes = 3;
        cooldownMs = 5_000L;
        minIntervalMs = 120L;
        timestamps = new ArrayDeque<>();
        // Equals -2^62, half of Long.MIN_VALUE: long past, and now minus it still fits in a long.
        lastTriggerAt = -4611686018427387904L;
    }

    public long lastTriggerAt;

    public final float thresholdG;

    public final long windowMs;


    public final long cooldownMs;
    public final long minIntervalMs;

    public final int minShakes;

    public final ArrayDeque<Long> timestamps;
}
