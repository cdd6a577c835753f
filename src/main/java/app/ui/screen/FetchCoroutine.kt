package app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.crm.viewmodel.CrmViewModel
import app.i18n.ProfileText

internal class FetchCoroutine(
    private val viewModel: CrmViewModel,
    private val items: SnapshotStateList<String>,
    private val text: ProfileText,
    private val loading: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        // The tags are copied first, so edits made to the list during the call do not change what
        // is sent.
        val tags = items.toList()
        var profile = viewModel.updateProfile(tags)
        loading.value = false
        // The saved message goes through setError, and only when updateProfile returns non-null. A
        // failure reports nothing here.
        if (profile != null) {
            viewModel.setError(text.saved)
        }
    }
}
