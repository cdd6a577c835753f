/*
 * Settings screen that reads locale strings, the account email and the current language from
 * CrmViewModel. It renders SettingsScreenContent inside ScaffoldBody, with an EditField composable
 * for each editable field. The language choice goes back through updateLanguage. EditField keeps
 * its own remembered text, saved flag and saved text, and hands them to ScreenContentLambda, which
 * does the editing.
 */
package app.ui2

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.crm.EditableField
import app.crm.viewmodel.CrmViewModel
import app.ui.screen.ScaffoldBody
import app.ui.screen.SettingsScreenContent
import app.ui.screen.ScreenContentLambda
import app.ui.theme.CardColor

@Composable
fun Content(vm: CrmViewModel) { 
    val strings = vm.getLocaleConfig()
    val email = vm.emailFlow.collectAsState()
    // Because emailFlow is collected, a change of email recomposes the screen, recomputes isAdmin
    // and restarts the effect below.
    val isAdmin = email.value == "owner@mail.example"
    val loadedStrings = remember { mutableStateListOf<String>() }
    val currentLang by vm.languageFlow.collectAsState()

    // Only the admin account may keep a language other than the default
    LaunchedEffect(isAdmin) {
        // The effect re-runs only when isAdmin changes. A language picked later through
        // onLanguageChange is therefore not reset until isAdmin flips or the screen re-enters
        // composition.
        if (!isAdmin) {
            vm.updateLanguage("ru")
        }
    }

    ScaffoldBody(strings.t.a) {
        SettingsScreenContent(
            strings = strings,
            language = currentLang,
            onLanguageChange = { lang -> 
                vm.updateLanguage(lang)
            },
            editField = { field, label ->
                EditField(vm, edit = field, label = label, onAction = {})
            }
        )
    }
}

@Composable
fun EditField(vm: CrmViewModel, edit: EditableField, label: String, onAction: (String) -> Unit) {
    val strings = vm.getLocaleConfig()
    val coroutineScope = rememberCoroutineScope()
    // These states are remembered without keys. They survive recomposition but reset when the
    // field leaves composition, and the text starts empty rather than filled.
    var text = remember { mutableStateOf("") }
    var isSaved = remember {
        mutableStateOf(false)
    }
    val savedText = remember {
        mutableStateOf<String?>(null)
    }
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        colors = CardDefaults.cardColors(containerColor = CardColor)
    ) {
        // The MutableState objects themselves are passed, so ScreenContentLambda can write them,
        // and each write recomposes this card.
        ScreenContentLambda(
            edit = edit,
            label = label,
            text = text,
            savedText = savedText,
            isSaved = isSaved,
            coroutineScope = coroutineScope,
            vm = vm,
            strings = strings ,
            onAction = onAction

        )
    }
}
