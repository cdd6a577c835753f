/*
 * Walks the view hierarchy of an activity's windows, and the Compose semantics tree inside any
 * view that is a RootForTest, to describe, hit-test and capture what is shown. Hit tests search
 * both trees alike: later children are tried first, and each found element becomes a BugTarget
 * with kind, name, role, label, ancestor path and window box. describeWindows spends one Budget
 * unit per node across all roots, so one Budget caps the total. Labels are redacted through
 * PiiRedactor when written into node JSON or step messages.
 */
package app.telemetry

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.BatteryManager
import android.os.Build
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.util.Locale
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the UI on screen for bug reports: window roots, hit tests (views and Compose semantics),
 * node descriptions, the screenshot, and this process's logcat. Coordinates are window coordinates.
 */
internal object AccessibilityTree {

    /** The last 500 logcat lines of this process, redacted. */
    @JvmStatic
    fun readLogcat(): List<String> {
        // -d dumps the buffer and exits instead of following it, --pid limits output to this
        // process, and stderr is merged so errors arrive as lines too.
        val process = ProcessBuilder("logcat", "-d", "-v", "threadtime", "-t", "500", "--pid=${Process.myPid()}")
            .redirectErrorStream(true).start()
        return try {
            // toList must run inside useLines, because the lazy sequence can only be read while
            // the stream is still open.
            process.inputStream.bufferedReader().useLines { lines -> lines.map { PiiRedactor.redactText(it) }.toList() }
        } finally {
            // destroy runs even when reading throws, so the logcat process does not outlive the
            // call.
            process.destroy()
        }
    }

    /** Root views of the activity's windows, dialogs and popups included, bottom first. */
    fun getWindowViews(activity: Activity): List<View> {
        val decor = activity.window.decorView
        val all = try {
            // WindowManagerGlobal is a hidden platform class, and its mViews list holds the root
            // view of each window the process has added.
            val global = Class.forName("android.view.WindowManagerGlobal")
            val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            (views.get(global.getMethod("getInstance").invoke(null)) as List<*>).filterIsInstance<View>()
        } catch (_: Throwable) {
            // Any reflection failure leaves the list empty, and the ifEmpty below then falls back
            // to the decor view alone.
            emptyList()
        }
        val token = decor.applicationWindowToken
        // Other activities' windows share the process list, so only shown views with this
        // activity's application window token are kept. The decor is always kept.
        return all.filter { it === decor || (it.isShown && token != null && it.applicationWindowToken === token) }
            .ifEmpty { listOf(decor) }
    }

    /** One JSON node per visible view and Compose semantics node, until the budget runs out. */
    fun describeWindows(activity: Activity, roots: List<View>, budget: Budget): List<JSONObject> {
        val out = ArrayList<JSONObject>()
        // The index of each root in roots becomes the w field of every node under it.
        roots.forEachIndexed { window, root -> describeView(root, window, 0, budget, out) }
        return out
    }

    /** Fills [bridge] with the deepest view at (x, y), [assigned] with it or its nearest ancestor that has an id or tag, and [compose] with the Compose element there. */
    fun hitTestInto(
        x: Float, y: Float,
        bridge: Ref.ObjectRef<View?>, assigned: Ref.ObjectRef<View?>, compose: Ref.ObjectRef<BugTarget?>,
        root: View,
    ) {
        // The predicate accepts any view, so this finds the deepest visible view containing the
        // point. Nothing is filled when the point lies outside root.
        val view = deepestAt(root, x, y) { true } ?: return
        bridge.element = view
        // Climbs from the hit view through its parents. When no view on the way has a resource id
        // or a String tag, assigned becomes null.
        assigned.element = generateSequence(view) { it.parent as? View }.firstOrNull { idName(it) != null || it.tag is String }
        if (view is RootForTest) {
            // The chosen node is the deepest one at the point with a click action or a text or
            // content-description label.
            compose.element = semanticsAt(view.semanticsOwner.unmergedRootSemanticsNode, x, y) {
                it.config.contains(SemanticsActions.OnClick) || labelOf(it) != null
            }?.let(::composeTarget)
        }
    }

    /** Like [hitTestInto], for the scrollable surface under a swipe. */
    fun hitTestSwipeInto(x: Float, y: Float, bridge: Ref.ObjectRef<View?>, compose: Ref.ObjectRef<BugTarget?>, root: View) {
        // Both searches start again from root. The first finds the deepest scrollable view, and
        // the second finds the deepest Compose host, whose scrollable semantics node is then
        // looked up.
        bridge.element = deepestAt(root, x, y) { isScrollable(it) }
        // When no Compose host is at the point, compose keeps whatever value it already held.
        val host = deepestAt(root, x, y) { it is RootForTest } as? RootForTest ?: return
        compose.element = semanticsAt(host.semanticsOwner.unmergedRootSemanticsNode, x, y) { isScrollable(it) }?.let(::composeTarget)
    }

    fun buildElementInfo(view: View): BugTarget {
        // getLocationInWindow fills x then y; box is left, top, width, height in window pixels.
        val loc = IntArray(2).also { view.getLocationInWindow(it) }
        // An input's own text is never read, only its hint.
        val text = if (view is EditText) view.hint else (view as? TextView)?.text
        // name falls back to the simple class name when there is no id, while resId stays null.
        // path lists the ids of the view and its ancestors, root first, skipping views without
        // one.
        return BugTarget(
            kind = "view",
            name = idName(view) ?: view.javaClass.simpleName,
            cls = view.javaClass.name,
            label = normalizeText(text) ?: normalizeText(view.contentDescription) ?: "",
            tag = view.tag as? String,
            resId = idName(view),
            role = roleOf(view),
            path = generateSequence(view) { it.parent as? View }.mapNotNull { idName(it) }.toList().asReversed(),
            box = intArrayOf(loc[0], loc[1], view.width, view.height),
        )
    }

    /** A "tap" or "long" step naming the target, e.g. "tap Button «OK» [id/ok]". */
    fun buildTapAction(now: Long, target: BugTarget?, long: Boolean): BugStep {
        val type = if (long) "long" else "tap"
        // Null or empty parts are dropped, so a null target gives just "tap" or "long".
        val parts = if (target == null) emptyList() else listOfNotNull(
            target.role, target.label.ifEmpty { null }?.let { "«$it»" }, target.selector?.let { "[$it]" },
        )
        // Redaction runs before truncation, so the 200-character cap applies to the redacted text.
        // The same string fills both message fields.
        val msg = PiiRedactor.truncate(200, PiiRedactor.redactText((listOf(type) + parts).joinToString(" ")))
        return BugStep(now, type, msg, msg)
    }

    /** The first text of the topmost window above the activity's own, else that window's title. */
    fun findTopDialogLabel(activity: Activity, roots: List<View>): String? {
        // With roots in bottom-first order, as getWindowViews returns them, the last root other
        // than the decor is the topmost dialog or popup.
        val dialog = roots.lastOrNull { it !== activity.window.decorView } ?: return null
        // The window title is used only when no visible non-input text is found in its views or
        // Compose semantics.
        return normalizeText(firstText(dialog)) ?: normalizeText((dialog.layoutParams as? WindowManager.LayoutParams)?.title)
    }

    fun describeScreen(activity: Activity): JSONObject {
        val config = activity.resources.configuration
        // uiMode also carries the UI type, so it is masked to its night bits before the
        // comparison.
        return JSONObject().put("activity", activity.javaClass.name)
            .put("orientation", if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait")
            .put("widthDp", config.screenWidthDp).put("heightDp", config.screenHeightDp)
            .put("density", activity.resources.displayMetrics.density.toDouble()).put("fontScale", config.fontScale.toDouble())
            .put("night", config.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES)
    }

    fun collectDeviceState(activity: Activity): JSONObject {
        val battery = activity.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // getMemoryInfo fills memory in place. availMem is in bytes, so dividing by 1,048,576
        // gives whole mebibytes, e.g. 1,610,612,736 bytes become 1536.
        val memory = ActivityManager.MemoryInfo()
        (activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memory)
        return JSONObject().put("model", Build.MODEL).put("api", Build.VERSION.SDK_INT)
            .put("locale", Locale.getDefault().toLanguageTag())
            .put("battery", battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)).put("charging", battery.isCharging)
            .put("availMemMb", memory.availMem / 1_048_576).put("lowMemory", memory.lowMemory)
    }

    /** Display size in pixels, e.g. "1080x2400". */
    fun describeScreenSize(activity: Activity): String {
        val metrics = activity.resources.displayMetrics
        return "${metrics.widthPixels}x${metrics.heightPixels}"
    }

    /**
     * Draws every root into one bitmap on the calling (main) thread, writes it as JPEG on the bug
     * executor, then calls back on the main thread with the file, or with null when writing failed.
     */
    fun captureScreenshot(activity: Activity, roots: List<View>, file: File, callback: (FileEntry) -> Unit) {
        val decor = activity.window.decorView
        // The bitmap has the decor's size, so any part of a window reaching past the decor is
        // clipped.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Each root is shifted by its screen offset from the decor. For example, a dialog at
        // screen (100, 600) over a decor at (0, 0) is drawn at (100, 600).
        val origin = IntArray(2).also { decor.getLocationOnScreen(it) }
        val loc = IntArray(2)
        for (root in roots) {
            root.getLocationOnScreen(loc)
            // Saving and restoring the canvas undoes this root's translation before the next root
            // is drawn.
            val saved = canvas.save()
            canvas.translate((loc[0] - origin[0]).toFloat(), (loc[1] - origin[1]).toFloat())
            root.draw(canvas)
            canvas.restoreToCount(saved)
        }
        // Encoding and file IO run off the main thread. The finally block recycles the bitmap
        // whether or not writing succeeded.
        BugReporter.executor().execute {
            val written = try {
                file.parentFile?.mkdirs()
                // compress returns false when encoding fails, and that value ends up in written
                // just as a thrown exception would.
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            } catch (_: Throwable) {
                false
            } finally {
                bitmap.recycle()
            }
            BugReporter.mainHandler.post { callback(FileEntry(if (written) file else null, written)) }
        }
    }

    /** Whitespace collapsed, trimmed, at most 100 characters; null when nothing is left. */
    fun normalizeText(text: CharSequence?): String? =
        text?.toString()?.replace(Regex("\\s+"), " ")?.trim()?.take(100)?.ifEmpty { null }

    private fun describeView(view: View, window: Int, depth: Int, budget: Budget, out: MutableList<JSONObject>) {
        // A hidden view is skipped together with its subtree and costs no budget. A refused budget
        // also stops all children.
        if (view.visibility != View.VISIBLE || !take(budget)) return
        out.add(nodeJson(window, depth, buildElementInfo(view)))
        // A Compose host's semantics nodes are described before its child views, one level deeper.
        if (view is RootForTest) describeSemantics(view.semanticsOwner.unmergedRootSemanticsNode, window, depth + 1, budget, out)
        if (view is ViewGroup) for (i in 0 until view.childCount) describeView(view.getChildAt(i), window, depth + 1, budget, out)
    }

    private fun describeSemantics(node: SemanticsNode, window: Int, depth: Int, budget: Budget, out: MutableList<JSONObject>) {
        if (!take(budget)) return
        out.add(nodeJson(window, depth, composeTarget(node)))
        for (child in node.children) describeSemantics(child, window, depth + 1, budget, out)
    }

    /** Counts one node; at the limit the budget pauses and nothing more is described. */
    private fun take(budget: Budget): Boolean {
        // With limit 3, the first three calls count and return true. The fourth sets paused, and
        // every later call returns false.
        if (budget.count >= budget.limit) budget.paused = true
        if (budget.paused) return false
        budget.count++
        return true
    }

    /**
     * Only the label is redacted and cut to 100 characters. JSONObject.put removes a key whose
     * value is null, so a null role or sel is simply absent.
     */
    private fun nodeJson(window: Int, depth: Int, t: BugTarget): JSONObject =
        JSONObject().put("w", window).put("d", depth).put("k", t.kind).put("n", t.name).put("role", t.role)
            .put("label", PiiRedactor.truncate(100, PiiRedactor.redactText(t.label))).put("sel", t.selector)
            .put("box", JSONArray(t.box.toList()))

    private fun composeTarget(node: SemanticsNode): BugTarget {
        val tag = node.config.getOrNull(SemanticsProperties.TestTag)
        val label = normalizeText(labelOf(node))
        // An explicit Role wins. Otherwise the checks run in order: scrollable, then clickable,
        // then labelled; e.g. a node with only a Text gets "Text".
        val role = node.config.getOrNull(SemanticsProperties.Role)?.toString() ?: when {
            isScrollable(node) -> "list"
            node.config.contains(SemanticsActions.OnClick) -> "Button"
            label != null -> "Text"
            else -> "Node"
        }
        // Window bounds are truncated to whole pixels for box.
        val b = node.boundsInWindow
        // path holds the test tags of the node and its ancestors, root first; untagged nodes are
        // skipped.
        return BugTarget(
            kind = "compose",
            name = tag ?: label ?: role,
            label = label ?: "",
            tag = tag,
            role = role,
            path = generateSequence(node) { it.parent }.mapNotNull { it.config.getOrNull(SemanticsProperties.TestTag) }.toList().asReversed(),
            box = intArrayOf(b.left.toInt(), b.top.toInt(), b.width.toInt(), b.height.toInt()),
        )
    }

    /**
     * Text entries are preferred over the content description, and several entries are joined with
     * spaces.
     */
    private fun labelOf(node: SemanticsNode): String? =
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
            ?: node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")

    private fun deepestAt(view: View, x: Float, y: Float, accept: (View) -> Boolean): View? {
        if (view.visibility != View.VISIBLE) return null
        val loc = IntArray(2).also { view.getLocationInWindow(it) }
        // Right and bottom edges are exclusive, so a view at x 0 that is 100 pixels wide covers x
        // from 0 to just under 100.
        if (x < loc[0] || y < loc[1] || x >= loc[0] + view.width || y >= loc[1] + view.height) return null
        // Children drawn last are on top, so they are tried first.
        if (view is ViewGroup) for (i in view.childCount - 1 downTo 0) deepestAt(view.getChildAt(i), x, y, accept)?.let { return it }
        // When no child matches, the view returns itself only if accepted. Otherwise the caller's
        // loop moves on, and an accepted ancestor can still be returned.
        return view.takeIf(accept)
    }

    private fun semanticsAt(node: SemanticsNode, x: Float, y: Float, accept: (SemanticsNode) -> Boolean): SemanticsNode? {
        // Unlike deepestAt, this checks no visibility; the node's window bounds alone decide.
        if (!node.boundsInWindow.contains(Offset(x, y))) return null
        for (child in node.children.asReversed()) semanticsAt(child, x, y, accept)?.let { return it }
        return node.takeIf(accept)
    }

    private fun firstText(view: View): CharSequence? {
        if (view.visibility != View.VISIBLE) return null
        // Input fields are skipped so typed text is not reported, and blank text moves the search
        // on.
        if (view is TextView && view !is EditText && !view.text.isNullOrBlank()) return view.text
        // The search is depth-first: Compose semantics come before child views, and the first
        // non-blank text wins.
        if (view is RootForTest) firstText(view.semanticsOwner.unmergedRootSemanticsNode)?.let { return it }
        if (view is ViewGroup) for (i in 0 until view.childCount) firstText(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun firstText(node: SemanticsNode): String? =
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")?.ifBlank { null }
            ?: node.children.firstNotNullOfOrNull { firstText(it) }

    /**
     * getResourceEntryName throws for ids with no resource entry, such as generated ones, and that
     * gives null here.
     */
    private fun idName(view: View): String? =
        if (view.id == View.NO_ID) null else try { view.resources.getResourceEntryName(view.id) } catch (_: Exception) { null }

    /**
     * Order matters. A scrollable EditText becomes "list", and CompoundButton, a Button subclass,
     * must be checked before Button.
     */
    private fun roleOf(view: View): String = when {
        isScrollable(view) -> "list"
        view is EditText -> "TextField"
        view is CompoundButton -> "Checkbox"
        view is Button || view.isClickable -> "Button"
        view is ImageView -> "Image"
        view is TextView -> "Text"
        else -> "View"
    }

    /**
     * Any AbsListView counts, even when it cannot scroll now. Other views count only while they
     * can still scroll in some direction.
     */
    private fun isScrollable(view: View): Boolean =
        view is AbsListView || view.canScrollVertically(1) || view.canScrollVertically(-1) ||
            view.canScrollHorizontally(1) || view.canScrollHorizontally(-1)

    /**
     * A node counts when it declares a scroll range on either axis, whether or not it can move at
     * the moment.
     */
    private fun isScrollable(node: SemanticsNode): Boolean =
        node.config.contains(SemanticsProperties.VerticalScrollAxisRange) ||
            node.config.contains(SemanticsProperties.HorizontalScrollAxisRange)
}
