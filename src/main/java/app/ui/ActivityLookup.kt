package app.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/** The activity behind a context, found along its ContextWrapper chain; null when there is none. */
object ActivityLookup {
    fun findActivity(context: Context): Activity? =
        generateSequence(context) { (it as? ContextWrapper)?.baseContext }.firstOrNull { it is Activity } as Activity?
}
