/*
 * Updates the draft's deal by its id, passing the key and a null third argument. A returned deal
 * goes to updateBetStatus with both states; a null result leaves them untouched.
 */
package app.ui.screen

import app.crm.CrmDeal
import app.crm.viewmodel.CrmViewModel
import app.ui2.updateBetStatus
import androidx.compose.runtime.MutableState

class LoadDocumentCoroutine (
    private val repository: CrmViewModel,
    private val draft: CrmDeal,
    private val key: String,
    private val draftState: MutableState<CrmDeal?>,
    private val resultState: MutableState<CrmDeal?>
) {
    
    suspend fun loadDocument() {
        val updated = repository.updateDeal(
            draft.dealId,
            key,
            null
        )
        updated?.let { CrmDeal ->
            updateBetStatus(draftState,resultState,CrmDeal)
        }
    }
    
}
