package app.selfupdate2

import android.app.Activity

/** One banner button: its [text], whether it is the [primary] one, and what a tap runs. */
internal class UpdateAction(val text: String, val primary: Boolean, val handler: (Activity) -> Unit)
