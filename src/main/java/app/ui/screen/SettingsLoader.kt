/*
 * Fetches the flyer contact and copies its phone, email, website and Telegram values into four UI
 * states, then clears the loading flag.
 */
package app.ui.screen

import androidx.compose.runtime.MutableState
import app.crm.viewmodel.CrmViewModel

class SettingsLoader(
    private val repo: CrmViewModel,
    private val titleState: MutableState<String?>,
    private val subtitleState: MutableState<String?>,
    private val detailState: MutableState<String?>,
    private val footerState: MutableState<String?>,
    private val loadingState: MutableState<Boolean?>
) {
    suspend fun load() {
        val contact = repo.getCacheFiles().fetchFlyerContact()
        titleState.value = contact.getPhone()
        subtitleState.value = contact.getEmail()
        detailState.value = contact.getWebsite()
        footerState.value = contact.getTelegram()
        // Set last, after all four fields are filled.
        loadingState.value = false
    }
}
