/*
 * Shows a scrollable form of six text fields for a business card and, on Export PDF, passes their
 * current text to shareBusinessCard as one BusinessCardData. The title and labels come from the
 * view model's locale config, while the typed values live only in this composable's remembered
 * state.
 */
package app.ui2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.auth3.shareBusinessCard
import app.crm.BusinessCardData
import app.crm.viewmodel.CrmViewModel

/**
 * The business cards route (StateManager.renderSettingsScreen's card form, which stays out of the
 * build): the card fields, and Export PDF shares two cards on an A4 page (ShareCardAction kind 3).
 */
@Composable
fun BusinessCardScreen(viewModel: CrmViewModel) {
    val cards = viewModel.getLocaleConfig().cards
    val context = LocalContext.current
    // Six slots kept across recompositions, in the same order as the label list below, so index 5
    // is the address.
    val fields = remember { List(6) { mutableStateOf("") } }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(cards.title, style = MaterialTheme.typography.titleLarge)
        listOf(cards.name, cards.jobTitle, cards.phone, cards.email, cards.website, cards.address).forEachIndexed { i, label ->
            OutlinedTextField(fields[i].value, { fields[i].value = it }, Modifier.fillMaxWidth().testTag("card-field-$i"),
                label = { Text(label) }, singleLine = true)
        }
        // The first five values come from destructuring the list in order and the sixth by index,
        // so the label order and the BusinessCardData argument order must stay aligned.
        Button(onClick = {
            val (name, title, phone, email, website) = fields.map { it.value }
            shareBusinessCard(context, BusinessCardData(name, title, phone, email, website, fields[5].value))
        }, modifier = Modifier.testTag("card-export")) { Text(cards.exportPdf) }
    }
}
