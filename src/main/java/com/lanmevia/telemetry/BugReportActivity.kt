/*
 * Builds a bug or idea report form in code around the PendingReport that BugReporter holds when
 * the screen opens. onCreate reads that report once and creates all widgets. It fills the public
 * fields that the click listeners outside this class read, enabling each option only when the
 * report has the matching data. The report id is then either taken from Telemetry at once or
 * fetched by a daemon ReportIdFetcher thread that is given this activity. onReportIdReady records
 * the id and releases sessionLatch. When the activity finishes without submitted being set,
 * onDestroy deletes the pending report.
 */
package com.lanmevia.telemetry

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import tasks.ReportIdFetcher
import app.telemetry.AccessibilityTree
import app.telemetry.AlphaToggleListener
import app.telemetry.BugReportClickListener
import app.telemetry.BugReporter
import app.telemetry.BugTarget
import app.telemetry.ClickDispatcher
import app.telemetry.PendingReport
import app.telemetry.ShakeToggleListener
import app.telemetry.Telemetry
import app.selfupdate2.BottomInsetListener
import com.lanmevia.support.R
import java.util.concurrent.CountDownLatch

class BugReportActivity : Activity() {

    /**
     * All of these are assigned in onCreate; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var text: EditText
    lateinit var emailField: EditText
    lateinit var idea: RadioButton
    lateinit var shot: CheckBox
    lateinit var logBox: CheckBox
    lateinit var steps: CheckBox
    lateinit var consentBox: CheckBox
    lateinit var scView: TextView
    lateinit var sendButton: Button

    /**
     * Volatile so a write from another thread is seen here; it is assigned before sessionLatch is
     * counted down, so a thread that waits on the latch reads the stored id.
     */
    @Volatile
    var reportId: String? = null
    /**
     * Only read in this class; unless something sets it true before the activity finishes,
     * onDestroy deletes the report.
     */
    var submitted = false
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Count of one: the first countDown in onReportIdReady releases every waiter, and later calls
     * have no effect.
     */
    val sessionLatch = CountDownLatch(1)
    // The report pending in BugReporter when this screen was opened.
    internal var reportInfo: PendingReport? = null
    // The widget the report is about, if one was picked.
    var diagnostics: BugTarget? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once, so a report that BugReporter replaces later is not picked up by this screen.
        val pending = BugReporter.pendingReport
        reportInfo = pending
        diagnostics = pending?.target

        // isFillViewport stretches the column to the screen height when the form is shorter than
        // the screen.
        val scroll = ScrollView(this).apply { isFillViewport = true }
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(16))
        }
        scroll.addView(column, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT))

        column.addView(TextView(this).apply {
            setText(R.string.lanmevia_telemetry_bug_title)
            textSize = 20f
            setTypeface(typeface, Typeface.BOLD)
            setPadding(0, 0, 0, dpToPx(8))
        })

        // --- Kind ---
        val kindGroup = RadioGroup(this).apply { orientation = LinearLayout.VERTICAL }
        val bugRadio = RadioButton(this).apply {
            id = View.generateViewId(); setText(R.string.lanmevia_telemetry_kind_bug)
        }
        idea = RadioButton(this).apply {
            id = View.generateViewId(); setText(R.string.lanmevia_telemetry_kind_idea)
        }
        kindGroup.addView(bugRadio)
        kindGroup.addView(idea)
        // Bug is preselected; only the idea button is kept in a field, so the kind is read from
        // idea.isChecked.
        kindGroup.check(bugRadio.id)
        column.addView(kindGroup)

        // --- Description ---
        column.addView(createSectionLabel(R.string.lanmevia_telemetry_describe))
        text = EditText(this).apply {
            setHint(R.string.lanmevia_telemetry_describe_hint)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            minLines = 4; maxLines = 10; gravity = Gravity.TOP or Gravity.START
        }
        column.addView(text, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // --- Email ---
        column.addView(createSectionLabel(R.string.lanmevia_telemetry_email_label))
        emailField = EditText(this).apply {
            setHint(R.string.lanmevia_telemetry_email_hint)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            maxLines = 1
        }
        column.addView(emailField, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // --- What this report is about ---
        diagnostics?.let { info ->
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
            val targetLabel = TextView(this)
            // Example: role "button", a label that normalizes to "OK" and no selector give parts
            // ["button", "«OK»"], shown as "button «OK»"; null entries are dropped by
            // listOfNotNull.
            val localized = info.role ?: info.name
            val named = AccessibilityTree.normalizeText(info.label)
            val parts = listOfNotNull(
                localized,
                named?.let { "«$it»" },
                info.selector?.let { "[$it]" },
            )
            targetLabel.text = getString(R.string.lanmevia_telemetry_target, parts.joinToString(" "))
            row.addView(targetLabel, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(Button(this, null, android.R.attr.borderlessButtonStyle).apply {
                setText(R.string.lanmevia_telemetry_target_forget)
                setOnClickListener(ClickDispatcher(this@BugReportActivity, 0, row))
            })
            row.setPadding(0, dpToPx(8), 0, 0)
            column.addView(row, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        // --- Screenshot: preview when one was captured, otherwise a disabled hint ---
        val box = CheckBox(this)
        shot = box
        val screenshot = pending?.screenshot
        if (screenshot != null) {
            box.setText(R.string.lanmevia_telemetry_screenshot)
            shot.isChecked = true
            column.addView(shot)
            val preview = ImageView(this).apply {
                adjustViewBounds = true; maxHeight = dpToPx(220)
                scaleType = ImageView.ScaleType.FIT_START
                runCatching {
                    // inSampleSize 2 halves width and height, a quarter of the pixels; runCatching
                    // swallows any throwable, leaving the preview empty while the checkbox stays
                    // checked.
                    val opts = BitmapFactory.Options().apply { inSampleSize = 2 }
                    setImageBitmap(BitmapFactory.decodeFile(screenshot.path, opts))
                }
            }
            column.addView(preview, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = dpToPx(32)
            })
            shot.setOnCheckedChangeListener(AlphaToggleListener(preview, 0))
        } else {
            // The text says why no screenshot exists, and the box is disabled so it cannot be
            // ticked.
            box.setText(
                if (pending != null && pending.screenshotUnavailable) R.string.lanmevia_telemetry_screenshot_unavailable
                else R.string.lanmevia_telemetry_screenshot_shake
            )
            shot.isChecked = false
            shot.isEnabled = false
            column.addView(shot)
        }

        // --- Logcat ---
        logBox = CheckBox(this).apply {
            setText(R.string.lanmevia_telemetry_include_log)
            // The log option can only be chosen when log collection was started for the report.
            val has = pending?.logcatFuture != null
            isChecked = has; isEnabled = has
        }
        column.addView(logBox)

        // --- Steps ---
        val recentSteps = (pending?.steps ?: synchronized(BugReporter.steps) {
            BugReporter.steps.items.toList()
        }).takeLast(30)
        steps = CheckBox(this).apply {
            text = getString(R.string.lanmevia_telemetry_include_steps, recentSteps.size)
            isChecked = true
        }
        column.addView(steps)
        // With no steps there is no preview, toggle or listener, only the checkbox showing a count
        // of 0.
        if (recentSteps.isNotEmpty()) {
            val stepsPreview = TextView(this).apply {
                typeface = Typeface.MONOSPACE
                textSize = 12f
                text = recentSteps.joinToString("\n") { "${it.type} ${it.msg}" }
                visibility = View.GONE
                setPadding(dpToPx(32), 0, 0, dpToPx(4))
                setTextIsSelectable(true)
            }
            val toggle = TextView(this).apply {
                setText(R.string.lanmevia_telemetry_show_payload)
                setPadding(dpToPx(32), dpToPx(2), 0, dpToPx(6))
                val accent = TypedValue()
                // resolveAttribute returns false when the theme lacks colorAccent, and the default
                // text color is then kept.
                if (theme.resolveAttribute(android.R.attr.colorAccent, accent, true)) {
                    setTextColor(accent.data)
                }
            }
            toggle.setOnClickListener(ClickDispatcher(stepsPreview, 1, toggle))
            column.addView(toggle)
            column.addView(stepsPreview, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            steps.setOnCheckedChangeListener(AlphaToggleListener(stepsPreview, 1))
        }

        // --- Consent ---
        consentBox = CheckBox(this).apply {
            setText(R.string.lanmevia_telemetry_consent); isChecked = true
        }
        column.addView(consentBox)

        // Shows the sending text until onReportIdReady replaces it with the case id or the offline
        // message.
        scView = TextView(this).apply {
            setText(R.string.lanmevia_telemetry_sending_report)
            setPadding(0, dpToPx(10), 0, dpToPx(4))
        }
        column.addView(scView)

        // --- Shake-detection toggle ---
        column.addView(CheckBox(this).apply {
            setText(R.string.lanmevia_telemetry_shake_toggle)
            // Short-circuit evaluation means BugReporter.prefs is read only when enabled is true;
            // a missing "shake" entry counts as on.
            isChecked = BugReporter.enabled &&
                    BugReporter.prefs.getBoolean("shake", true)
            setOnCheckedChangeListener(ShakeToggleListener())
        })

        // --- Buttons ---
        column.addView(LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.END
            setPadding(0, dpToPx(12), 0, 0)
        }.also { row ->
            row.addView(Button(this, null, android.R.attr.borderlessButtonStyle).apply {
                setText(R.string.lanmevia_telemetry_cancel)
                // Cancel and Send share BugReportClickListener, told apart by the second argument
                // 0 or 1.
                setOnClickListener(BugReportClickListener(this@BugReportActivity, 0))
            })
            sendButton = Button(this).apply {
                setText(R.string.lanmevia_telemetry_send)
                setOnClickListener(BugReportClickListener(this@BugReportActivity, 1))
            }
            row.addView(sendButton)
        }, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        scroll.setOnApplyWindowInsetsListener(BottomInsetListener(0))
        setContentView(scroll)
        text.requestFocus()

        // Use the id if it is already known, otherwise fetch it on a background thread.
        val fromHost = Telemetry.resolveUserId()
        // The id is resolved only after scView exists, because onReportIdReady writes to it; a
        // known id is applied synchronously here.
        if (fromHost != null) {
            onReportIdReady(fromHost)
        } else {
            val thread = Thread(ReportIdFetcher(16, this))
            // As a daemon thread it does not keep the process alive if the fetch hangs.
            thread.isDaemon = true
            thread.start()
        }
    }

    /**
     * Stores the report id (null when it could not be obtained), releases
     * [sessionLatch] and shows the id in the status line.
     */
    fun onReportIdReady(id: String?) {
        reportId = id
        sessionLatch.countDown()
        // The id and latch are still set when finishing, but the status text is no longer updated.
        if (isFinishing) return
        scView.text = if (id != null) getString(R.string.lanmevia_telemetry_case, id)
            else getString(R.string.lanmevia_telemetry_case_offline)
    }

    override fun onDestroy() {
        // isFinishing is false when the activity is destroyed for a configuration change, so
        // rotating the screen keeps the pending report.
        if (isFinishing && !submitted) {
            // Closed without sending: drop the pending report.
            BugReporter.deleteReport(reportInfo)
        }
        super.onDestroy()
    }

    /**
     * Example: 16 dp at density 2.0 is 32 px; toInt truncates, so 1 dp at density 1.5 becomes 1
     * px.
     */
    fun dpToPx(value: Int): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics
    ).toInt()

    /**
     * Bold heading with 10 dp above and 2 dp below, put before each input section.
     */
    fun createSectionLabel(resId: Int): TextView = TextView(this).apply {
        setText(resId); setPadding(0, dpToPx(10), 0, dpToPx(2))
        setTypeface(typeface, Typeface.BOLD)
    }

    companion object {
        /**
         * JvmField exposes the value as a static field to Java callers, with no getter.
         */
        @JvmField
        val DEFAULT_VALUE = 0
    }
}
