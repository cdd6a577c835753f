package app.ui.screen

import androidx.compose.runtime.MutableState
import app.crm.CrmDeal
import app.crm.viewmodel.CrmViewModel
import app.i18n.Strings

internal class SaveDraftCoroutine(
    private val isEditing: Boolean,
    private val repository: CrmViewModel,
    private val draft: CrmDeal,
    private val onSaved: (CrmDeal, String?) -> Unit,
    private val title: String?,
    private val onDone: () -> Unit,
    private val cat: Strings,
    private val savingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>
) {
    suspend operator fun invoke() {
        // A new deal goes through addDeal and an edited one through saveDeal. A null result from
        // either counts as a failed save.
        val result = if (!isEditing) repository.addDeal(draft) else repository.saveDeal(draft)
        // The saving flag is cleared before branching, so it resets after both success and
        // failure.
        savingState.value = false
        if (result != null) {
            onSaved(result, title)
            onDone()
        } else {
            errorState.value = cat.deals.saveFailed
        }
    }
}
