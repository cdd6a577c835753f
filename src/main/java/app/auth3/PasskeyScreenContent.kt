/*
 * Shows passkey UI for a manager and title in one of two forms picked by kind. Kind 0 shows
 * PasskeySheet with empty padding, and every other kind shows passkeysSection.
 */
package app.auth3

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.crm.viewmodel.ViewModelAction
import app.passkey.PasskeyManager
import app.ui.PasskeySheet
import app.ui.passkeysSection

class PasskeyScreenContent(private val host: PasskeyManager, private val title: String, private val data: () -> Unit,
    private val modifier: Modifier, private val kind: Int) {

    @Composable
    private fun renderSection() {
        PasskeySheet(host, title, modifier, initialContent = PaddingValues())
    }

    @Composable
    private fun renderCore() {
        // The stored data function is cast to ViewModelAction before it is passed on, and
        // renderSection does not use it.
        passkeysSection(host, title, data as ViewModelAction, modifier)
    }

    @Composable
    operator fun invoke() {
        // Kinds 1 and above, and negative kinds, all render the same section.
        when (kind) {
            0 -> renderSection()
            1 -> renderCore()
            else -> renderCore()
        }
    }
}
