/*
 * Callback whose kind picks the effect: 0 reports whether the SDK is 28 or newer, 1 completes the
 * auth flow result with null, and any other kind sends a back press to the dispatcher.
 */
package app.passkey

import android.os.Build
import androidx.activity.OnBackPressedDispatcher
import app.auth.AuthFlowController

class PasskeyAction(private val kind: Int, private val receiver: Any?) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> {
            receiver as PasskeyController
            // Passkeys need Android 9 (API 28) or newer.
            Build.VERSION.SDK_INT >= 28
        }
        1 -> {
            (receiver as AuthFlowController).result.complete(null)
            Unit
        }
        2 -> {
            (receiver as OnBackPressedDispatcher).onBackPressed()
            Unit
        }
        else -> {
            (receiver as OnBackPressedDispatcher).onBackPressed()
            Unit
        }
    }
}
