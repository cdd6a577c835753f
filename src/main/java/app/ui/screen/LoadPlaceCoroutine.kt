/*
 * Runs as a coroutine block that fetches the profile through the view model and copies its email
 * and share list into Compose state. The loading flag is cleared whether or not a profile came
 * back.
 */
package app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.crm.viewmodel.CrmViewModel
import kotlinx.coroutines.CoroutineScope

class LoadPlaceCoroutine(
    val repository: CrmViewModel,
    val shareWith: SnapshotStateList<String>,
    val email: MutableState<String>,
    val loading: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val profile = repository.fetchProfile()
        if (profile != null) {
            email.value = profile.email
            // Clearing before addAll replaces the list instead of appending to entries left from
            // an earlier load.
            shareWith.clear()
            shareWith.addAll(profile.shareWith)
        }
        loading.value = false
    }
}
