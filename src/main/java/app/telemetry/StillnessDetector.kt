package app.telemetry

import kotlin.math.abs

/** Detects when three 2D points stay within a tolerance of their first position. */
internal class StillnessDetector(private val tolerance: Float) {
    /**
     * Every sample is compared with this anchor, not with the previous sample, so slow drift still
     * ends the run.
     */
    private var anchorSamples: FloatArray? = null
    private var latestSamples: FloatArray? = null
    var stableSince = -1L

    /** Returns the average of the latest three points once they have been still for at least 700 ms. */
    fun averageIfStable(now: Long): FloatArray? {
        // -1 means no run is active. A returned average resets state, so a new run must last 700
        // ms again.
        if (stableSince < 0L || now - stableSince < 700L) return null
        val latest = latestSamples ?: return null
        reset()
        return floatArrayOf(
            (latest[0] + latest[2] + latest[4]) / 3f,
            (latest[1] + latest[3] + latest[5]) / 3f,
        )
    }

    fun addSample(samples: FloatArray, now: Long): Boolean {
        // Input that does not give three x/y pairs ends the current run.
        if (samples.size / 2 != 3) {
            reset(); return false
        }
        val anchor = anchorSamples
        if (anchor == null || stableSince < 0L) {
            // Copies keep later changes to the caller's array out of the stored state.
            anchorSamples = samples.copyOf()
            latestSamples = samples.copyOf()
            stableSince = now
            return true
        }
        for (index in 0 until 6 step 2) {
            // Exceeding the tolerance on either axis of any point ends the run.
            if (abs(samples[index] - anchor[index]) > tolerance || abs(samples[index + 1] - anchor[index + 1]) > tolerance) {
                reset(); return false
            }
        }
        latestSamples = samples.copyOf()
        return true
    }

    fun reset() {
        stableSince = -1L
        anchorSamples = null
        latestSamples = null
    }
}
