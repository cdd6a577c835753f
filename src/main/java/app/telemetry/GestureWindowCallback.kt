/*
 * Wraps an activity's Window.Callback so that every callback still reaches the delegate, while
 * touch and back-key events are also read to record steps through BugReporter. When BugReporter is
 * active, each touch sequence runs through handleMotion. DOWN hit-tests the touched element into
 * lastTarget, and UP turns the single-pointer gesture into a tap, long-press or swipe step, using
 * TouchTracker state. Samples with several pointers feed StillnessDetector, either on MOVE or
 * through the delayed longPressTask. When it reports them stable, cancelGesture sends a synthetic
 * CANCEL to the delegate, swallows the rest of the sequence and calls BugReporter.onShake.
 */
package app.telemetry

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.ActionMode
import android.view.KeyEvent
import android.view.KeyboardShortcutGroup
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import kotlin.jvm.internal.Ref
import java.lang.ref.WeakReference

// ── GestureWindowCallback ────────────────────────────────────────────

class GestureWindowCallback(
    private val delegate: Window.Callback,
    activity: Activity
) : Window.Callback {

    /**
     * Held weakly so this callback does not keep the activity alive; every use checks for null and
     * skips that work.
     */
    private val activityRef = WeakReference(activity)
    /**
     * The threshold is 30 dp in pixels, for example 60 px at density 2.0.
     */
    private val pathTracker = StillnessDetector(30f * activity.resources.displayMetrics.density)
    /**
     * The slop is widened by half, so at a scaled slop of 16 px the tracker gets 24 px; the second
     * argument is the system long-press timeout.
     */
    private val touchTracker = TouchTracker(
        ViewConfiguration.get(activity).scaledTouchSlop.toFloat() * 1.5f,
        ViewConfiguration.getLongPressTimeout().toLong()
    )

    /** Tracks the hit-tested surface element from last DOWN→UP for gesture labeling. */
    private var lastTarget: BugTarget? = null

    /**
     * Set only by cancelGesture. While true, handleMotion does nothing and dispatchTouchEvent
     * swallows events until the sequence's UP or CANCEL.
     */
    private var consumed = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * This class owns this copy of the latest accepted multi-pointer sample: each replacement
     * recycles the old one. cancelGesture uses it as the template for the synthetic CANCEL.
     */
    private var pendingEvent: MotionEvent? = null
    /**
     * Posted 730 ms after an accepted POINTER_DOWN sample. Any UP, CANCEL, POINTER_UP or rejected
     * MOVE sample removes it. It ends the gesture when the three pointers have stayed still.
     */
    private val longPressTask = Runnable {
        // Uses uptimeMillis because MotionEvent.eventTime runs on the same clock, so the task's
        // time compares with the stored sample times.
        pathTracker.averageIfStable(SystemClock.uptimeMillis())?.let { cancelGesture(it) }
    }

    /**
     * Removing the task first stops it from firing again after a MOVE has already ended the
     * gesture. If the activity is gone, nothing else is reset.
     */
    private fun cancelGesture(positions: FloatArray) {
        handler.removeCallbacks(longPressTask)
        val act = activityRef.get() ?: return
        val event = pendingEvent
        if (event != null) {
            // A copy is changed to CANCEL, so views in the delegate's hierarchy drop the touch
            // they were tracking. Exceptions from the delegate are ignored so that the reset below
            // still runs.
            val cancelEvent = MotionEvent.obtain(event)
            cancelEvent.action = MotionEvent.ACTION_CANCEL
            try {
                delegate.dispatchTouchEvent(cancelEvent)
            } catch (_: Throwable) {}
            cancelEvent.recycle()
        }
        pendingEvent?.recycle()
        pendingEvent = null
        consumed = true
        // Marks no single-pointer gesture as pending, so this sequence yields no tap or swipe
        // step.
        touchTracker.downTime = -1L
        BugReporter.onShake(act, positions)
    }

    companion object {
        /**
         * Capture pointer positions as flat x/y pairs from a MotionEvent.
         *
         * On ACTION_POINTER_UP the pointer being lifted is skipped.
         */
        fun pointerPositions(event: MotionEvent): FloatArray {
            // Example: three pointers and ACTION_POINTER_UP with actionIndex 1 gives [x0, y0, x2,
            // y2]. For any other action skip is -1, which matches no index.
            val count = event.pointerCount
            val skip = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP)
                event.actionIndex else -1
            val result = mutableListOf<Float>()
            for (i in 0 until count) {
                if (i == skip) continue
                result.add(event.getX(i))
                result.add(event.getY(i))
            }
            return result.toFloatArray()
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // A null event skips tracking and goes straight to the delegate.
        if (event == null) return delegate.dispatchTouchEvent(event)

        // ── Gesture recognition — skipped entirely when not recording ─
        if (BugReporter.isActive()) {
            // Exceptions from recognition are swallowed so that they can never stop the event from
            // being delivered.
            try { handleMotion(event) } catch (_: Throwable) {}
        }

        // A recognized shake swallows the rest of the touch sequence
        if (consumed) {
            // This check runs after handleMotion, so the MOVE that triggered cancelGesture is
            // swallowed too and does not follow the synthetic CANCEL to the delegate. Clearing on
            // UP or CANCEL lets the next sequence start normally.
            val action = event.actionMasked
            if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL
            ) {
                consumed = false
            }
            return true
        }

        return delegate.dispatchTouchEvent(event)
    }

    /** @param event Motion event to analyze. MUST NOT be null. */
    private fun handleMotion(event: MotionEvent) {
        if (consumed) return
        val action = event.actionMasked
        // eventTime is uptime-based, the same clock that longPressTask uses.
        val time = event.eventTime

        when (action) {
            // A new sequence resets the stillness samples and records the start point. The element
            // under the finger is then stored in lastTarget, so UP can label a tap even if the
            // layout changes before release.
            MotionEvent.ACTION_DOWN -> {
                pathTracker.reset()
                val touchX = event.x
                val touchY = event.y
                touchTracker.downTime = time
                touchTracker.downX = touchX
                touchTracker.downY = touchY
                touchTracker.moved = false
                touchTracker.longPressed = false
                val act = activityRef.get()
                lastTarget = try {
                    var elemInfo: BugTarget? = null
                    act?.window?.decorView?.let { decor ->
                        val touchXIn = event.x
                        val touchYIn = event.y
                        // These refs act as out-parameters that hitTestInto fills in.
                        val compose = Ref.ObjectRef<BugTarget?>()
                        val bridge = Ref.ObjectRef<View?>()
                        val assigned = Ref.ObjectRef<View?>()
                        AccessibilityTree.hitTestInto(touchXIn, touchYIn, bridge, assigned, compose, decor)
                        // The element from compose is preferred; otherwise the assigned view, then
                        // the bridge view, is turned into a BugTarget. Any exception leaves the
                        // target null.
                        elemInfo = compose.element
                        if (elemInfo == null) {
                            val hit = assigned.element ?: bridge.element
                            if (hit != null) elemInfo = AccessibilityTree.buildElementInfo(hit)
                        }
                    }
                    elemInfo
                } catch (_: Throwable) {
                    null
                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // Once a second pointer lands, the final UP produces no step, because the
                // classification below returns null for longPressed.
                touchTracker.longPressed = true
                val positions = pointerPositions(event)
                if (pathTracker.addSample(positions, time)) {
                    val old = pendingEvent; old?.recycle()
                    pendingEvent = MotionEvent.obtain(event)
                    // Removing before posting keeps at most one pending run, timed from the latest
                    // accepted sample.
                    handler.removeCallbacks(longPressTask)
                    handler.postDelayed(longPressTask, 730L)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Uses the first pointer's coordinates so that a drag past slop marks the gesture
                // as moved.
                touchTracker.onMove(event.x, event.y)
                // Sampling starts at three pointers and goes on while stableSince is non-negative,
                // even if pointers lift. A rejected sample stops the timer, but stability is still
                // checked at this event's time.
                if (event.pointerCount >= 3 || pathTracker.stableSince >= 0) {
                    val positions = pointerPositions(event)
                    if (pathTracker.addSample(positions, time)) {
                        val old = pendingEvent; old?.recycle()
                        pendingEvent = MotionEvent.obtain(event)
                    } else {
                        handler.removeCallbacks(longPressTask)
                    }
                    val avg = pathTracker.averageIfStable(time)
                    if (avg != null) {
                        cancelGesture(avg)
                    }
                }
            }

            // Clears the multi-pointer state and the timer, so the task cannot fire after release.
            MotionEvent.ACTION_UP -> {
                pathTracker.reset()
                handler.removeCallbacks(longPressTask)
                val upX = event.x
                val upY = event.y
                // downTime is negative when no DOWN was recorded or after CANCEL or cancelGesture,
                // so nothing is classified. onMove at the release point lets a last jump count as
                // movement.
                val result = if (touchTracker.downTime < 0) null else {
                    touchTracker.onMove(upX, upY)
                    val dur = time - touchTracker.downTime
                    // The order matters: extra pointers drop the gesture, movement beats duration,
                    // and only a still touch can be LONG or TAP. Example: DOWN at (100,100), UP at
                    // (140,90) gives dx 40 and dy -10, so "right". Equal magnitudes go horizontal,
                    // and positive dy is "down" because screen y grows downward.
                    when {
                        touchTracker.longPressed -> null
                        touchTracker.moved -> {
                            val dx = upX - touchTracker.downX
                            val dy = upY - touchTracker.downY
                            val dir = if (Math.abs(dx) >= Math.abs(dy)) {
                                if (dx > 0) "right" else "left"
                            } else {
                                if (dy > 0) "down" else "up"
                            }
                            GestureResult(GestureType.SWIPE, touchTracker.downX, touchTracker.downY, dir, dur)
                        }
                        dur >= touchTracker.tapTimeoutMs -> {
                            GestureResult(GestureType.LONG, touchTracker.downX, touchTracker.downY, null, dur)
                        }
                        else -> {
                            GestureResult(GestureType.TAP, touchTracker.downX, touchTracker.downY, null, dur)
                        }
                    }.also {
                        // Resetting here means a second UP without a new DOWN yields nothing.
                        touchTracker.downTime = -1
                    }
                }
                if (result == null) return
                // Steps use wall-clock time, not the uptime-based eventTime.
                val now = System.currentTimeMillis()
                when (result.kind) {
                    // Taps reuse the element found at DOWN; the boolean marks a long press.
                    GestureType.TAP -> BugReporter.addStep(AccessibilityTree.buildTapAction(now, lastTarget, false), true)
                    GestureType.LONG -> BugReporter.addStep(AccessibilityTree.buildTapAction(now, lastTarget, true), true)
                    // Swipes are hit-tested again at the DOWN point (touchX/touchY hold
                    // downX/downY), preferring compose and then the bridge view.
                    GestureType.SWIPE -> {
                        val act = activityRef.get()
                        val surface: BugTarget? = act?.let {
                            try {
                                it.window?.decorView?.let { decor ->
                                    val swipeX = result.touchX
                                    val swipeY = result.touchY
                                    var found: BugTarget? = null
                                    val compose = Ref.ObjectRef<BugTarget?>()
                                    val bridge = Ref.ObjectRef<View?>()
                                    AccessibilityTree.hitTestSwipeInto(swipeX, swipeY, bridge, compose, decor)
                                    found = compose.element
                                    if (found == null) {
                                        val hit = bridge.element
                                        if (hit != null) found = AccessibilityTree.buildElementInfo(hit)
                                    }
                                    found
                                }
                            } catch (_: Throwable) { null }
                        }
                        // Example: role "list" with selector "feed" gives "swipe up in list
                        // [feed]". A surface named "Save" with no selector gives "swipe up in
                        // Save". A null direction prints "?".
                        val detail = buildString {
                            append("swipe ${result.direction ?: "?"}")
                            surface?.let { surf ->
                                val label = surf.role.takeIf { role -> role == "list" } ?: surf.name
                                val sel = surf.selector?.let { " [$it]" } ?: ""
                                append(" in $label$sel")
                            }
                        }
                        // The text is capped through PiiRedactor.truncate with a limit of 200.
                        val truncated = PiiRedactor.truncate(200, detail)
                        BugReporter.addStep(BugStep(now, "swipe", truncated, truncated), false)
                    }
                }
                // Cleared so that a later gesture without a fresh hit test cannot reuse this
                // target.
                lastTarget = null
            }

            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_POINTER_UP -> {
                pathTracker.reset()
                // Only CANCEL drops the single-pointer gesture. After POINTER_UP, downTime stays
                // set, but longPressed is already true, so UP still records nothing.
                if (action == MotionEvent.ACTION_CANCEL) touchTracker.downTime = -1L
                handler.removeCallbacks(longPressTask)
            }
        }
    }

    // ── Delegate passthrough ─────────────────────────────────────────

    override fun onSearchRequested(): Boolean {
        return delegate.onSearchRequested()
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        return delegate.onWindowStartingActionMode(callback)
    }

    /**
     * Generic motion such as hover bypasses gesture tracking; only dispatchTouchEvent feeds
     * handleMotion.
     */
    override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
        return delegate.dispatchGenericMotionEvent(event)
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Recorded only on an uncancelled release, so one press gives one step and an aborted
        // press gives none. The event is still forwarded afterwards.
        if (event != null && event.keyCode == android.view.KeyEvent.KEYCODE_BACK
            && event.action == android.view.KeyEvent.ACTION_UP && !event.isCanceled) {
            BugReporter.addStep(BugStep(System.currentTimeMillis(), "key", "key BACK", "key BACK"), true)
        }
        return delegate.dispatchKeyEvent(event)
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
        return delegate.dispatchKeyShortcutEvent(event)
    }

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean {
        return delegate.dispatchPopulateAccessibilityEvent(event)
    }

    override fun dispatchTrackballEvent(event: MotionEvent?): Boolean {
        return delegate.dispatchTrackballEvent(event)
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        delegate.onActionModeFinished(mode)
    }

    override fun onActionModeStarted(mode: ActionMode?) {
        delegate.onActionModeStarted(mode)
    }

    override fun onAttachedToWindow() {
        delegate.onAttachedToWindow()
    }

    override fun onContentChanged() {
        delegate.onContentChanged()
    }

    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        return delegate.onCreatePanelMenu(featureId, menu)
    }

    override fun onCreatePanelView(featureId: Int): View? {
        return delegate.onCreatePanelView(featureId)
    }

    override fun onDetachedFromWindow() {
        delegate.onDetachedFromWindow()
    }

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
        return delegate.onMenuItemSelected(featureId, item)
    }

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        return delegate.onMenuOpened(featureId, menu)
    }

    override fun onPanelClosed(featureId: Int, menu: Menu) {
        delegate.onPanelClosed(featureId, menu)
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
        delegate.onPointerCaptureChanged(hasCapture)
    }

    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        return delegate.onPreparePanel(featureId, view, menu)
    }

    override fun onProvideKeyboardShortcuts(
        shortcuts: MutableList<KeyboardShortcutGroup>?,
        menu: Menu?,
        deviceId: Int
    ) {
        delegate.onProvideKeyboardShortcuts(shortcuts, menu, deviceId)
    }

    override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) {
        delegate.onWindowAttributesChanged(attrs)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        delegate.onWindowFocusChanged(hasFocus)
    }

    /**
     * Both overloads are forwarded, so the delegate sees whichever one the window calls.
     */
    override fun onSearchRequested(event: SearchEvent?): Boolean {
        return delegate.onSearchRequested(event)
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        return delegate.onWindowStartingActionMode(callback, type)
    }
}
