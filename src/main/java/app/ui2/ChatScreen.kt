/*
 * Shows the deals of one client and lets the user add or edit them, with a follow-up prompt after
 * a save. Render collects the deal list and saving flag from CrmViewModel and filters the deals to
 * the given client. The add button opens DealEditorDialog for a new deal, and tapping a deal card
 * opens it for that deal. After a save, resolveClientCode may return a text. If it does, a
 * confirmation dialog shows that text, and its OK button hands the text to slot. onAction runs
 * after every save.
 */
package app.ui2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.crm.CrmDeal
import app.crm.CrmClient
import app.crm.viewmodel.CrmViewModel
import app.ui.resolveClientCode
import app.ui.screen.EmptyState
import app.ui.theme.AppColors
import kotlinx.coroutines.launch

/**
 * The three remembered states drive the three dialogs: each dialog is shown while its state is
 * true or non-null, and is hidden again by resetting that state.
 */
@Composable
fun Render(vm: CrmViewModel, client: CrmClient, onAction: () -> Unit, slot: (String) -> Unit) {
    val strings = vm.getLocaleConfig()
    val dealsState = vm.dealsFlow.collectAsState()
    val savingState = vm.savingFlow.collectAsState()
    val scope = rememberCoroutineScope()

    val showSendDialog = remember { mutableStateOf(false) }
    val selectedDeal    = remember { mutableStateOf<CrmDeal?>(null) }
    // Holds the saved deal paired with the text from resolveClientCode; it stays null when that
    // call returns null, so no confirmation appears.
    val kpResultForDeal = remember { mutableStateOf<Pair<Any?, String>?>(null) }


    // Keyed on Unit, so the refresh runs once when Render enters composition, not on recomposition
    // and not when a different client is passed in later.
    LaunchedEffect(Unit) { vm.refresh() }

    // The filter is recomputed only when the deal list or client.id changes. For example, with
    // deals for clients 1 and 2 in the flow and client.id 2, only client 2's deals are listed.
    val clientDeals = remember(dealsState.value, client.id) {
        dealsState.value.filter { it.clientId == client.id }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = strings.deals.clientDealsTitle,
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall,
            )
            IconButton(onClick = { showSendDialog.value = true }, modifier = Modifier.testTag("client-deal-add")) {
                Icon(Icons.Default.Add, contentDescription = null)
            }
        }
        when {
            // The loading placeholder replaces the no-deals text only while a save is in progress
            // and the list is empty; if deals exist, they stay listed during a save.
            savingState.value && clientDeals.isEmpty() -> EmptyState()
            clientDeals.isEmpty() -> {
                Text(
                    strings.deals.clientNoDeals,
                    color = AppColors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            else -> {
                // Every card is composed at once inside the scrolling Column, because there is no
                // lazy list here.
                clientDeals.forEach { deal ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable { selectedDeal.value = deal },
                        colors   = CardDefaults.cardColors(containerColor = AppColors.cardBackground),
                    ) {
                        Text(buildString { append(deal.title).append(" · ").append(strings.stageName(deal.stage)) })
                    }

                }
            }
        }

        Spacer(modifier = Modifier.height(24.dp))

    }
    // The create dialog stays open until onDismiss clears the flag; onSaved alone does not close
    // it.
    if (showSendDialog.value) {
        // Exactly one of deal and clientId is non-null: here the client id with no deal, below the
        // selected deal with no client id. A saved deal that is won or lost pairs with the client
        // status it asks for (resolveClientCode), which the dialog below offers.
        DealEditorDialog(
            vm               = vm,
            clients          = listOf(client),
            clientId         = client.id,
            deal             = null,
            onDismiss        = { showSendDialog.value = false },
            onSaved          = { saved, _ ->
                kpResultForDeal.value = resolveClientCode(saved, client)?.let { saved to it }
                onAction()
            }
        )
    }

    // The edit dialog is shown while a deal is selected, and onDismiss clears the selection to
    // close it.
    selectedDeal.value?.let { deal ->
        DealEditorDialog(
            vm               = vm,
            clients          = listOf(client),
            deal             = deal,
            clientId         = null,
            onDismiss        = { selectedDeal.value = null },
            onSaved          = { saved, _ ->
                kpResultForDeal.value = resolveClientCode(saved, client)?.let { saved to it }
                onAction()
            }
        )
    }
    // This dialog appears only after a save for which resolveClientCode gave a text, and that text
    // is used as the title.
    kpResultForDeal.value?.let { result ->
        val text = result.second
        AlertDialog(
            onDismissRequest = { kpResultForDeal.value = null },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        slot(text)
                        kpResultForDeal.value = null
                    }
                }) {
                    Text(stringResource(android.R.string.ok))
                }
            },
            dismissButton = {
                TextButton(onClick = { kpResultForDeal.value = null }) {
                    Text(stringResource(android.R.string.cancel))
                }
            },
            title = { Text(text) },
        )
    }
}
