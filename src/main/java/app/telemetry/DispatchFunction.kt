/*
 * Acts as a one-argument function whose behaviour id selects. Branches 0 and 1 treat value as the
 * current time in ms and test a timestamp's age, and the other branches pass value on to drawing
 * calls.
 */
package app.telemetry

import V6.q4_2
import W.k1_2
import android.graphics.ColorFilter
import android.graphics.PorterDuffColorFilter
import android.os.Build

private const val DEDUP_WINDOW_MS = 60_000L
private const val FORGET_AFTER_MS = 259_200_000L

class DispatchFunction(private val id: Int, private val value: Long) : (Any?) -> Any? {
  override fun invoke(it: Any?): Any? = when (id) {
    // True once the stored time is at least 60,000 ms behind value; e.g. value 100,000 and stored
    // 40,000 gives true.
    0 -> { val entry = it as Map.Entry<*, *>; value - ((entry.value as Number).toLong()) >= DEDUP_WINDOW_MS }
    1 -> {
      val s = it as MetricSeries
      // The comparison is strict, so a gap of exactly 259,200,000 ms (three days) gives false.
      value - s.lastSeenMs > FORGET_AFTER_MS
    }
    2 -> {
      val scope = it as E0.d_2
      val cx = G0.f_2.d(scope.h.c()) / 2f
      val radius = q4_2.d(scope, cx)
      // Color filter for the color in blend mode 5
      val sf: ColorFilter = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        H0.k_2.a.a(value, 5)
      } else {
        val port = H0.B_2.v(value)
        val mode = H0.B_2.x(5)
        PorterDuffColorFilter(port, mode)
      }
      scope.a(k1_2(cx, radius, H0.j(value, 5, sf), 2))
    }
    else -> {
      val sc = it as b1.k_2
      sc.n(
        i0.x_2.c,
        i0.w_2(
          g0.G_2.Cursor,
          value,
          i0.v_2.Middle,
          true,
        ),
      )
      // Returns Unit so this branch still yields a value for the function type.
      Unit
    }
  }
}
