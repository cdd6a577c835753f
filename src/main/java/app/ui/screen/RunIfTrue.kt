/*
 * Deletes the held deal through the view model and calls onAccepted only when deleteDeal returns
 * true; a null request throws.
 */
package app.ui.screen

import app.crm.CrmDeal
import app.crm.viewmodel.CrmViewModel

class RunIfTrue(
    val api: CrmViewModel,
    val request: CrmDeal?,
    val onAccepted: () -> Unit,
) {
    suspend fun run() {
        if (api.deleteDeal(request!!.id)) onAccepted()
    }
}
