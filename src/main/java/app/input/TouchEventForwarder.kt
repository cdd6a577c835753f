/*
 * Passes each MotionEvent it receives straight to its owner's onTouchEvent.
 */
package app.input

import android.view.MotionEvent

class TouchEventForwarder(
  val owner: TouchInteropFilter,
) : (MotionEvent) -> Unit {
  override fun invoke(event: MotionEvent) {
    owner.onTouchEvent(event)
  }
}
