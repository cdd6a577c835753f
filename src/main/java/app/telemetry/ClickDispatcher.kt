package app.telemetry

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.selfupdate2.UpdateAction
import com.amplifyframework.devmenu.DevMenuFileIssueFragment
import com.lanmevia.telemetry.BugReportActivity

/**
 * The pair [first]/[second] is cast per [id] branch, so a mismatched pairing throws
 * ClassCastException only when clicked.
 */
class ClickDispatcher(val first: Any?, val id: Int, val second: Any?) : View.OnClickListener {
  override fun onClick(v: View) {
    when (id) {
      0 -> {
        val activity = first as BugReportActivity
        val row = second as LinearLayout
        activity.attachment = null
        row.visibility = View.GONE
      }
      1 -> {
        val stepsText = first as TextView
        val toggle = second as TextView
        // INVISIBLE counts as hidden too, so one click on an invisible view shows it.
        val show = stepsText.visibility != View.VISIBLE
        stepsText.visibility = if (show) View.VISIBLE else View.GONE
        toggle.setText(if (show) 2131820624 else 2131820625)
      }
      2 -> DevMenuFileIssueFragment.i(first as DevMenuFileIssueFragment, second as Context, v)
      3 -> {
        val action = first as UpdateAction
        val activity = second as Activity
        action.handler.invoke(activity)
      }
      else -> {
        val navController = first as v2.y_2
        navController.g()
        if (navController.h() == 1) {
          val activity = navController.b
          val extras = activity?.intent?.extras
          if (extras?.getIntArray("android-support-nav:controller:deepLinkIds") == null) {
            // No explicit deep link stack: relaunch up to the first parent that is not started on the current destination.
            val current = navController.g()!!
            var destinationId = current.Q
            var parent = current.w
            while (parent != null) {
              if (parent.i0 != destinationId) {
                val args = Bundle()
                // The intent and any arguments matched from its data are forwarded only when the
                // intent carries data.
                if (activity != null && activity.intent != null && activity.intent.data != null) {
                  args.putParcelable("android-support-nav:controller:deepLinkIntent", activity.intent)
                  val graph = navController.c!!
                  val match = graph.s(b4.b_2(activity.intent))
                  if (match?.w != null) {
                    args.putAll(match.h.n(match.w))
                  }
                }
                val builder = W2.i_2(navController)
                val parentId = parent.Q
                val destinations = builder.y as ArrayList<Any?>
                // The list is cleared so only this parent is relaunched.
                destinations.clear()
                destinations.add(v2.r_2(parentId, null))
                if (builder.x != null) {
                  builder.B()
                }
                (builder.w as Intent).putExtra("android-support-nav:controller:deepLinkExtras", args)
                builder.h().g()
                // Finishing and returning here means later parents are never tried.
                activity?.finish()
                return
              }
              destinationId = parent.Q
              parent = parent.w
            }
            // No parent differs from its child, so the click does nothing.
            return
          }
          if (navController.f) {
            // Explicit deep link stack: relaunch it without its leaf destination.
            val intent = activity!!.intent
            val intentExtras = intent.extras!!
            val ids = s8.l_2.C(intentExtras.getIntArray("android-support-nav:controller:deepLinkIds")!!)
            val argList = intentExtras.getParcelableArrayList<Bundle>("android-support-nav:controller:deepLinkArgs")
            var leafId = (s8.s_2.u(ids) as Number).toInt()
            if (argList != null) {
              s8.s_2.u(argList)
            }
            if (!ids.isEmpty()) {
              val leaf = v2.y_2.e(navController.i(), leafId)
              if (leaf is v2.v_2) {
                leafId = U6.M5_2.a(leaf).Q
              }
              val current = navController.g()
              // The relaunch happens only when the leaf is the current destination; otherwise
              // nothing happens.
              if (current != null && leafId == current.Q) {
                val builder = W2.i_2(navController)
                val args = U6.z5_2.a("android-support-nav:controller:deepLinkIntent" to intent)
                val extraArgs = intentExtras.getBundle("android-support-nav:controller:deepLinkExtras")
                if (extraArgs != null) {
                  args.putAll(extraArgs)
                }
                (builder.w as Intent).putExtra("android-support-nav:controller:deepLinkExtras", args)
                ids.forEachIndexed { index, item ->
                  val destinationId = (item as Number).toInt()
                  // The arguments are matched to ids by position, so a present list shorter than
                  // ids throws IndexOutOfBoundsException.
                  val destinationArgs = argList?.get(index)
                  (builder.y as ArrayList<Any?>).add(v2.r_2(destinationId, destinationArgs))
                  if (builder.x != null) {
                    builder.B()
                  }
                }
                builder.h().g()
                activity.finish()
              }
            }
          }
        } else {
          navController.o()
        }
      }
    }
  }
}
