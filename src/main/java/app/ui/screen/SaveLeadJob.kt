/*
 * Saves a searched place as a new client with status LEAD, storing a blank address as null.
 */
package app.ui.screen

import app.crm.CrmClient
import app.crm.PlaceResult
import app.crm.viewmodel.CrmViewModel

suspend fun SaveLeadJob(
    viewModel: CrmViewModel,
    place: PlaceResult,
    onSaved: (String) -> Unit
) {
    val saved = viewModel.addContact(
        CrmClient(
            name = place.name,
            address = place.address.ifBlank { null },
            lat = place.lat,
            lng = place.lng,
            status = "LEAD"
        )
    )
    // A null result from addContact skips onSaved silently.
    if (saved != null) {
        onSaved(saved.id)
    }
}
