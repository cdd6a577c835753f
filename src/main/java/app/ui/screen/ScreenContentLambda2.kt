/*
 * Acts as a restart lambda: it keeps the arguments of a ClientDetails call and makes that same
 * call again whenever the Compose runtime invokes it with a composer.
 */
package app.ui.screen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.crm.CrmClient
import app.ui2.BugReportWindowCallback
import androidx.compose.ui.Modifier
import kotlin.jvm.functions.Function2

/**
 * Re-runs [BugReportWindowCallback.ClientDetails] with the captured arguments when its scope recomposes.
 */
class ScreenContentLambda2(
    val client: CrmClient,
    val modifier: Modifier,
    val changedBits: Int,
    val flags: Int,
    val mode: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Both branches make the same call, so mode has no effect on the result.
        when (mode) {
            // Lowest bit is ORed into the saved changedBits before updateChangedFlags; the changed
            // argument given to invoke goes unused.
            0 -> BugReportWindowCallback.ClientDetails(client, modifier, composer, updateChangedFlags(changedBits or 1), flags)
            else -> BugReportWindowCallback.ClientDetails(client, modifier, composer, updateChangedFlags(changedBits or 1), flags)
        }
    }
}
