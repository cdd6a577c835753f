/*
 * Moves a deal to the LOST stage through the view model, sending its notes or null when they are
 * blank, and pushes the updated deal into the screen's deal and status state only when the update
 * returns non-null.
 */
package app.ui.screen

import androidx.compose.runtime.MutableState
import app.crm.CrmDeal
import app.ui2.BetScreens
import app.crm.viewmodel.CrmViewModel

suspend fun markLostTask(
    repo: CrmViewModel,
    deal: CrmDeal,
    notesState: MutableState<String>,
    dealState: MutableState<Any?>,
    statusState: MutableState<String?>,
) {
    val dealId = deal.dealId
    val notes = notesState.value
    val updated = repo.updateDeal(
        dealId = dealId,
        stage = "LOST",
        notes = if (notes.isBlank()) null else notes,
    )
    if (updated != null) {
        BetScreens.updateBetStatus(dealState, statusState, updated)
    }
}
