/*
 * Turns the deal form's state values into a CrmDeal and saves it in the background. It first
 * checks that the title is not blank, then marks saving as in progress, copies the form values
 * onto the existing draft or a blank template, and launches SaveDraftCoroutine, which clears the
 * saving flag and reports either success or an error.
 */
package app.ui.screen

import androidx.compose.runtime.MutableState
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.crm.CrmClient
import app.crm.CrmDeal
import app.crm.viewmodel.CrmViewModel
import app.i18n.Strings

internal class SaveAction(
    private val cat: Strings,
    private val draft: CrmDeal?,
    private val isEditing: Boolean,
    private val scope: CoroutineScope,
    private val title: MutableState<String?>,
    private val errorState: MutableState<String?>,
    private val savingState: MutableState<Boolean>,
    private val selectedClient: MutableState<String?>,
    private val client: CrmClient?,
    private val stage: MutableState<String?>,
    private val amount: MutableState<String?>,
    private val currency: MutableState<String?>,
    private val probability: MutableState<Number>,
    private val expectedClose: MutableState<String?>,
    private val services: MutableState<Set<String>>,
    private val owner: MutableState<String?>,
    private val notes: MutableState<String?>,
    private val repository: CrmViewModel,
    private val onSaved: (CrmDeal, String?) -> Unit,
    private val onDone: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // A blank title only sets an error; saving is not started and no job is launched.
        if ((title.value as String).isBlank()) {
            errorState.value = cat.deals.titleRequired
        } else {
            // The saving flag is raised and the old error is cleared before launch;
            // SaveDraftCoroutine lowers the flag when it finishes.
            savingState.value = true
            errorState.value = null
            // Captures the draft's stage before the copy overwrites it; SaveDraftCoroutine passes
            // this value as the second argument of onSaved, and it is null for a new deal.
            val s = draft?.stage
            // Without a draft, the template starts with stage "NEW" and probability 50, and copy
            // then overwrites the form fields on top of it.
            val base = draft ?: CrmDeal(
                "", "", null, "", "NEW", null, null, 50, null, null, null, null, null, null, null,
                null, null, null, null, null, null
            )
            val value = title.value as String
            // A blank client name typed in the form falls back to the chosen client's name, and to
            // an empty string when there is no client.
            var s1 = (selectedClient.value as String).trim()
            if (s1.isBlank()) {
                s1 = client?.name ?: ""
            }
            // A new deal is always saved with stage "NEW"; only an edit keeps the stage chosen in
            // the form.
            val s2 = if (isEditing) stage.value as String else "NEW"
            // Text that does not parse as a number, such as "12,5", gives a null amount instead of
            // failing the save.
            val amountValue = (amount.value as String).toDoubleOrNull()
            val value1 = currency.value as String
            // The probability is rounded to the nearest whole number, so 62.5 becomes 63.
            val f = probability.value.toFloat().roundToInt()
            val value2 = expectedClose.value as String
            val s3 = if (value2.isBlank()) null else value2
            val list = services.value.toList()
            // Blank text fields and an empty services set are stored as null rather than as empty
            // values.
            val list1 = if (list.isEmpty()) null else list
            val value3 = owner.value as String
            val s4 = if (value3.isBlank()) null else value3
            val value4 = notes.value as String
            // Without a chosen client, clientId keeps the base deal's value, which is an empty
            // string on the template.
            val updated = base.copy(
                clientId = client?.id ?: base.clientId,
                title = value,
                clientName = s1,
                stage = s2,
                amount = amountValue,
                currency = value1,
                probability = f,
                expectedCloseAt = s3,
                services = list1,
                ownerSub = s4,
                notes = if (value4.isBlank()) null else value4
            )
            scope.launch {
                SaveDraftCoroutine(isEditing, repository, updated, onSaved, s, onDone, cat, savingState, errorState).invoke()
            }
        }
    }
}
