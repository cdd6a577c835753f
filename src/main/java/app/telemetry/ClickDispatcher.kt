/*
 * Routes a click to one of three actions chosen by id, casting first and second to the types that
 * branch expects: clearing the activity's diagnostics and hiding a row, toggling the steps text
 * and its label, or running an update action's handler. Ids with no branch do nothing.
 */
package app.telemetry

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.selfupdate2.UpdateAction
import com.lanmevia.support.R
import com.lanmevia.telemetry.BugReportActivity

class ClickDispatcher(val first: Any?, val id: Int, val second: Any?) : View.OnClickListener {
  override fun onClick(v: View) {
    when (id) {
      0 -> {
        val activity = first as BugReportActivity
        val row = second as LinearLayout
        activity.diagnostics = null
        row.visibility = View.GONE
      }
      1 -> {
        val stepsText = first as TextView
        val toggle = second as TextView
        // Any state other than VISIBLE, including INVISIBLE, counts as hidden, so the click shows
        // the text.
        val show = stepsText.visibility != View.VISIBLE
        stepsText.visibility = if (show) View.VISIBLE else View.GONE
        toggle.setText(if (show) R.string.lanmevia_telemetry_hide_payload else R.string.lanmevia_telemetry_show_payload)
      }
      3 -> {
        val action = first as UpdateAction
        val activity = second as Activity
        action.handler.invoke(activity)
      }
    }
  }
}
