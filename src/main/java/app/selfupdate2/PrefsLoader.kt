/*
 * Opens the private preferences file "lanmevia_self_update" from SelfUpdater.context().
 */
package app.selfupdate2

import android.content.Context
import android.content.SharedPreferences

/** Opens the self-update preferences file. */
internal object PrefsLoader : () -> SharedPreferences {
    override fun invoke(): SharedPreferences = SelfUpdater.context().getSharedPreferences("lanmevia_self_update", Context.MODE_PRIVATE)
}
