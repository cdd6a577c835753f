/*
 * Builds a bottom-sheet form for creating or editing a deal, with each field held in remembered
 * state seeded from the passed deal or from defaults. Typing in the client field clears any picked
 * client and lists matching clients to pick from. The save button hands all field states, the
 * picked client and the callbacks to SaveAction. When editing, a delete button opens a
 * confirmation dialog that deletes through the view model and closes the sheet on success.
 */
package app.ui2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.crm.CrmClient
import app.crm.CrmDeal
import app.crm.LeadDefaults
import app.crm.PipelineConfig
import app.crm.viewmodel.CrmViewModel
import app.ui.screen.SaveAction
import app.ui.theme.AppColors
import kotlinx.coroutines.launch

/**
 * The deal sheet (ModalSheetContent, written as an ordinary composable): client search with up to
 * 8 suggestions, title, stage when editing, amount and currency, probability 0 to 100, expected
 * close date, services, owner, note, the error line, Cancel/Save (SaveAction) and, when editing,
 * delete with confirmation. A new deal starts with the client [clientId] picked. [onSaved] gets
 * the saved deal and the stage it had before.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun DealEditorDialog(
    vm: CrmViewModel,
    clients: List<CrmClient>,
    deal: CrmDeal? = null,
    clientId: String? = null,
    onDismiss: () -> Unit,
    onSaved: (CrmDeal, String?) -> Unit,
) {
    val strings = vm.getLocaleConfig()
    val d = strings.deals
    val editing = deal != null
    val scope = rememberCoroutineScope()
    // All states are remembered without keys, so they are seeded only at first composition; a
    // different deal or client list passed later does not reset them. The preselected client is
    // the deal's client, or clientId for a new deal, and stays null when no entry in clients has
    // that id.
    val picked = remember { mutableStateOf(clients.firstOrNull { it.id == (deal?.clientId ?: clientId) }) }
    val query = remember { mutableStateOf("") }
    // Starts as the deal's stored client name, or empty. It then follows the typed text or the
    // picked client's name.
    val clientName = remember { mutableStateOf<String?>(deal?.clientName ?: "") }
    val title = remember { mutableStateOf<String?>(deal?.title ?: "") }
    // A new deal starts at stage NEW, and its currency is the first entry of CURRENCIES.
    val stage = remember { mutableStateOf<String?>(deal?.stage ?: "NEW") }
    val amount = remember { mutableStateOf<String?>(deal?.amount?.toString() ?: "") }
    val currency = remember { mutableStateOf<String?>(deal?.currency ?: PipelineConfig.CURRENCIES.first()) }
    // Typed as Number so it can hold the deal's stored probability at first and the slider's Float
    // after any drag.
    val probability = remember { mutableStateOf<Number>(deal?.probability ?: 50) }
    val expectedClose = remember { mutableStateOf<String?>(deal?.expectedCloseAt ?: "") }
    val services = remember { mutableStateOf(deal?.services.orEmpty().toSet()) }
    val owner = remember { mutableStateOf<String?>(deal?.ownerSub ?: "") }
    val note = remember { mutableStateOf<String?>(deal?.notes ?: "") }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val confirmDelete = remember { mutableStateOf(false) }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(if (editing) d.editDealTitle else d.newDealTitle, style = MaterialTheme.typography.titleLarge)
            val current = picked.value
            // A picked client shows its name until the field is typed in again.
            OutlinedTextField(
                value = current?.name ?: query.value,
                onValueChange = { query.value = it; picked.value = null; clientName.value = it },
                modifier = Modifier.fillMaxWidth().testTag("deal-client"),
                label = { Text(d.fieldClient) },
                placeholder = { Text(d.clientSearchPlaceholder) },
                singleLine = true,
            )
            // Suggestions appear only while no client is picked and the query has non-blank text.
            // A match is a case-insensitive substring of the name, and only the first 8 matches in
            // list order are shown.
            if (current == null && query.value.isNotBlank()) {
                clients.filter { it.name.contains(query.value, ignoreCase = true) }.take(8).forEach { c ->
                    ListItem(
                        headlineContent = { Text(c.name) },
                        supportingContent = c.city?.takeIf { it.isNotBlank() }?.let { { Text(it) } },
                        modifier = Modifier.clickable { picked.value = c; clientName.value = c.name },
                    )
                }
            }
            OutlinedTextField(title.value.orEmpty(), { title.value = it }, Modifier.fillMaxWidth().testTag("deal-title"),
                label = { Text(d.fieldTitle) }, singleLine = true)
            // The stage is picked only when editing; a new deal starts as NEW.
            if (editing) {
                // Every stage is offered, including the current one. Picking one sets the stage
                // and closes the menu through the close callback that the content lambda receives.
                LabeledToggle(d.fieldStage, stage.value?.let { strings.stageName(it) }) { close ->
                    PipelineConfig.ALL_STAGES.forEach { s ->
                        DropdownMenuItem(text = { Text(strings.stageName(s)) }, onClick = { stage.value = s; close() })
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(amount.value.orEmpty(), { amount.value = it }, Modifier.weight(1f).testTag("deal-amount"),
                    label = { Text(d.fieldAmount) }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                LabeledToggle(d.fieldCurrency, currency.value) { close ->
                    PipelineConfig.CURRENCIES.forEach { c ->
                        DropdownMenuItem(text = { Text(c) }, onClick = { currency.value = c; close() })
                    }
                }
            }
            // toInt truncates, so a value such as 72.5 would show as 72%.
            Text("${d.fieldProbability}: ${probability.value.toFloat().toInt()}%", style = MaterialTheme.typography.labelLarge)
            // With steps = 19 the 0 to 100 range has 21 stops, 5 apart, so after a drag the value
            // is a multiple of 5, such as 0, 5, 50 or 100.
            Slider(probability.value.toFloat(), { probability.value = it }, valueRange = 0f..100f, steps = 19)
            OutlinedTextField(expectedClose.value.orEmpty(), { expectedClose.value = it }, Modifier.fillMaxWidth().testTag("deal-close"),
                label = { Text(d.fieldExpectedClose) }, placeholder = { Text("yyyy-MM-dd") }, singleLine = true)
            Text(d.fieldServices, style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                (LeadDefaults.menuTypes as List<String>).forEach { s ->
                    FilterChip(s in services.value, { services.value = if (s in services.value) services.value - s else services.value + s },
                        label = { Text(strings.categoryLabel(s)) })
                }
            }
            OutlinedTextField(owner.value.orEmpty(), { owner.value = it }, Modifier.fillMaxWidth(),
                label = { Text(d.colOwner) }, singleLine = true)
            OutlinedTextField(note.value.orEmpty(), { note.value = it }, Modifier.fillMaxWidth(),
                label = { Text(d.fieldNotes) }, minLines = 2, maxLines = 2)
            // Of the code here, only SaveAction receives this state, so the line shows whatever
            // the save run wrote.
            error.value?.let { Text(it, color = AppColors.error, style = MaterialTheme.typography.bodySmall) }
            Row(Modifier.fillMaxWidth().padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Cancel and delete are disabled while busy is set, so these buttons can neither
                // close the sheet nor remove the deal during a save.
                TextButton(onDismiss, enabled = !busy.value) { Text(strings.common.cancel) }
                Spacer(Modifier.weight(1f))
                if (editing) {
                    TextButton({ confirmDelete.value = true }, enabled = !busy.value) { Text(d.delete, color = AppColors.error) }
                }
                // The picked client is passed as its value read at this composition, while the
                // other fields are passed as their state holders.
                TextButton(
                    onClick = SaveAction(strings, deal, editing, scope, title, error, busy, clientName, picked.value, stage, amount,
                        currency, probability, expectedClose, services, owner, note, vm, onSaved, onDismiss),
                    enabled = !busy.value,
                    modifier = Modifier.testTag("deal-save"),
                ) { Text(if (busy.value) strings.common.saving else strings.common.save) }
            }
            Spacer(Modifier.height(24.dp))
        }
    }

    // The deal != null check lets the confirm handler use deal.id directly. confirmDelete is set
    // only by the delete button, which appears only when editing.
    if (confirmDelete.value && deal != null) {
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            confirmButton = {
                TextButton({
                    // The dialog closes before the delete starts. The sheet is dismissed only if
                    // deleteDeal returns true; otherwise it stays open and no error is shown.
                    confirmDelete.value = false
                    scope.launch { if (vm.deleteDeal(deal.id)) onDismiss() }
                }, Modifier.testTag("deal-delete")) { Text(d.delete) }
            },
            dismissButton = { TextButton({ confirmDelete.value = false }) { Text(strings.common.cancel) } },
            text = { Text(d.confirmDelete) },
        )
    }
}
