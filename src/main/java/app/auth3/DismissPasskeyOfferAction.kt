/*
 * Because the class is itself a () -> Unit, an instance can be passed directly wherever a
 * no-argument callback is expected.
 */
package app.auth3

import android.content.Context
import app.passkey.PasskeyManager

/**
 * Stores the time the passkey offer was dismissed, then calls
 * [onDismiss].
 */
internal class DismissPasskeyOfferAction(
    private val variant: Int,
    private val host: PasskeyManager,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        val app = host.store.applicationContext
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so onDismiss runs without waiting for the disk write.
        app.getSharedPreferences("lanmevia_passkey_prefs", Context.MODE_PRIVATE)
            .edit()
            .putLong("offer_dismissed_at", System.currentTimeMillis())
            .apply()
        onDismiss()
    }
}
