/*
 * Stores a passkey manager, a tag, a modifier, colors (an Alignment) and shape (PaddingValues),
 * and when invoked as a composable passes them in that order to PasskeySheet.
 */
package app.auth3

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.passkey.PasskeyManager
import app.ui.PasskeySheet

class RetryScreenLambda(
    private val owner: PasskeyManager,
    private val tag: String,
    private val modifier: Modifier,
    private val colors: Alignment,
    private val shape: PaddingValues,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        PasskeySheet(owner, tag, modifier, colors, shape)
    }
}
