package app.auth3

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.passkey.PasskeyManager
import app.ui.PasskeyContent

/**
 * Holds the passkey sheet's arguments so the sheet can be passed as composable content.
 */
class RetryScreenLambda(
    private val owner: PasskeyManager,
    private val tag: String,
    private val modifier: Modifier,
    private val colors: B0.g_2,
    private val shape: Z.T_2,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        PasskeyContent.PasskeySheet(owner, tag, modifier, colors, shape)
    }
}
