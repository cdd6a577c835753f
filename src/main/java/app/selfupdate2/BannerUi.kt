/*
 * Renders the update banner for the current UpdateState into the resumed activity's content view,
 * reusing one tagged container and rebuilding its children on each call. ActivityTracker calls
 * showBanner on every resume and removeBanner on pause and destroy, and showBanner reads
 * SelfUpdater.resumedActivity, so nothing is drawn until an activity has resumed. Each state maps
 * either to a Banner with a message and zero to two UpdateAction buttons or to null, and null
 * removes any banner already shown. Activities whose manifest meta-data sets the quiet flag never
 * get a banner, and that lookup is cached per class name in quietCache.
 */
package app.selfupdate2

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.auth.ContextProbe
import app.telemetry.ClickDispatcher
import banner.Banner
import com.lanmevia.support.R
import java.lang.ref.WeakReference
import java.util.Locale

/** In-app banner, driven by the single reactive [SelfUpdater.state]. */
internal object BannerUi {

    /** Per activity class: whether its manifest meta-data opts it out of the banner. */
    private val quietCache = HashMap<String, Boolean>()

    /** Which activity currently holds our banner. */
    private var bannerActivity: WeakReference<Activity>? = null

    /** Drop our banner from [activity]'s content container. */
    internal fun removeBanner(activity: Activity) {
        // A window with no content view has nothing of ours to remove, so return early and leave
        // bannerActivity unchanged.
        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        // The tag matches the one showBanner puts on its container, so only our banner is removed
        // and the host's other views are left alone.
        root.findViewWithTag<View>("lanmevia-self-update-banner")?.let(root::removeView)
        // Forget the owner only if it is this activity, so removing from an activity that never
        // held the banner keeps the real owner recorded.
        if (bannerActivity?.get() === activity) bannerActivity = null
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: 12 dp at density 2.75 gives 12 * 2.75
     * + 0.5 = 33.5, which becomes 33.
     */
    private fun Activity.dp(v: Int) = (v * resources.displayMetrics.density + 0.5f).toInt()

    /** Render the banner for [state] in the resumed activity, or remove it. */
    internal fun showBanner(state: UpdateState) {
        // With no resumed activity there is nothing to draw into; the state is rendered again on
        // the next onActivityResumed.
        val activity = SelfUpdater.resumedActivity?.get() ?: return
        val banner: Banner? =
            when (state) {
                // Null here falls through to removeBanner at the end.
                Idle -> null
                is UpdateAvailable -> {
                    // When isRestricted rejects this apk, no banner is built and any banner
                    // already showing is removed.
                    if (!SelfUpdater.isRestricted(state.apk)) {
                        // Size in MiB (1048576 = 1024 * 1024): 15,728,640 bytes gives 15.0, shown
                        // as "15", and 5,242,880 bytes gives "5.0". Locale.ROOT keeps a dot as the
                        // decimal mark on every device, and an unknown size of 0 shows as "0.0".
                        val mb = state.apk.sizeBytes / 1048576.0
                        val size =
                            if (mb >= 10.0) String.format(Locale.ROOT, "%.0f", mb) else String.format(Locale.ROOT, "%.1f", mb)
                        Banner(
                            message = activity.getString(R.string.lanmevia_update_available, state.apk.versionName, size),
                            actions =
                                listOf(
                                    UpdateAction(activity.getString(R.string.lanmevia_update_later), false, ActionHandler.checkForUpdates),
                                    // An app installed from a known store updates from the store's page (ContextProbe mode 2).
                                    UpdateAction(
                                        activity.getString(R.string.lanmevia_update_download),
                                        true,
                                        if (SelfUpdater.installSource() is Store) { a: Activity -> ContextProbe(2, a)(); Unit } else ActionHandler.resetState,
                                    ),
                                ),
                        )
                    } else {
                        null
                    }
                }
                is UpToDate -> Banner(activity.getString(R.string.lanmevia_update_up_to_date, state.versionName), emptyList())
                is CheckFailed -> Banner(activity.getString(R.string.lanmevia_update_check_failed), emptyList())
                is PendingInstall -> {
                    // The same restriction check as for UpdateAvailable.
                    if (!SelfUpdater.isRestricted(state.apk)) {
                        Banner(
                            message = activity.getString(R.string.lanmevia_update_ready, state.apk.versionName),
                            actions =
                                listOf(
                                    UpdateAction(activity.getString(R.string.lanmevia_update_later), false, ActionHandler.checkAgain),
                                    UpdateAction(activity.getString(R.string.lanmevia_update_install), true, ActionHandler.promptInstall),
                                ),
                        )
                    } else {
                        null
                    }
                }
                is Pending -> {
                    // A Pending state with its prompt hidden shows no banner at all.
                    if (state.promptVisible) {
                        // The message takes state.retries. The hide button runs
                        // ActionHandler.hidePending, which replaces the state with
                        // Pending.retry(pending, false).
                        Banner(
                            message = activity.getString(R.string.lanmevia_update_download_retry, state.retries),
                            actions = listOf(UpdateAction(activity.getString(R.string.lanmevia_update_hide), false, ActionHandler.hidePending)),
                        )
                    } else {
                        null
                    }
                }
                // NotAllowed, UpToDate and CheckFailed have no buttons, so their message gets
                // extra bottom padding below.
                NotAllowed -> Banner(activity.getString(R.string.lanmevia_update_install_disallowed), emptyList())
                is Blocked ->
                    Banner(
                        activity.getString(R.string.lanmevia_update_error, state.reason),
                        listOf(
                            UpdateAction(activity.getString(R.string.lanmevia_update_close), false, ActionHandler.setIdle),
                            UpdateAction(activity.getString(R.string.lanmevia_update_retry), true, ActionHandler.retryBlocked),
                        ),
                    )
            }

        if (banner != null) {
            // The cache is keyed by class name, so all instances of one activity class share a
            // single lookup, and entries are never evicted.
            val hostClassName = activity.javaClass.name
            val isQuietActivity =
                quietCache.getOrPut(hostClassName) {
                    // Any failure in the package-manager lookup counts as not quiet, and that
                    // false is cached as well.
                    runCatching {
                        val info =
                            if (Build.VERSION.SDK_INT >= 33) {
                                activity.packageManager.getActivityInfo(
                                    activity.componentName,
                                    PackageManager.ComponentInfoFlags.of(PackageManager.GET_META_DATA.toLong()),
                                )
                            } else {
                                activity.packageManager.getActivityInfo(activity.componentName, PackageManager.GET_META_DATA)
                            }
                        // The activity may declare the marker; ?: false covers an activity without meta-data.
                        info.metaData?.getBoolean("com.lanmevia.update.quiet", false) ?: false
                    }.getOrDefault(false)
                }
            if (!isQuietActivity) {
                // Host our banner inside the current activity's content view.
                val root = activity.findViewById<ViewGroup>(android.R.id.content)
                // Without a content view there is nowhere to attach the banner, so return without
                // touching any existing one.
                if (root == null) return
                // Reuse the tagged container so that repeated calls, one per resume, never stack
                // banners.
                var container = root.findViewWithTag<LinearLayout>("lanmevia-self-update-banner")
                if (container == null) {
                    val margin = activity.dp(12)
                    val pad = activity.dp(16)
                    container = LinearLayout(activity)
                    container.tag = "lanmevia-self-update-banner"
                    container.orientation = LinearLayout.VERTICAL
                    container.setPadding(pad, activity.dp(12), activity.dp(8), activity.dp(4))
                    container.background = GradientDrawable().apply {
                        setColor(-232773837)
                        cornerRadius = activity.dp(16).toFloat()
                    }
                    container.elevation = activity.dp(8).toFloat()
                    container.isClickable = true // does not pass touches through to the activity behind
                    container.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    // Anchored to the bottom of the FrameLayout content root with equal margins;
                    // BottomInsetListener later rewrites only the bottom margin.
                    val lp =
                        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
                            .apply { setMargins(margin, margin, margin, margin) }
                    // Lift the banner clear of the nav bar and an on-screen keyboard.
                    container.setOnApplyWindowInsetsListener(BottomInsetListener(margin))
                    root.addView(container, lp)
                    // Asks for an insets pass so the listener can lift the banner by the current
                    // nav bar or keyboard inset.
                    container.requestApplyInsets()
                }
                // Clear only the children so the banner shows just the current state; the
                // container, its layout params and its insets listener are kept.
                container.removeAllViews()
                val message =
                    TextView(activity).apply {
                        text = banner.message
                        setTextColor(-1)
                        textSize = 15f
                        // Bottom padding only when there are no buttons, so a message-only banner
                        // does not sit flush against its bottom edge.
                        setPadding(0, 0, activity.dp(8), if (banner.actions.isEmpty()) activity.dp(8) else 0)
                    }
                container.addView(message)
                if (banner.actions.isNotEmpty()) {
                    val row =
                        LinearLayout(activity).apply {
                            orientation = LinearLayout.HORIZONTAL
                            gravity = Gravity.END or Gravity.CENTER_VERTICAL
                            for (action in banner.actions) {
                                addView(
                                    Button(activity, null, android.R.attr.borderlessButtonStyle).apply {
                                        text = action.text
                                        isAllCaps = false
                                        // A primary action gets its own colour and, on the next
                                        // line, bold text, so it stands apart from the secondary
                                        // one.
                                        setTextColor(if (action.primary) -7686913 else -3551530)
                                        textSize = 15f
                                        if (action.primary) setTypeface(typeface, Typeface.BOLD)
                                        setOnClickListener(ClickDispatcher(action, 3, activity))
                                    },
                                )
                            }
                        }
                    container.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                }
                // Record the owner so that removeBanner can clear it when that activity leaves.
                bannerActivity = WeakReference(activity)
                // Return here so the removeBanner at the end runs only for a null banner or a
                // quiet activity.
                return
            }
        }
        removeBanner(activity)
    }
}
