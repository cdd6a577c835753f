/*
 * Holds a title, content, modifier and enabled flag, and when invoked as a composable renders them
 * as a passkey section.
 */
package app.auth3

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.PasskeyContent2

class ContentLambda(
    private val title: kotlin.String,
    private val content: @Composable () -> Unit,
    private val modifier: Modifier,
    private val enabled: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        PasskeyContent2.PasskeySection(title, content, modifier, enabled)
    }
}
