/*
 * Saves a copy of the client whose notes are replaced by the given text.
 */
package app.ui.screen

import app.crm.CrmClient
import app.crm.viewmodel.CrmViewModel

suspend fun submitUpdateTask(
    repo: CrmViewModel,
    client: CrmClient,
    notes: String,
) {
    repo.saveContact(client.copy(notes = notes))
}
