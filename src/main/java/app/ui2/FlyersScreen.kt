/*
 * Builds the flyer screens. They are a list of every flyer whose cards expand into details fetched
 * on demand, a client tab that binds flyers to one client, and a screen that allocates a flyer
 * code and exports it as a PDF. Each composable keeps its state in remembered holders and passes
 * those holders to the helpers that load, bind or allocate. FlyerRow draws a flyer summary in both
 * the global list and the client tab. flyerRoutes registers three of these screens on the
 * navigation graph, each given the same view model.
 */
package app.ui2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.auth3.exportFlyer
import app.crm.CrmClient
import app.crm.FlyerDetail
import app.crm.FlyerEvent
import app.crm.FlyerSummary
import app.crm.viewmodel.CrmViewModel
import app.i18n.FlyersText
import app.i18n.Languages
import app.ui.screen.ApiRoutes
import app.ui.screen.ListLoadCoroutine
import app.ui.screen.LoadValueSuspend
import app.ui.screen.LoadingView
import app.ui.screen.bindFlyer
import app.ui.screen.bindOrConfirmFlyer
import kotlinx.coroutines.launch

/** DispatchLambda opcode 23's Flyers, Flyer and BusinessCards routes. */
fun NavGraphBuilder.flyerRoutes(viewModel: CrmViewModel) {
    composable(ApiRoutes.Flyers.route) { FlyersScreen(viewModel) }
    composable(ApiRoutes.Flyer.route) { FlyerScreen(viewModel) }
    composable(ApiRoutes.BusinessCards.route) { BusinessCardScreen(viewModel) }
}

/**
 * The flyers route (RenderPhases.renderSearchScreen, which stays out of the build): every flyer;
 * tapping one opens it (ActionCallback kind 4: its meta, codes and events load once), tapping it
 * again closes it.
 */
@Composable
fun FlyersScreen(viewModel: CrmViewModel) {
    val text = viewModel.getLocaleConfig().flyers
    val scope = rememberCoroutineScope()
    val flyers = remember { mutableStateOf<List<FlyerSummary>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val selected = remember { mutableStateOf<String?>(null) }
    // Fetched details are cached by flyer id in a state map, so a new entry recomposes the open
    // card. Entries survive closing, so reopening a flyer does not fetch it again.
    val details = remember { mutableStateMapOf<String, FlyerDetail>() }
    LaunchedEffect(Unit) {
        // Any failure keeps the empty list and shows loadError; loading ends either way.
        runCatching { viewModel.clientsSource.listClientItems(null) }
            .onSuccess { flyers.value = it }.onFailure { error.value = text.loadError }
        loading.value = false
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(text.title, style = MaterialTheme.typography.titleLarge)
        Text(text.subtitle, style = MaterialTheme.typography.bodySmall)
        // Only the first matching state text shows. The cards below are drawn outside this when,
        // so an error from a detail fetch appears above a list that stays visible.
        when {
            loading.value -> LoadingView()
            error.value != null -> Text(error.value!!)
            flyers.value.isEmpty() -> Text(text.noFlyers)
        }
        for (flyer in flyers.value) {
            // Each card carries a tag built from its flyer id.
            Card(Modifier.fillMaxWidth().padding(vertical = 4.dp).testTag("flyer-${flyer.id}").clickable {
                // Tapping the open card closes it; tapping another card moves the selection, so at
                // most one card is open.
                if (selected.value == flyer.id) selected.value = null else {
                    selected.value = flyer.id
                    // The details are fetched only when they are not cached. A failed fetch stores
                    // nothing, so opening the card again retries; a successful fetch clears an
                    // earlier error.
                    if (details[flyer.id] == null) scope.launch {
                        runCatching { viewModel.clientsSource.fetchFlyer(flyer.id) }
                            .onSuccess { details[flyer.id] = it; error.value = null }.onFailure { error.value = text.loadError }
                    }
                }
            }) {
                FlyerRow(flyer, text)
                // Until the fetch finishes, an open card shows only its summary row.
                if (selected.value == flyer.id) details[flyer.id]?.let { FlyerDetails(it, text) }
            }
        }
    }
}

@Composable
private fun FlyerRow(flyer: FlyerSummary, text: FlyersText) {
    Column(Modifier.padding(12.dp)) {
        Text("${text.colFlyer} ${flyer.id}", style = MaterialTheme.typography.titleMedium)
        // A flyer without a client shows notBound in place of the client name.
        Text("${text.colClient}: ${flyer.clientName ?: text.notBound}")
        Text("${text.colCodes} ${flyer.codes} · ${text.colScans} ${flyer.scans} · ${text.colRegs} ${flyer.registrations}")
    }
}

/** An opened flyer: where and when it is bound, its codes and its events. */
@Composable
private fun FlyerDetails(detail: FlyerDetail, text: FlyersText) {
    Column(Modifier.padding(start = 12.dp, end = 12.dp, bottom = 12.dp)) {
        // meta is optional. A missing boundAt shows notBound, and a missing language shows
        // nothing.
        detail.meta?.let { Text("${text.colBoundAt}: ${it.boundAt ?: text.notBound} ${it.lang.orEmpty()}") }
        detail.codes.forEach { Text("${it.code} (${it.kind})") }
        Text(text.eventsTitle, style = MaterialTheme.typography.labelLarge)
        if (detail.events.isEmpty()) Text(text.noEvents)
        // Only elements that are FlyerEvent are listed, and absent fields are dropped, so an event
        // with only ts and type reads "ts · type".
        detail.events.filterIsInstance<FlyerEvent>().forEach {
            Text(listOfNotNull(it.ts, it.type, it.role, it.app, it.lang).joinToString(" · "))
        }
    }
}

/**
 * The client page's flyers tab: binds a flyer by its number (bindOrConfirmFlyer: asks first when it is
 * bound to another client) and lists the client's flyers.
 */
@Composable
fun ClientFlyers(viewModel: CrmViewModel, client: CrmClient) {
    val text = viewModel.getLocaleConfig().flyers
    val scope = rememberCoroutineScope()
    val flyers = remember { mutableStateOf<List<FlyerSummary>>(emptyList()) }
    // The input holder is nullable and is read through orEmpty.
    val input = remember { mutableStateOf<String?>("") }
    val loading = remember { mutableStateOf(false) }
    // Holds the flyer id and the other client's name while a rebind waits for confirmation; a
    // non-null value shows the dialog below.
    val boundElsewhere = remember { mutableStateOf<Pair<String, String>?>(null) }
    // Only the text half of the pair is displayed.
    val message = remember { mutableStateOf<Pair<Boolean, String>?>(null) }
    // The bound list reloads whenever the client id changes.
    LaunchedEffect(client.id) { ListLoadCoroutine(viewModel, client.id, flyers).load() }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp)) {
        Text(text.bindTitle, style = MaterialTheme.typography.labelLarge)
        OutlinedTextField(input.value.orEmpty(), { input.value = it }, Modifier.fillMaxWidth().testTag("flyer-bind-input"),
            label = { Text(text.bindPlaceholder) }, singleLine = true)
        // Setting loading before the launch disables the button, so a second bind cannot start
        // while one runs. The message is cleared first.
        Button(onClick = {
            loading.value = true
            message.value = null
            scope.launch {
                // The typed number is trimmed before it is bound.
                bindOrConfirmFlyer(input.value.orEmpty().trim(), viewModel, client.id, loading, boundElsewhere, message, scope, text, client.name, input, flyers)
            }
        }, enabled = !loading.value, modifier = Modifier.testTag("flyer-bind")) { Text(text.bindSubmit) }
        message.value?.let { Text(it.second) }
        Text(text.boundFlyersTitle, style = MaterialTheme.typography.labelLarge)
        if (flyers.value.isEmpty()) Text(text.noFlyers)
        flyers.value.forEach { Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) { FlyerRow(it, text) } }
    }
    // Confirming clears the pending pair and calls bindFlyer directly, skipping the already-bound
    // check; dismissing only clears the pair.
    boundElsewhere.value?.let { (flyerId, name) ->
        AlertDialog(
            onDismissRequest = { boundElsewhere.value = null },
            confirmButton = {
                TextButton(onClick = {
                    boundElsewhere.value = null
                    loading.value = true
                    scope.launch { bindFlyer(text, flyerId, viewModel, client.id, client.name, loading, message, input, scope, flyers) }
                }) { Text(text.bindSubmit) }
            },
            dismissButton = { TextButton(onClick = { boundElsewhere.value = null }) { Text(viewModel.getLocaleConfig().common.cancel) } },
            text = { Text(text.alreadyBoundConfirm.replace("{name}", name)) },
        )
    }
}

/**
 * The flyer route (DispatchLambda's ScreenContent(viewModel, 4)): prints a flyer number in the
 * chosen language (ActionCallback kind 3) and exports its PDF with the contact lines (FlyerTask
 * kind 5).
 */
@Composable
fun FlyerScreen(viewModel: CrmViewModel) {
    val design = viewModel.getLocaleConfig().flyerDesign
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The language starts at the app's current language but stays local to this screen. The chips
    // change only the flyer's language.
    val lang = remember { mutableStateOf(viewModel.language.value) }
    // The code stays null until one is allocated, and the export button is disabled while it is
    // null.
    val code = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }
    // Four contact fields by index: 0 phone, 1 e-mail, 2 website and 3 Telegram. This matches the
    // label order below and the argument order passed to exportFlyer.
    val contact = remember { List(4) { mutableStateOf("") } }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(design.title, style = MaterialTheme.typography.titleLarge)
        Text(design.language, style = MaterialTheme.typography.labelLarge)
        Row {
            for (option in Languages.languageCodes) {
                FilterChip(lang.value == option, { lang.value = option }, { Text(option) }, Modifier.padding(end = 6.dp))
            }
        }
        Button(onClick = {
            loading.value = true
            scope.launch { LoadValueSuspend(viewModel, lang, code, loading).invoke(this) }
        }, enabled = !loading.value, modifier = Modifier.testTag("flyer-allocate")) { Text(design.allocate) }
        code.value?.let { Text("${design.allocated}: $it", Modifier.testTag("flyer-code")) }
        listOf(design.contactPhone, design.contactEmail, design.contactWebsite, design.contactTelegram).forEachIndexed { i, label ->
            OutlinedTextField(contact[i].value, { contact[i].value = it }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
        }
        // exportFlyer receives the state holders themselves rather than their current values.
        Button(onClick = { exportFlyer(context, code, lang, contact[0], contact[1], contact[2], contact[3]) },
            enabled = code.value != null, modifier = Modifier.testTag("flyer-export")) { Text(design.exportPdf) }
    }
}
