/*
 * Composable building blocks for the new-client form and its helpers. showCreateDialog keeps every
 * form field, the service selection, the saving flag and the error message in remembered state
 * objects. It passes those objects, the view model as repository, and a coroutine scope into
 * ContactSheetContent inside a modal bottom sheet. checkboxList, statusSwitch and labeledTextField
 * are stateless widgets that report changes through callbacks, and parsePair turns coordinate text
 * into nullable numbers.
 */
package app.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.crm.viewmodel.CrmViewModel
import app.i18n.Strings
import app.ui.screen.ContactSheetContent
import app.crm.LeadDefaults

/** Нижний лист создания клиента. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun showCreateDialog(vm: CrmViewModel, onDismiss: () -> Unit, onCreated: (String) -> Unit) {
  // The locale config provides both the full string set and the newClient labels used by the
  // sheet.
  val strings = vm.getLocaleConfig()
  val L = strings.newClient
  val coroutineScope = rememberCoroutineScope()
  // Each field is remembered, so typed values survive recomposition but start empty again once the
  // sheet leaves composition.
  val nameText = remember { mutableStateOf("") }
  val nameContactText = remember { mutableStateOf("") }
  val phoneText = remember { mutableStateOf("") }
  val emailText = remember { mutableStateOf("") }
  val whatsAppText = remember { mutableStateOf("") }
  val facebookText = remember { mutableStateOf("") }
  val instagramText = remember { mutableStateOf("") }
  val cityText = remember { mutableStateOf("") }
  val addressText = remember { mutableStateOf("") }
  val coordinatesText = remember { mutableStateOf("") }
  val notesText = remember { mutableStateOf("") }
  // A new client starts with status "LEAD" until changed in the form.
  val statusText = remember { mutableStateOf("LEAD") }
  // A snapshot state list is used so that adding or removing services triggers recomposition.
  val selectedServices = remember { mutableStateListOf<String>() }
  val saving = remember { mutableStateOf(false) }
  val errorMessage = remember { mutableStateOf<String?>(null) }
  // The same onDismiss handles a dismiss request on the sheet and the cancel action inside it.
  ModalBottomSheet(onDismissRequest = onDismiss) {
    // The state holders themselves, not their values, are passed in, so the content can both read
    // and update them; onCreated receives a String on success.
    ContactSheetContent(
      labels = L,
      selectedServices = selectedServices,
      strings = strings,
      nameField = nameText,
      contactNameField = nameContactText,
      phoneField = phoneText,
      emailField = emailText,
      whatsAppField = whatsAppText,
      facebookField = facebookText,
      instagramField = instagramText,
      cityField = cityText,
      addressField = addressText,
      coordsField = coordinatesText,
      statusField = statusText,
      notesField = notesText,
      errorMessage = errorMessage,
      onCancel = onDismiss,
      isSaving = saving,
      scope = coroutineScope,
      repository = vm,
      onSuccess = onCreated
    )
  }
}

/** Набор чипов-переключателей: выбранные значения отмечены, нажатие переключает значение. */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
fun checkboxList(all: List<String>, selected: List<String>, label: ((String) -> String)?, onToggle: (String) -> Unit) {
  // The chips wrap onto new rows when they do not fit, with 6dp between them.
  FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
    for (item in all) {
      // Duplicate entries in all produce duplicate chips that share one checked state.
      val isChecked = selected.contains(item)
      // The click lambda is remembered per onToggle and item, so it stays the same object across
      // recompositions; a null label shows the raw item.
      FilterChip(
        selected = isChecked,
        onClick = remember(onToggle, item) { { onToggle(item) } },
        label = { Text(label?.invoke(item) ?: item) }
      )
    }
  }
}

/** Кнопка текущего статуса с выпадающим меню выбора. */
@Composable
fun statusSwitch(status: String, L: Strings?, onSelect: (String) -> Unit) {
  val expanded = remember { mutableStateOf(false) }
  Box {
    // With a null L, the raw status string is shown.
    OutlinedButton(onClick = remember { { expanded.value = true } }) { Text(L?.statusLabel(status) ?: status) }
    // The menu is closed before onSelect runs, so it does not stay open if the caller recomposes.
    DropdownMenu(expanded = expanded.value, onDismissRequest = remember { { expanded.value = false } }) {
      (LeadDefaults.leadStatusNames as List<String>).forEach { name ->
        DropdownMenuItem(text = { Text(L?.statusLabel(name) ?: name) }, onClick = { expanded.value = false; onSelect(name) })
      }
    }
  }
}

/** Однострочное текстовое поле с подписью; при заданном [tag] помечается тестовым тегом. */
@Composable
fun labeledTextField(value: String, onValueChange: (String) -> Unit, label: String, keyboardType: KeyboardType = KeyboardType.Text, tag: String? = null) {
  // keyboardType only chooses the soft keyboard layout and does not restrict the characters
  // entered.
  val keyboardOptions = KeyboardOptions(keyboardType = keyboardType)
  val fieldModifier = Modifier.fillMaxWidth().padding(vertical = 3.dp)
  OutlinedTextField(
    value = value,
    onValueChange = onValueChange,
    modifier = if (tag != null) fieldModifier.testTag(tag) else fieldModifier,
    label = { Text(label) },
    keyboardOptions = keyboardOptions,
    singleLine = true
  )
}

/**
 * Парсит «lat, lng» в пару чисел: при неполном или нечисловом вводе
 * соответствующие значения равны null, исключение не бросается.
 */
fun parsePair(text: String): Pair<Double?, Double?> {
  // Commas and spaces both act as separators and empty pieces are dropped, so "55.7, 37.6" gives
  // ["55.7", "37.6"].
  val parts = text.split(",", " ").map { it.trim() }.filter { it.isNotEmpty() }
  // A single value such as "55.7" yields (null, null).
  if (parts.size < 2) return Pair(null, null)
  // Tokens after the second are ignored, and each number is parsed on its own, so "55.7, abc"
  // gives (55.7, null).
  return Pair(parts[0].toDoubleOrNull(), parts[1].toDoubleOrNull())
}
