/*
 * When BugReporter is enabled, saves the shake setting and posts TelemetryTask(0) to the main
 * handler.
 */
package app.telemetry

import android.widget.CompoundButton

class ShakeToggleListener : CompoundButton.OnCheckedChangeListener {
  override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
    if (BugReporter.enabled) {
      BugReporter.prefs.edit().putBoolean("shake", isChecked).apply()
      BugReporter.mainHandler.post(TelemetryTask(0))
    }
  }
}
