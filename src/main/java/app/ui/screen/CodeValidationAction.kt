/*
 * Links the client to the given code through the view model and passes the code on only when
 * linking succeeds.
 */
package app.ui.screen

import app.crm.CrmClient
import app.crm.viewmodel.CrmViewModel

class CodeValidationAction(
    private val viewModel: CrmViewModel,
    private val item: CrmClient,
    private val code: String,
    private val onResult: (String) -> Unit,
) {
    suspend fun perform() {
        val ok = viewModel.linkClient(item.id, item.name, code)
        if (ok) onResult(code)
    }
}
