/*
 * Renders a scrollable form for creating a client and turns its save click into a background save.
 * Every field is a MutableState or SnapshotStateList owned by the caller, so edits write straight
 * into caller state and this code keeps none of its own. contactSubmitAction is given those same
 * states and reads their values only when the button is tapped. When the name is valid, it builds
 * a CrmClient and launches LoadRequestCoroutine on the caller's scope. isSaving and errorMessage
 * carry results back to the form: isSaving disables and relabels the save button, and errorMessage
 * shows text under the notes.
 */
package app.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.crm.LeadDefaults
import app.crm.viewmodel.CrmViewModel
import app.i18n.CreateClientStrings
import app.i18n.Strings
import app.ui.theme.AppColors
import app.ui2.labeledTextField
import app.ui2.checkboxList
import app.ui2.parsePair
import app.ui2.statusSwitch
import app.crm.CrmClient
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope

@Composable
fun ContactSheetContent(
    labels: CreateClientStrings,
    selectedServices: SnapshotStateList<String>,
    strings: Strings,
    nameField: MutableState<String>,
    contactNameField: MutableState<String>,
    phoneField: MutableState<String>,
    emailField: MutableState<String>,
    whatsAppField: MutableState<String>,
    facebookField: MutableState<String>,
    instagramField: MutableState<String>,
    cityField: MutableState<String>,
    addressField: MutableState<String>,
    coordsField: MutableState<String>,
    statusField: MutableState<String>,
    notesField: MutableState<String>,
    errorMessage: MutableState<String?>,
    onCancel: () -> Unit,
    isSaving: MutableState<Boolean>,
    scope: CoroutineScope,
    repository: CrmViewModel,
    onSuccess: (String) -> Unit
) {
    // verticalScroll lets the form grow past the sheet's visible height, and rememberScrollState
    // keeps the scroll offset across recompositions.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Text(
            text = labels.title,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleLarge
        )
        Spacer(modifier = Modifier.height(12.dp))

        // Name
        labeledTextField(
            value = nameField.value,
            onValueChange = { nameField.value = it },
            label = labels.fieldName,
            tag = "create-name"
        )

        // Contact Name
        labeledTextField(
            value = contactNameField.value,
            onValueChange = { contactNameField.value = it },
            label = labels.fieldContactName
        )

        // Phone
        labeledTextField(
            value = phoneField.value,
            onValueChange = { phoneField.value = it },
            label = labels.fieldPhone,
            keyboardType = KeyboardType.Phone
        )

        // Email
        labeledTextField(
            value = emailField.value,
            onValueChange = { emailField.value = it },
            label = "Email",
            keyboardType = KeyboardType.Email
        )

        // WhatsApp
        labeledTextField(
            value = whatsAppField.value,
            onValueChange = { whatsAppField.value = it },
            label = "WhatsApp",
            keyboardType = KeyboardType.Phone
        )

        // Facebook
        labeledTextField(
            value = facebookField.value,
            onValueChange = { facebookField.value = it },
            label = "Facebook URL"
        )

        // Instagram
        labeledTextField(
            value = instagramField.value,
            onValueChange = { instagramField.value = it },
            label = "Instagram URL"
        )

        // City
        labeledTextField(
            value = cityField.value,
            onValueChange = { cityField.value = it },
            label = labels.fieldCity
        )

        // Address
        labeledTextField(
            value = addressField.value,
            onValueChange = { addressField.value = it },
            label = labels.fieldAddress
        )

        // Coordinates
        labeledTextField(
            value = coordsField.value,
            onValueChange = { coordsField.value = it },
            label = labels.fieldCoords
        )

        Spacer(modifier = Modifier.height(8.dp))

        Text(text = labels.fieldServices, style = MaterialTheme.typography.labelLarge)
        // Tapping a service removes it if it is already selected and adds it otherwise, so this
        // path never stores a duplicate. selectedServices keeps tap order, and the saved client's
        // services list gets that same order. Labels come from strings.categoryLabel, while the
        // stored value stays the raw menu type.
        checkboxList(
            LeadDefaults.menuTypes as List<String>,
            selectedServices,
            { strings.categoryLabel(it) },
            { if (it in selectedServices) selectedServices.remove(it) else selectedServices.add(it) }
        )
        Spacer(modifier = Modifier.height(8.dp))

        Text(text = labels.fieldStatus, style = MaterialTheme.typography.labelLarge)
        // The chosen status string is written into statusField and passed to the new client
        // unchanged, with no trimming or blank check.
        statusSwitch(statusField.value, strings, { statusField.value = it })
        Spacer(modifier = Modifier.height(8.dp))

        // Notes use OutlinedTextField directly, with minLines = 2, so the box starts at least two
        // lines tall.
        OutlinedTextField(
            value = notesField.value,
            onValueChange = { notesField.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(labels.fieldNotes) },
            minLines = 2
        )

        // Shown only while errorMessage is non-null. contactSubmitAction sets it for a blank name
        // and clears it when a save starts.
        errorMessage.value?.let { error ->
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = error,
                color = AppColors.error
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Both buttons take weight 1f, so they split the row's width evenly.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(
                onClick = onCancel,
                modifier = Modifier.weight(1f)
            ) {
                Text(strings.common.cancel)
            }

            // contactSubmitAction runs on every recomposition and returns a fresh lambda, but that
            // lambda reads each state's value at tap time, so the latest edits are what get saved.
            // Disabling the button while isSaving is true keeps a second tap from launching a
            // second save. The testTag lets UI tests find the button.
            Button(
                onClick = contactSubmitAction(
                    labels, selectedServices, scope, nameField, errorMessage, isSaving, coordsField,
                    contactNameField, phoneField, emailField, whatsAppField, facebookField, instagramField,
                    cityField, addressField, statusField, notesField, repository, onSuccess
                ),
                modifier = Modifier.weight(1f).testTag("create-submit"),
                enabled = !isSaving.value
            ) {
                Text(if (isSaving.value) strings.common.saving else strings.common.save)
            }
        }

        Spacer(modifier = Modifier.height(24.dp))
    }
}

/**
 * The create sheet's save: a blank name shows the name-required text; otherwise the form becomes
 * a new client ("lat, lng" parsed into its coordinates, blank fields left out) that
 * LoadRequestCoroutine creates.
 */
internal fun contactSubmitAction(
    labels: CreateClientStrings, selectedServices: SnapshotStateList<String>, scope: CoroutineScope,
    nameField: MutableState<String>, errorMessage: MutableState<String?>, isSaving: MutableState<Boolean>,
    coordsField: MutableState<String>, contactNameField: MutableState<String>, phoneField: MutableState<String>,
    emailField: MutableState<String>, whatsAppField: MutableState<String>, facebookField: MutableState<String>,
    instagramField: MutableState<String>, cityField: MutableState<String>, addressField: MutableState<String>,
    statusField: MutableState<String>, notesField: MutableState<String>, repository: CrmViewModel, onSuccess: (String) -> Unit,
): () -> Unit = {
    if (nameField.value.isBlank()) {
        // isBlank treats whitespace-only input as empty, so a name of "   " shows
        // labels.nameRequired, saves nothing and leaves isSaving untouched.
        errorMessage.value = labels.nameRequired
    } else {
        // Set before launching so the button disables at once. Nothing here sets it back to false;
        // the state is handed to LoadRequestCoroutine instead.
        isSaving.value = true
        // Clears an earlier message, such as a name-required error from a previous tap.
        errorMessage.value = null
        val (lat, lng) = parsePair(coordsField.value)
        // Only the name is trimmed: " Ada " becomes "Ada", while a phone of " 555 " keeps its
        // spaces. Blank optional fields become null, and an empty services selection becomes null
        // rather than an empty list. Status is copied as is.
        val client = CrmClient(
            name = nameField.value.trim(), contactName = contactNameField.value.ifBlank { null }, phone = phoneField.value.ifBlank { null },
            email = emailField.value.ifBlank { null }, whatsapp = whatsAppField.value.ifBlank { null },
            facebook = facebookField.value.ifBlank { null }, instagram = instagramField.value.ifBlank { null },
            city = cityField.value.ifBlank { null }, address = addressField.value.ifBlank { null }, lat = lat, lng = lng,
            status = statusField.value, services = selectedServices.toList().ifEmpty { null }, notes = notesField.value.ifBlank { null },
        )
        // The save runs in a coroutine on the caller's scope, so cancelling that scope cancels it.
        // The click handler returns right after launching.
        scope.launch { LoadRequestCoroutine(repository, client, onSuccess, labels, isSaving, errorMessage).run() }
    }
}
