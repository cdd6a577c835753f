package app.telemetry

import android.view.View
import android.widget.CompoundButton

class AlphaToggleListener(private val target: View, private val id: Int) : CompoundButton.OnCheckedChangeListener {
  // id 0 dims an image, any other id dims the steps text
  override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
    when (id) {
      // Unchecked leaves the view faint, not hidden; checked restores full opacity.
      0 -> target.alpha = if (isChecked) 1f else 0.3f
      else -> target.alpha = if (isChecked) 1f else 0.4f
    }
  }
}
