/*
 * Saves one file for a session and, on success, puts a new ClientPhoto in front of the current
 * list, hands that list to onResult and uploads it. isSaving is set for the whole call. isError is
 * cleared first and set only when saveFile returns null.
 */
package app.ui.screen

import app.crm.ClientPhoto
import app.crm.viewmodel.CrmViewModel
import androidx.compose.runtime.MutableState
import java.time.Instant

internal class SubmitEntryFunction(private val repository: CrmViewModel, private val sessionKey: String, private val onResult: (List<ClientPhoto>) -> Unit, private val isSaving: MutableState<Boolean>, private val isError: MutableState<Boolean>, private val items: MutableState<List<ClientPhoto>>) {
    suspend operator fun invoke(data: ByteArray, name: String) {
        isSaving.value = true
        isError.value = false
        val entry = repository.saveFile(sessionKey, data, name)
        if (entry != null) {
            val (entryId, entryKey) = entry
            // items is only read here; the new list reaches others through onResult.
            val current = items.value
            val newEntry =
                ClientPhoto(id = entryId, key = entryKey, takenAt = Instant.now().toString())
            // New entry goes in front of the existing ones
            val updatedItems = ArrayList(listOf(newEntry) + current)
            onResult(updatedItems)
            repository.uploadAttachments(sessionKey, updatedItems)
        } else {
            isError.value = true
        }
        isSaving.value = false
    }
}
