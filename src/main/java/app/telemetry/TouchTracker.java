package app.telemetry;

/** Per-gesture state: where the touch started, whether it ever counted as a swipe, and
 *  whether the long-press already fired. */
public final class TouchTracker {

    public TouchTracker(float slopThreshold, long tapTimeoutMs) {
        this.slopThreshold = slopThreshold;
        this.tapTimeoutMs = tapTimeoutMs;
        // -1 marks no down point yet; onMove does nothing until downTime is non-negative.
        this.downTime = -1L;
    }

    /** Marks the gesture as moved once it leaves the slop square around the down point. */
    public final void onMove( float x,  float y) {
         if (downTime < 0L) {
             return;
    }
         // Each axis is checked alone, so the region is a square; moved never resets here.
         if (Math.abs(x - downX) > slopThreshold ||
                Math.abs(y - downY) > slopThreshold) {
            moved = true;
    }
}

    public float downX; public float downY;
     public long downTime;
     public boolean moved;
    public boolean longPressed;

    public final float slopThreshold;
    public final long tapTimeoutMs;
}
