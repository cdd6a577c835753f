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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.crm.CrmDeal
import app.crm.CrmClient
import app.crm.viewmodel.CrmViewModel
import app.ui.photosOf
import app.ui.screen.EmptyState
import app.ui.theme.CardColor
import app.ui.theme.SecondaryTextColor
import kotlinx.coroutines.launch

@Composable
fun Render(vm: CrmViewModel, client: CrmClient, onAction: () -> Unit, slot: (String) -> Unit) {
    val strings = vm.getLocaleConfig()
    val dealsState = vm.dealsFlow.collectAsState()
    val savingState = vm.savingFlow.collectAsState()
    val scope = rememberCoroutineScope()

    val showSendDialog = remember { mutableStateOf(false) }
    val selectedDeal    = remember { mutableStateOf<CrmDeal?>(null) }
    val kpResultForDeal = remember { mutableStateOf<Pair<Any?, String>?>(null) }


    // Keyed on Unit, so refresh runs once each time this screen enters composition, not on
    // recompositions.
    LaunchedEffect(Unit) { vm.refresh() }

    // Keyed on both the deal list and the client id, so the filter reruns only when either
    // changes, not on every recomposition.
    val clientDeals = remember(dealsState.value, client.id) {
        dealsState.value.filter { it.clientId == client.id }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = strings.o.W,
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall,
            )
            IconButton(onClick = { showSendDialog.value = true }) {
                Icon(Icons.Default.Add, contentDescription = null)
            }
        }
        when {
            // While saving with no matching deals, the placeholder replaces the "none" text; once
            // any deal matches, the list shows even during saving.
            savingState.value && clientDeals.isEmpty() -> EmptyState()
            clientDeals.isEmpty() -> {
                Text(
                    strings.o.X,
                    color = SecondaryTextColor,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            else -> {
                // Every card is composed at once inside the scrolling column, so the cost grows
                // with the client's deal count.
                clientDeals.forEach { deal ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable { selectedDeal.value = deal },
                        colors   = CardDefaults.cardColors(containerColor = CardColor),
                    ) {
                        Text(buildString { append(strings.o.Y) })
                    }

                }
            }
        }

        Spacer(modifier = Modifier.height(24.dp))

    }
    if (showSendDialog.value) {
        // Exactly one of deal and clientId is non-null: here the client id with no deal, below the
        // selected deal with no client id.
        HintText(
            vm               = vm,
            photoPath        = photosOf(client),
            clientId         = client.id,
            deal             = null,
            onDismiss        = { showSendDialog.value = false },
            onAction         = { result ->
                kpResultForDeal.value = result
                onAction()
            }
        )
    }

    // Clearing selectedDeal on dismiss is what closes this dialog; the chosen deal stays set until
    // then.
    selectedDeal.value?.let { deal ->
        HintText(
            vm               = vm,
            photoPath        = photosOf(client),
            deal             = deal,
            clientId         = null,
            onDismiss        = { selectedDeal.value = null },
            onAction         = { result ->
                kpResultForDeal.value = result
                onAction()
            }
        )
    }
    // Only the second component is used, as the title and as the value passed to slot; the first
    // is ignored here.
    kpResultForDeal.value?.let { result ->
        val text = result.second
        AlertDialog(
            onDismissRequest = { kpResultForDeal.value = null },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // The dialog is cleared only after slot returns, so it stays open if slot
                        // throws or the scope is cancelled first.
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
