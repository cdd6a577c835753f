/*
 * Saves a new client through the view model, then clears the loading flag and either passes the
 * saved client's id to onResult or sets the error text.
 */
package app.ui.screen

import androidx.compose.runtime.MutableState
import app.crm.CrmClient
import app.crm.viewmodel.CrmViewModel
import app.i18n.CreateClientStrings

class LoadRequestCoroutine(
    private val repository: CrmViewModel,
    private val query: CrmClient,
    private val onResult: (String) -> Unit,
    private val form: CreateClientStrings,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>
) {
    suspend fun run()  {
        val saved: CrmClient? = repository.addContact(query)
        // The flag is cleared before the branch, so it goes false on success and on failure alike.
        loading.value = false
        // A null result from addContact is reported as form.errorSave.
        if (saved != null) {
            onResult(saved.id)
        } else {
            error.value = form.errorSave
        }
    }
}
