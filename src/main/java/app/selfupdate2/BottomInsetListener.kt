/*
 * Window-insets listener that keeps a view's bottom margin at baseMargin plus the current bottom
 * inset of the system bars and keyboard, for example 33 + 800 = 833 pixels while a keyboard is
 * open.
 */
package app.selfupdate2

import android.os.Build

/** Lifts a view (update banner, bug report form) above a bottom-edge IME/nav bar, keeping the base margin. */
internal class BottomInsetListener(private val baseMargin: Int) : android.view.View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(
        v: android.view.View,
        insets: android.view.WindowInsets,
    ): android.view.WindowInsets {
        val bottomInset =
            if (Build.VERSION.SDK_INT >= 30) {
                // On API 30 and later, the combined types give the largest bottom inset of the nav
                // bar and the keyboard.
                insets.getInsets(
                    android.view.WindowInsets.Type.systemBars() or android.view.WindowInsets.Type.ime(),
                ).bottom
            } else {
                @Suppress("DEPRECATION")
                insets.systemWindowInsetBottom
            }
        (v.layoutParams as? android.view.ViewGroup.MarginLayoutParams)?.let {
            val want = baseMargin + bottomInset
            // Reassign the layout params only on a change, because each assignment triggers
            // another layout pass.
            if (it.bottomMargin != want) {
                it.bottomMargin = want
                v.layoutParams = it
            }
        }
        // The insets are returned unconsumed so child views still receive them.
        return insets
    }
}
