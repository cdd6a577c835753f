/*
 * Shows one text button labeled formStrings.save. All form state, the strings, the scope and the
 * repository are passed through to leadSubmitAction, which builds the click handler.
 */
package app.ui.screen

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.crm.viewmodel.CrmViewModel
import app.i18n.LeadFormStrings
import kotlinx.coroutines.CoroutineScope

@Composable
fun LeadFormContent(
    leadRepository: CrmViewModel,
    formStrings: LeadFormStrings,
    coroutineScope: CoroutineScope,
    nameState: MutableState<String>,
    phoneState: MutableState<String>,
    emailState: MutableState<String>,
    sourceId: String,
    fieldLabel: String,
    submitLabel: String,
    consentState: MutableState<Boolean>,
    formState: MutableState<Boolean>,
) {
    // The handler is rebuilt on each recomposition from the same caller-owned states; this
    // function keeps no state of its own.
    TextButton(
        onClick = leadSubmitAction(fieldLabel, formState, coroutineScope, nameState, emailState, formStrings, leadRepository, sourceId, submitLabel, consentState, phoneState)
    ) {
        Text(formStrings.save)
    }
}
