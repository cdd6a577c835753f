/*
 * Validates and packs a new client form into a ContactDraft, then hands the save to a coroutine.
 * invoke reads every form field from its MutableState, turns blank optional fields into nulls, and
 * marks the screen as loading. It then launches SubmitLocationLoad on the given scope. That block
 * receives the same loading and error states and onDone.
 */
package app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.crm.ContactDraft
import app.crm.viewmodel.CrmViewModel
import app.i18n.CreateClientStrings
import app.ui2.DialogScreens
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * This is a Function0, so an instance can be passed directly wherever a no-argument click callback
 * is expected.
 */
class SubmitLocationAction(
    private val strings: CreateClientStrings,
    private val labels: SnapshotStateList<String>,
    private val scope: CoroutineScope,
    private val nameState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>,
    private val dateState: MutableState<String>,
    private val lineOneState: MutableState<String>,
    private val lineTwoState: MutableState<String>,
    private val cityState: MutableState<String>,
    private val regionState: MutableState<String>,
    private val postalState: MutableState<String>,
    private val countryState: MutableState<String>,
    private val phoneState: MutableState<String>,
    private val emailState: MutableState<String>,
    private val noteState: MutableState<String>,
    private val taxState: MutableState<String>,
    private val viewModel: CrmViewModel,
    private val onDone: (Any?) -> Unit,
) : Function0<Unit> {
    override operator fun invoke() {
        val name = nameState.value
        // A blank name stops the submit after setting the save error. Loading is left untouched
        // and nothing is launched.
        if (name.isBlank()) {
            errorState.value = strings.errorSave
            return
        }
        // Loading is raised and any old error cleared before launch, so the load block starts from
        // a clean state.
        loadingState.value = true
        errorState.value = null
        // parsePair's first and second values become lat and lng.
        val date = DialogScreens.parsePair(dateState.value)
        // Blank optional fields become null, while the note keeps its raw text even when blank.
        // Only the name is trimmed, so "  Ann " is saved as "Ann".
        val input =
            ContactDraft(
                name = name.trim(),
                address1 = lineOneState.value.ifBlank { null },
                address2 = lineTwoState.value.ifBlank { null },
                city = cityState.value.ifBlank { null },
                state = regionState.value.ifBlank { null },
                postal = postalState.value.ifBlank { null },
                country = countryState.value.ifBlank { null },
                phone = phoneState.value.ifBlank { null },
                email = emailState.value.ifBlank { null },
                lat = date.first,
                lng = date.second,
                note = noteState.value,
                labels = labels.toList().ifEmpty { null },
                tin = taxState.value.ifBlank { null },
            )
        // The draft is built before launch, so the coroutine uses the field values as they were at
        // click time.
        scope.launch(
            block = SubmitLocationLoad(
                viewModel = viewModel,
                input = input,
                onDone = onDone,
                strings = strings,
                loadingState = loadingState,
                errorState = errorState,
            ),
        )
    }
}
