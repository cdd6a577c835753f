package app.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.crm.CrmClient
import app.crm.PipelineConfig
import app.crm.viewmodel.CrmViewModel
import app.i18n.Strings
import app.ui.screen.ClientCard
import app.ui.screen.ClientsScreenContent
import app.ui.screen.RegistryScreen
import app.ui.screen.clientNavigation
import app.ui.screen.isPastDate
import app.ui.theme.AppColors
import kotlinx.coroutines.flow.StateFlow

/** The flow's value as a MutableState the screen bodies take; it follows the flow. */
@Composable
private fun <T> StateFlow<T>.asMutableState(): MutableState<T> {
    val state = remember { mutableStateOf(value) }
    LaunchedEffect(this) { collect { state.value = it } }
    return state
}

/** Opens a client's detail screen once that route is in the graph. */
private fun openClient(navController: NavController): (CrmClient) -> Unit = {
    if (navController.hasRoute("client/{id}")) clientNavigation(navController)(it.id)
}

/**
 * The client list (ClientsScreenContent kind 1): the view model's sorted list, searched by name,
 * contact, phone, e-mail, city and address, and filtered by status, category (service), manager
 * (the owner) and an overdue next contact.
 */
@Composable
fun ClientsScreen(viewModel: CrmViewModel, navController: NavController) {
    val strings = viewModel.getLocaleConfig()
    val clients = viewModel.contactsFlow.asMutableState()
    val query = remember { mutableStateOf("") }
    val status = remember { mutableStateOf("ALL") }
    val category = remember { mutableStateOf("ALL") }
    val manager = remember { mutableStateOf("ALL") }
    val overdue = remember { mutableStateOf(false) }
    val text = query.value.trim().lowercase()
    val filtered = clients.value.filter { c ->
        (text.isEmpty() || listOfNotNull(c.name, c.contactName, c.phone, c.email, c.city, c.address).any { it.lowercase().contains(text) }) &&
            (status.value == "ALL" || c.status == status.value) &&
            (category.value == "ALL" || c.services.orEmpty().contains(category.value)) &&
            (manager.value == "ALL" || c.ownerSub == manager.value) &&
            (!overdue.value || isPastDate(c.nextContactAt))
    }
    val creating = remember { mutableStateOf(false) }
    val pending = viewModel.syncFlow.asMutableState()
    RegistryScreen(strings.clients.title, actions = {
        // Requests made offline wait in the outbox until the network returns.
        if (pending.value > 0) Text("\u27f3 " + pending.value, Modifier.testTag("outbox-pending"))
        TextButton({ creating.value = true }, Modifier.testTag("client-create")) { Text("+ " + strings.common.create) }
    }) {
        ClientsScreenContent(
            query, filtered, strings, status, category, clients.value.mapNotNull { it.ownerSub }.distinct(), manager, overdue,
            viewModel.busyFlow.asMutableState(), clients, viewModel.userFlow.asMutableState(), viewModel, openClient(navController),
        )(PaddingValues(0.dp))
    }
    val created = remember { mutableStateOf<String?>(null) }
    if (creating.value) showCreateDialog(viewModel, { creating.value = false }) { id ->
        creating.value = false
        // A client queued offline has only its outbox ("local-") id, which no page can load: the
        // list stays, with the outbox count.
        if (!id.startsWith("local-")) created.value = id
    }
    // The new client opens from the composition, whichever thread the save ended on.
    created.value?.let { id -> LaunchedEffect(id) { openClient(navController)(CrmClient(id = id)) } }
}

/** The pipeline (ClientsScreenContent kind 2): clients by stage, as a board or a list. */
@Composable
fun CrmPipelineStrip(viewModel: CrmViewModel, navController: NavController) {
    val strings = viewModel.getLocaleConfig()
    val showBoard = remember { mutableStateOf(false) }
    val statusMessage = remember { mutableStateOf<String?>(null) }
    RegistryScreen(strings.pipeline.title, actions = {
        TextButton({ showBoard.value = !showBoard.value }) { Text(if (showBoard.value) strings.deals.listView else strings.deals.boardView) }
    }) {
        Column {
            statusMessage.value?.let { Text(it, Modifier.padding(12.dp), color = MaterialTheme.colorScheme.error) }
            ClientsScreenContent(
                viewModel, strings, openClient(navController), viewModel.busyFlow.asMutableState(), viewModel.contactsFlow.asMutableState(),
                viewModel.userFlow.asMutableState(), showBoard, remember { mutableStateOf(null) }, remember { mutableStateOf(false) },
                rememberCoroutineScope(), remember { mutableStateOf(false) }, statusMessage, remember { mutableStateOf(null) },
            )(PaddingValues(0.dp))
        }
    }
}

/** A button showing [label] that opens a menu of (key, label) [options]; picking one hands its key on. */
@Composable
fun FilterDropdown(label: String, options: List<Pair<String, String>>, onSelect: (String) -> Unit) {
    val open = remember { mutableStateOf(false) }
    Box {
        OutlinedButton({ open.value = true }) { Text("$label \u25be") }
        DropdownMenu(open.value, { open.value = false }) {
            options.forEach { (key, text) ->
                DropdownMenuItem(text = { Text(text) }, onClick = { open.value = false; onSelect(key) })
            }
        }
    }
}

/** One column per stage with its clients; a tap selects, a long list scrolls. */
@Composable
fun PipelineBoard(viewModel: CrmViewModel, clients: List<CrmClient>, strings: Strings, onSelect: (CrmClient) -> Unit, onOpen: (CrmClient) -> Unit) {
    Row(Modifier.horizontalScroll(rememberScrollState()).padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        PipelineConfig.ALL_STAGES.forEach { stage ->
            Column(Modifier.width(220.dp).background(AppColors.columnBackground).padding(6.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(strings.stageName(stage), color = Color(PipelineConfig.stageColor(stage)), style = MaterialTheme.typography.titleSmall)
                clients.filter { it.status == stage }.forEach { client -> ClientCard(client, strings) { onSelect(it); onOpen(it) } }
            }
        }
    }
}

/** [stages] in order, each with its clients; each client has a menu that moves it to another stage. */
@Composable
fun PipelineList(clients: List<CrmClient>, stages: List<String>, strings: Strings, onSelect: (CrmClient) -> Unit, onMove: (CrmClient, String) -> Unit) {
    LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        stages.forEach { stage ->
            item(key = stage) { Text(strings.stageName(stage), color = Color(PipelineConfig.stageColor(stage)), style = MaterialTheme.typography.titleSmall) }
            items(clients.filter { it.status == stage }, key = { it.id }) { client ->
                val open = remember { mutableStateOf(false) }
                Box(Modifier.fillMaxWidth()) {
                    ClientCard(client, strings) { onSelect(it); open.value = true }
                    DropdownMenu(open.value, { open.value = false }) {
                        Text(strings.pipeline.moveTo, Modifier.padding(horizontal = 12.dp), color = AppColors.textMuted)
                        stages.filter { it != stage }.forEach { to ->
                            DropdownMenuItem(text = { Text(strings.stageName(to)) }, onClick = { open.value = false; onMove(client, to) })
                        }
                    }
                }
            }
        }
    }
}
