/*
 * Loads one client and its interactions by id into screen state. The result of findClient either
 * sets notFound or fills the form fields and tag list through ClientForm.populate. The
 * interactions are then fetched and stored in onSearch.
 */
package app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.crm.CrmInteraction
import app.crm.viewmodel.CrmViewModel
import app.ui.ClientForm

internal suspend fun loadListCoroutine(
    message: CrmViewModel,
    navController: String,
    notFound: MutableState<Boolean>,
    tags: SnapshotStateList<String>,
    nameField: MutableState<String>,
    companyField: MutableState<String>,
    emailField: MutableState<String>,
    phoneField: MutableState<String>,
    addressField: MutableState<String>,
    websiteField: MutableState<String>,
    sourceField: MutableState<String>,
    statusField: MutableState<String>,
    notesField: MutableState<String>,
    onSearch: MutableState<List<CrmInteraction>>
) {
    val client = message.findClient(navController)
    // Either flag the client as missing or fill the form from it
    if (client == null) {
        // This only ever sets the flag to true; it is never reset to false here.
        notFound.value = true
    } else {
        ClientForm.populate(
            tags,
            nameField,
            companyField,
            emailField,
            phoneField,
            addressField,
            websiteField,
            sourceField,
            statusField,
            notesField,
            client
        )
    }
    // This runs even when the client is missing, so the interaction list is still replaced.
    val fetchedList = message.loadInteractions(navController)
    onSearch.value = fetchedList
}
