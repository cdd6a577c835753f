/*
 * Shows a collapsible list of admin API keys, with each key's last-change time and a field for a
 * new value. Everything below the title is composed only while the section is open. Opening loads
 * the timestamps into vm.settingsState through ViewModelAction kind 5. Each typed value is sent to
 * fourthStore.checkOk, and the outcome is kept per key field. A successful rotation empties that
 * field and reloads the timestamps.
 */
package app.ui2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.crm.ApiKeySettings
import app.crm.KeyDef
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.ViewModelAction
import app.ui.screen.formatTimestamp
import app.ui.theme.AppColors
import kotlinx.coroutines.launch

/**
 * SettingsScreenContent's key section (that screen stays out of the build): the admin API keys of
 * ApiKeySettings with when each last changed (ViewModelAction kind 5 reads them into
 * settingsState), and a new value for one of them rotated through fourthStore.checkOk. The list
 * opens from its title.
 */
@Composable
fun ColumnScope.ApiKeysSection(vm: CrmViewModel) {
    val texts = remember { vm.getLocaleConfig().settings }
    val open = remember { mutableStateOf(false) }
    // Tapping the title flips open, so the same title both expands and collapses the section.
    Text(texts.keysTitle, Modifier.fillMaxWidth().clickable { open.value = !open.value }.padding(16.dp).testTag("keys-open"),
        fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
    // States remembered after this return leave composition while the section is closed, so
    // closing drops typed values and results, and reopening starts fresh with a new load.
    if (!open.value) return
    // A map keyed by key.field; a field missing from it formats to an empty string and shows "—".
    val changed = vm.settingsState.collectAsState()
    val values = remember { mutableStateMapOf<String, String>() }
    val results = remember { mutableStateMapOf<String, Boolean>() }
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so it runs once each time the section opens, not on every recomposition.
    LaunchedEffect(Unit) { ViewModelAction(vm, 5)() }
    Column(Modifier.padding(horizontal = 16.dp)) {
        Text(texts.keysHint, color = AppColors.textMuted, style = MaterialTheme.typography.bodySmall)
        for (key in ApiKeySettings.apiKeySettings as List<KeyDef>) {
            Text(key.title, Modifier.padding(top = 12.dp), fontWeight = FontWeight.SemiBold)
            Text(key.description, color = AppColors.textMuted, style = MaterialTheme.typography.bodySmall)
            Text(formatTimestamp(changed.value[key.field]).ifEmpty { "—" }, Modifier.testTag("key-changed-${key.field}"), style = MaterialTheme.typography.bodySmall)
            // An absent entry shows as an empty field, and the Rotate button stays disabled until
            // the value is not blank.
            OutlinedTextField(values[key.field].orEmpty(), { values[key.field] = it }, Modifier.fillMaxWidth().testTag("key-${key.field}"),
                placeholder = { Text(key.placeholder) }, singleLine = !key.multiline)
            // The value is read at click time, before launching, so edits made while the check
            // runs are not the ones sent.
            Button(onClick = {
                val value = values[key.field].orEmpty()
                scope.launch {
                    // Stored per field, so each key shows only its own outcome; false leaves the
                    // typed value in place for another try.
                    results[key.field] = vm.fourthStore.checkOk(key.field, value)
                    // On success the typed value is removed, which empties the field and disables
                    // its button, and the timestamps are read again to show the new change time.
                    if (results[key.field] == true) { values.remove(key.field); ViewModelAction(vm, 5)() }
                }
            }, enabled = !values[key.field].isNullOrBlank(), modifier = Modifier.testTag("key-rotate-${key.field}")) { Text(texts.rotate) }
            // Nothing shows until that key's first attempt; afterwards the last outcome stays
            // until the next one or until the section closes.
            results[key.field]?.let { ok -> Text(if (ok) texts.rotated else texts.notAuthorized, color = if (ok) AppColors.success else AppColors.error) }
        }
    }
}
