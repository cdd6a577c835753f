/*
 * Records a new interaction for a client. It uses the name as the type, treats a blank note as no
 * summary, and stamps the interaction with the current time as an ISO-8601 string.
 */
package app.ui.screen

import androidx.compose.runtime.MutableState
import app.crm.CrmInteraction
import app.crm.viewmodel.CrmViewModel
import java.time.Instant

internal suspend fun submitRequest(
    repository: CrmViewModel,
    clientId: String,
    onSaved: (CrmInteraction) -> Unit,
    nameInput: MutableState<String>,
    noteInput: MutableState<String>,
    isSaving: MutableState<Boolean>
) {
    val name = nameInput.value
    val note = noteInput.value
    val trimmedSummary = note.takeIf { !it.isBlank() }
    val event = CrmInteraction(
        clientId = clientId,
        type = name,
        summary = trimmedSummary,
        occurredAt = Instant.now().toString()
    )
    val recorded = repository.register(event)
    // Saving is cleared even when register returns null. Only a non-null record triggers onSaved
    // and clears the note.
    isSaving.value = false
    recorded?.let {
        onSaved(it)
        noteInput.value = ""
    }
}
