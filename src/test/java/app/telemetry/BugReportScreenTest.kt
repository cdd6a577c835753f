/*
 * Checks the report screen built from a real capture. A three-finger hold on MainActivity produces
 * a report and the intent that opens BugReportActivity. The test walks the screen's view tree with
 * all, checking texts, the screenshot preview and checkboxes, then the Show steps, Forget and
 * Cancel actions. Cancel is expected to delete the screenshot file and clear
 * BugReporter.pendingReport.
 */
package app.telemetry

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import app.testing.awaitReport
import app.testing.holdThreeFingers
import app.testing.installRuntimeHandler
import app.testing.startBugReporter
import com.lanmevia.support.MainActivity
import com.lanmevia.telemetry.BugReportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The report screen a capture opens: the form built from the captured report, its texts from resources. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BugReportScreenTest {
    companion object {
        @JvmStatic @BeforeClass
        fun runtimeHandler() = installRuntimeHandler()
    }

    @Test
    fun formShowsCapturedReport() {
        startBugReporter()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        holdThreeFingers(main, 60f)
        val (report, intent) = awaitReport(main)
        // The intent from awaitReport carries the captured report to the screen.
        val screen = Robolectric.buildActivity(BugReportActivity::class.java, intent).setup()
        val views = all(screen.get().window.decorView)
        val texts = views.filterIsInstance<TextView>().map { it.text.toString() }
        // Exact English texts, so resources must resolve to the default locale.
        assertTrue(texts.containsAll(listOf("Report a problem", "Something is wrong", "I have an idea", "Cancel", "Send")))
        // The captured target is described after "About:".
        assertTrue(texts.any { it.startsWith("About: Button") })
        val shot = views.filterIsInstance<CheckBox>().first { it.text.toString() == "Attach screenshot" }
        assertTrue(shot.isChecked)
        // The single image view shows the screenshot preview.
        assertNotNull(views.filterIsInstance<ImageView>().single().drawable)
        // The steps checkbox counts one captured step in its label.
        assertEquals(1, views.filterIsInstance<CheckBox>().count { it.text.toString() == "Attach last steps (1)" })

        // The toggle shows the steps preview and names the other action; forget drops the target.
        val toggle = views.filterIsInstance<TextView>().first { it.text.toString() == "Show steps" }
        toggle.performClick()
        assertEquals("Hide steps", toggle.text.toString())
        // isShown is checked because the preview exists in the tree before the toggle reveals it.
        assertTrue(views.filterIsInstance<TextView>().any { it.isShown && it.text.startsWith("nav activity MainActivity") })
        views.filterIsInstance<TextView>().first { it.text.toString() == "Forget" }.performClick()
        assertNull(screen.get().diagnostics)

        // Cancel closes the screen and drops the report with its screenshot.
        views.filterIsInstance<TextView>().first { it.text.toString() == "Cancel" }.performClick()
        // Destroying the screen runs its teardown before the file and pending report are checked.
        screen.destroy()
        assertFalse(report.screenshot!!.exists())
        assertNull(BugReporter.pendingReport)
    }

    /**
     * Flattens the view tree depth-first, parent before children.
     */
    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
}
