/*
 * Lays out a vertically scrolling settings screen with a language picker, a notice and the key
 * status section, followed by either a fixed message or one editable field per API key. The state
 * value holds a language code. It marks the selected radio button and is also passed to
 * KeyStatusSection and LanguageInfo. Language picks go through a ViewModelCallback on the view
 * model, while field edits are bound to the options map by field id. showAdvanced alone decides
 * whether the key fields appear.
 */
package app.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.crm.apiKeyFields
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.ViewModelAction
import app.events.ViewModelCallback
import app.i18n.Languages
import app.i18n.Strings
import app.ui.components.KeyStatusSection
import app.ui.components.LanguageInfo
import app.ui.graphics.DispatchLambda
import app.ui.theme.SecondaryText
import app.ui2.SettingsField
import app.ui2.SettingsNotice
import java.util.Locale

internal class SettingsScreenContent(private val strings: Strings, private val viewModel: CrmViewModel, private val showAdvanced: Boolean, private val state: MutableState<String>, private val options: SnapshotStateMap<String, String>) {

    @Composable
    operator fun invoke(pad: PaddingValues) {
        Column(
            modifier = Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(16.dp)
        ) {
            val texts = strings.title
            Text(texts.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            Spacer(
                modifier = Modifier.height(8.dp)
            )
            for (lang in Languages.languageCodes) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The comparison is case-sensitive, so a stored "EN" does not select the "en"
                    // button; if state matches no code, no button is selected.
                    RadioButton(selected = state.value.equals(lang, ignoreCase = false), onClick = ViewModelCallback(viewModel, 22, lang))
                    // Codes without a display name are shown uppercased, so "de" becomes "DE";
                    // Locale.ROOT keeps this result independent of the device locale.
                    val name = Languages.languageNames[lang] ?: lang.uppercase(Locale.ROOT)
                    Text(name)
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            SettingsNotice()
            Spacer(modifier = Modifier.height(24.dp))
            HorizontalDivider()
            Spacer(modifier = Modifier.height(16.dp))
            KeyStatusSection(viewModel.settingsState, state.value, ViewModelAction(viewModel, 5))
            Spacer(modifier = Modifier.height(16.dp))
            Text(texts.rotate, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            Text(texts.rotateDescription, color = SecondaryText, style = MaterialTheme.typography.bodySmall)
            Spacer(modifier = Modifier.height(12.dp))
            // Without showAdvanced only the fixed text is shown and no key field is built.
            if (!showAdvanced) {
                Text(texts.rotated, color = SecondaryText)
            } else {
                for (field in apiKeyFields) {
                    // This is null when options has no entry for this field id.
                    val value = options[field.id]
                    // Keyed on field, so the same callback object is kept across recompositions
                    // until the field changes.
                    val onChange = remember(field) { DispatchLambda(options, 28, field) }
                    SettingsField(viewModel, field, value, onChange)
                }
            }
            LanguageInfo(state.value)
            Spacer(modifier = Modifier.height(40.dp))
        }
    }
}
