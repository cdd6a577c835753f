package banner

import app.selfupdate2.UpdateAction

/** What the self-update banner shows: a [message] and its buttons. */
internal data class Banner(val message: String, val actions: List<UpdateAction>)
