/*
 * Renders one of four Compose screens from a single class whose constructors each fix a kind code
 * and store their arguments in untyped slots. invoke dispatches on kind: 0 is an editable client
 * form, 1 a searchable, filterable client list, 2 is handed to renderContent for the pipeline, and
 * any other kind (only 3 is ever set) is the settings body. Each branch casts the slots back to
 * the types its constructor stored, so a slot's meaning depends on which constructor built the
 * object. All screen state lives in the MutableState objects passed in, and each async action runs
 * in the supplied CoroutineScope around a CrmViewModel call.
 */
package app.ui.screen

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.crm.CrmClient
import app.crm.LeadDefaults
import app.crm.PipelineConfig
import app.crm.viewmodel.CrmViewModel
import app.i18n.Strings
import app.i18n.ClientsStrings
import app.i18n.SettingsStrings
import app.ui.theme.AppColors
import app.ui2.FilterDropdown
import app.ui2.PipelineBoard
import app.ui2.PipelineList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Scaffold content of the client form (kind 0), client list (kind 1), pipeline (kind 2)
 * and settings (kind 3) screens. The kinds share the same property slots.
 */
@Suppress("UNCHECKED_CAST")
class ClientsScreenContent {
    /**
     * Each constructor sets this once (2, 0, 3 or 1), and invoke reads it to pick a branch. It is
     * the only record of how the other slots must be cast.
     */
    private val kind: Int
    /**
     * Plays the same role in every kind: it receives the refresh, save, share, sync, stage-move
     * and export calls.
     */
    private val viewModel: CrmViewModel
    /**
     * Kind 2 stores the Strings object here, kind 0 the address state, kind 3 the manager state,
     * and kind 1 the already filtered client list.
     */
    private val firstValue: Any?
    private val secondValue: Any?
    private val thirdValue: Any?
    private val sharedState: State<*>
    /**
     * Kind 2 stores the error state here. Kinds 0 and 3 store the screen's strings object
     * (ClientsStrings or SettingsStrings), and kind 1 stores the full clients state used for the
     * loading and error checks.
     */
    private val fourthValue: Any?
    private val mainState: MutableState<*>
    /**
     * Kind 2 stores the selected client here, kind 0 the name, kind 3 the language code, and kind
     * 1 the status filter.
     */
    private val firstState: MutableState<*>
    /**
     * Kind 2 stores the show-closed toggle here, kind 0 the phone, kind 3 the syncing flag, and
     * kind 1 the category filter.
     */
    private val secondState: MutableState<*>
    /**
     * Kinds 2, 0 and 3 store their CoroutineScope here. Kind 1 launches no coroutines, so it
     * stores its error state in this slot instead.
     */
    private val fifthValue: Any?
    private val thirdState: MutableState<*>
    /**
     * Kind 2 stores the status message state here. Kinds 0 and 3 store the Context handed to share
     * or export, and kind 1 stores the client click callback.
     */
    private val sixthValue: Any?
    private val fourthState: MutableState<*>

    /**
     * Builds the pipeline screen (kind 2). showBoard goes to mainState, selected to firstState and
     * clients to sharedState, which is where renderContent casts them back from.
     */
    constructor(
        viewModel: CrmViewModel,
        strings: Strings,
        onClientClick: (CrmClient) -> Unit,
        loading: MutableState<Boolean>,
        clients: MutableState<List<CrmClient>>,
        error: MutableState<String?>,
        showBoard: MutableState<Boolean>,
        selected: MutableState<CrmClient?>,
        showClosed: MutableState<Boolean>,
        scope: CoroutineScope,
        updating: MutableState<Boolean>,
        statusMessage: MutableState<String?>,
        lastMoved: MutableState<CrmClient?>
    ) {
        this.kind = 2
        this.viewModel = viewModel
        this.firstValue = strings
        this.secondValue = onClientClick
        this.thirdValue = loading
        this.sharedState = clients
        this.fourthValue = error
        this.mainState = showBoard
        this.firstState = selected
        this.secondState = showClosed
        this.fifthValue = scope
        this.thirdState = updating
        this.sixthValue = statusMessage
        this.fourthState = lastMoved
    }

    /**
     * Builds the client form (kind 0). The loading flag goes to mainState and the saving flag to
     * sharedState, and the seven text fields are spread over the four state slots and the first
     * three value slots.
     */
    constructor(
        loading: MutableState<Boolean>,
        strings: ClientsStrings,
        name: MutableState<String>,
        phone: MutableState<String>,
        email: MutableState<String>,
        company: MutableState<String>,
        address: MutableState<String>,
        source: MutableState<String>,
        notes: MutableState<String>,
        saving: MutableState<Boolean>,
        scope: CoroutineScope,
        viewModel: CrmViewModel,
        context: Context
    ) {
        this.kind = 0
        this.mainState = loading
        this.fourthValue = strings
        this.firstState = name
        this.secondState = phone
        this.thirdState = email
        this.fourthState = company
        this.firstValue = address
        this.secondValue = source
        this.thirdValue = notes
        this.sharedState = saving
        this.fifthValue = scope
        this.viewModel = viewModel
        this.sixthValue = context
    }

    /**
     * Builds the settings screen (kind 3). The language code goes to firstState, the syncing flag
     * to secondState and the sync status to thirdState, while the four profile fields fill
     * fourthState and the first three value slots.
     */
    constructor(
        loading: MutableState<Boolean>,
        strings: SettingsStrings,
        language: MutableState<String>,
        scope: CoroutineScope,
        syncing: MutableState<Boolean>,
        viewModel: CrmViewModel,
        syncStatus: MutableState<String?>,
        company: MutableState<String>,
        manager: MutableState<String>,
        phone: MutableState<String>,
        email: MutableState<String>,
        saving: MutableState<Boolean>,
        context: Context
    ) {
        this.kind = 3
        this.mainState = loading
        this.fourthValue = strings
        this.firstState = language
        this.fifthValue = scope
        this.secondState = syncing
        this.viewModel = viewModel
        this.thirdState = syncStatus
        this.fourthState = company
        this.firstValue = manager
        this.secondValue = phone
        this.thirdValue = email
        this.sharedState = saving
        this.sixthValue = context
    }

    /**
     * Builds the client list (kind 1). filteredClients is stored as a plain list in a val, so the
     * rows shown change only when a new instance is built with a fresh list. This class only
     * writes query and the filter states; it never filters.
     */
    constructor(
        query: MutableState<String>,
        filteredClients: List<CrmClient>,
        strings: Strings,
        statusFilter: MutableState<String>,
        categoryFilter: MutableState<String>,
        managers: List<String>,
        managerFilter: MutableState<String>,
        overdueOnly: MutableState<Boolean>,
        loading: MutableState<Boolean>,
        clients: MutableState<List<CrmClient>>,
        error: MutableState<String?>,
        viewModel: CrmViewModel,
        onClientClick: (CrmClient) -> Unit
    ) {
        this.kind = 1
        this.mainState = query
        this.firstValue = filteredClients
        this.secondValue = strings
        this.firstState = statusFilter
        this.secondState = categoryFilter
        this.thirdValue = managers
        this.thirdState = managerFilter
        this.fourthState = overdueOnly
        this.sharedState = loading
        this.fourthValue = clients
        this.fifthValue = error
        this.viewModel = viewModel
        this.sixthValue = onClientClick
    }

    /**
     * Renders the pipeline screen: a board or a stage list, with loading and error states.
     */
    @Composable
    private fun renderContent(pad: PaddingValues) {
        // Column is inline, so the two returns below leave renderContent itself, not just the
        // lambda.
        Column(modifier = Modifier.fillMaxSize().padding(pad)) {
            // For this kind, thirdValue holds the loading flag.
            val loading = (thirdValue as State<Boolean>).value
            val clients = sharedState as State<List<CrmClient>>
            // The full-screen spinner appears only when nothing is cached. If loading is true and
            // one client is already present, the board or list keeps showing. This check runs
            // before the error check, so loading with an empty list hides any error.
            if (loading && clients.value.isEmpty()) {
                LoadingView()
                return
            }
            // Unlike the list screen, any non-null error replaces the pipeline even when clients
            // are already loaded.
            val error = (fourthValue as State<String?>).value
            if (error == null) {
                val strings = firstValue as Strings
                val selected = firstState as MutableState<CrmClient?>
                // mainState (showBoard) picks the layout: true shows the board, false shows the
                // stage list with its closed-stage switch.
                if ((mainState as State<Boolean>).value) {
                    // The fourth argument writes the chosen client into selected. The fifth is the
                    // onClientClick passed to the constructor.
                    PipelineBoard(
                        viewModel,
                        clients.value,
                        strings,
                        { selected.value = it },
                        secondValue as (CrmClient) -> Unit
                    )
                } else {
                    // The toggle lives in the caller's state, so the switch position persists as
                    // long as that state does.
                    val showClosed = secondState as MutableState<Boolean>
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = strings.pipeline.showTerminal,
                            modifier = Modifier.weight(1f),
                            color = AppColors.textMuted,
                            style = MaterialTheme.typography.labelMedium
                        )
                        Switch(
                            checked = showClosed.value,
                            onCheckedChange = { showClosed.value = it }
                        )
                    }
                    val scope = fifthValue as CoroutineScope
                    val updating = thirdState as MutableState<Boolean>
                    val statusMessage = sixthValue as MutableState<String?>
                    val lastMoved = fourthState as MutableState<CrmClient?>
                    // The list receives ALL_STAGES when the switch is on and ACTIVE_STAGES
                    // otherwise. Its first callback records a selection, and its second launches
                    // one coroutine per move request.
                    PipelineList(
                        clients.value,
                        if (showClosed.value) PipelineConfig.ALL_STAGES else PipelineConfig.ACTIVE_STAGES,
                        strings,
                        { selected.value = it },
                        { client: CrmClient, stage: String ->
                            scope.launch {
                                // updating is raised before the move and cleared after it.
                                // statusMessage takes whatever text moveClientToStage returns, and
                                // lastMoved is set only after that call has returned.
                                updating.value = true
                                statusMessage.value = viewModel.moveClientToStage(client, stage)
                                lastMoved.value = client
                                updating.value = false
                            }
                        }
                    )
                }
            } else {
                // Retry only calls viewModel.refresh(); this screen clears neither the error nor
                // the loading flag itself.
                ErrorView(error, onRetry = { viewModel.refresh() })
                return
            }
        }
    }

    /**
     * Callers use the instance as a composable function that takes the scaffold padding. Each
     * branch casts the slots as described in the field comments, so pairing a kind with the wrong
     * slot contents fails with ClassCastException during composition.
     */
    @Composable
    operator fun invoke(pad: PaddingValues) {
        when (kind) {
            0 -> {
                // Kind 0 shows only a spinner while loading and hides the form entirely.
                val loading = mainState as MutableState<Boolean>
                if (loading.value) {
                    LoadingView()
                } else {
                    val strings = fourthValue as ClientsStrings
                    val name = firstState as MutableState<String>
                    val phone = secondState as MutableState<String>
                    val email = thirdState as MutableState<String>
                    val company = fourthState as MutableState<String>
                    val address = firstValue as MutableState<String>
                    val source = secondValue as MutableState<String>
                    val notes = thirdValue as MutableState<String>
                    // padding(pad) comes before verticalScroll, so the scaffold insets stay
                    // outside the scrolling area, while the inner 16dp padding scrolls with the
                    // content.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(pad)
                            .verticalScroll(rememberScrollState())
                            .padding(16.dp)
                    ) {
                        // Each field writes straight into its own state, so Save and Share read
                        // whatever was typed last.
                        renderDetailField(name.value, { name.value = it }, strings.name)
                        renderDetailField(phone.value, { phone.value = it }, strings.phone)
                        renderDetailField(email.value, { email.value = it }, strings.email)
                        renderDetailField(company.value, { company.value = it }, strings.company)
                        renderDetailField(address.value, { address.value = it }, strings.address)
                        renderDetailField(source.value, { source.value = it }, strings.source)
                        // Notes use a multi-line field with at least two lines instead of the
                        // single-line renderDetailField.
                        OutlinedTextField(
                            value = notes.value,
                            onValueChange = { notes.value = it },
                            modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                            label = { Text(strings.notes) },
                            minLines = 2
                        )
                        Spacer(Modifier.height(16.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            val saving = sharedState as MutableState<Boolean>
                            val scope = fifthValue as CoroutineScope
                            // The save lambda reads all seven values inside the coroutine and
                            // passes them in the order name, phone, email, company, address,
                            // source, notes.
                            Button(
                                onClick = {
                                    scope.launch {
                                        // saving is set before saveClient and cleared after it
                                        // returns. While it is true, the button is disabled and
                                        // shows the saving label, so this button cannot start a
                                        // second save.
                                        saving.value = true
                                        viewModel.saveClient(
                                            name.value,
                                            phone.value,
                                            email.value,
                                            company.value,
                                            address.value,
                                            source.value,
                                            notes.value
                                        )
                                        saving.value = false
                                    }
                                },
                                modifier = Modifier.weight(1f),
                                enabled = !saving.value
                            ) {
                                Text(if (saving.value) strings.saving else strings.save)
                            }
                            val context = sixthValue as Context
                            // Share runs directly on the click, without a coroutine. It uses the
                            // same seven values as Save plus the Context stored for this kind, and
                            // it does not depend on a save.
                            OutlinedButton(
                                onClick = {
                                    viewModel.shareClient(
                                        context,
                                        name.value,
                                        phone.value,
                                        email.value,
                                        company.value,
                                        address.value,
                                        source.value,
                                        notes.value
                                    )
                                },
                                modifier = Modifier.weight(1f)
                            ) {
                                Text(strings.share)
                            }
                        }
                    }
                }
            }
            1 -> {
                // Kind 1 always shows the search field and the filter bar. Only the area below
                // them switches between loading, error, empty and list.
                val query = mainState as MutableState<String>
                val strings = secondValue as Strings
                Column(modifier = Modifier.fillMaxSize().padding(pad)) {
                    // testTag gives UI tests a stable handle on the search field.
                    OutlinedTextField(
                        value = query.value,
                        onValueChange = { query.value = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 8.dp)
                            .testTag("clients-search"),
                        placeholder = { Text(strings.clients.searchPlaceholder) },
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                        singleLine = true
                    )
                    val clientStrings = strings.clients
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState())
                            .padding(horizontal = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        val statusFilter = firstState as MutableState<String>
                        // "ALL" is the no-filter key shared by all three dropdowns. Any other
                        // value is a status name that strings.statusLabel turns into display text.
                        val statusLabel = if (statusFilter.value == "ALL") {
                            clientStrings.allStatuses
                        } else {
                            strings.statusLabel(statusFilter.value)
                        }
                        // The options start with ALL, followed by one pair per status name. With
                        // names [A, B], the list is [ALL→allStatuses, A→statusLabel(A),
                        // B→statusLabel(B)], and the chosen key, not its label, is stored in
                        // statusFilter.
                        val statusOptions = listOf("ALL" to clientStrings.allStatuses) +
                            (LeadDefaults.leadStatusNames as List<String>).map { it to strings.statusLabel(it) }
                        FilterDropdown(statusLabel, statusOptions) { statusFilter.value = it }

                        val categoryFilter = secondState as MutableState<String>
                        // Works like the status filter: "ALL" means no category filter, and any
                        // other value is shown through strings.categoryLabel.
                        val categoryLabel = if (categoryFilter.value == "ALL") {
                            clientStrings.allServices
                        } else {
                            strings.categoryLabel(categoryFilter.value)
                        }
                        val categoryOptions = listOf("ALL" to clientStrings.allServices) +
                            (LeadDefaults.menuTypes as List<String>).map { it to strings.categoryLabel(it) }
                        FilterDropdown(categoryLabel, categoryOptions) { categoryFilter.value = it }

                        val managerFilter = thirdState as MutableState<String>
                        // Managers have no localized label, so the stored name is shown as is, and
                        // the options pair each manager name with itself.
                        val managerLabel = if (managerFilter.value == "ALL") {
                            clientStrings.allManagers
                        } else {
                            managerFilter.value
                        }
                        val managerOptions = listOf("ALL" to clientStrings.allManagers) +
                            (thirdValue as List<String>).map { it to it }
                        FilterDropdown(managerLabel, managerOptions) { managerFilter.value = it }

                        val overdueOnly = fourthState as MutableState<Boolean>
                        // Each tap flips overdueOnly, and the clients-overdue tag identifies the
                        // chip for tests.
                        FilterChip(
                            selected = overdueOnly.value,
                            onClick = { overdueOnly.value = !overdueOnly.value },
                            label = { Text(clientStrings.overdueOnly) },
                            modifier = Modifier.testTag("clients-overdue")
                        )
                    }
                    Spacer(Modifier.height(4.dp))
                    // Loading and error are judged against the full clients list, not the filtered
                    // one. Filters that hide every client therefore lead to the empty state rather
                    // than a spinner or an error.
                    val loading = (sharedState as State<Boolean>).value
                    val clients = fourthValue as State<List<CrmClient>>
                    if (loading && clients.value.isEmpty()) {
                        LoadingView()
                    } else {
                        val error = fifthValue as State<String?>
                        // An error is shown only when no clients are cached. If clients are
                        // cached, the error is not shown and the list stays usable.
                        if (error.value != null && clients.value.isEmpty()) {
                            ErrorView(error.value!!, onRetry = { viewModel.refresh() })
                        } else {
                            val filtered = firstValue as List<CrmClient>
                            // An empty filtered list shows EmptyState, both when no clients exist
                            // and when the query and filters exclude them all.
                            if (filtered.isEmpty()) {
                                EmptyState(clientStrings.noClients)
                            } else {
                                val onClientClick = sixthValue as (CrmClient) -> Unit
                                LazyColumn(
                                    modifier = Modifier.fillMaxSize(),
                                    contentPadding = PaddingValues(12.dp),
                                    verticalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    // Each card receives the whole Strings object and the click
                                    // callback from the constructor.
                                    items(filtered) { client ->
                                        ClientCard(client, strings, onClientClick)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Kind 2 renders through renderContent, which returns early for the loading and error
            // cases.
            2 -> renderContent(pad)
            else -> {
                // Any kind other than 0, 1 or 2 lands here, and the settings constructor is the
                // only one that sets such a kind (3).
                val loading = mainState as MutableState<Boolean>
                // Unlike kind 0, the test here is inverted: the settings body renders when loading
                // is false, and the spinner shows otherwise.
                if (!loading.value) {
                    val strings = fourthValue as SettingsStrings
                    // The settings route scrolls as one column around this body.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(pad)
                            .padding(16.dp)
                    ) {
                        Text(text = strings.language, style = MaterialTheme.typography.labelLarge)
                        val language = firstState as MutableState<String>
                        Row {
                            // There are two fixed language choices. The chip whose code equals
                            // language.value is shown selected, and tapping a chip stores its
                            // code, which Sync and Export then pass on.
                            for ((code, label) in listOf(
                                "ru" to "\u0420\u0443\u0441\u0441\u043a\u0438\u0439",
                                "ka" to "\u10e5\u10d0\u10e0\u10d7\u10e3\u10da\u10d8"
                            )) {
                                FilterChip(
                                    selected = language.value == code,
                                    onClick = { language.value = code },
                                    label = { Text(label) },
                                    modifier = Modifier.padding(end = 6.dp)
                                )
                            }
                        }
                        Spacer(Modifier.height(12.dp))
                        val scope = fifthValue as CoroutineScope
                        val syncing = secondState as MutableState<Boolean>
                        val syncStatus = thirdState as MutableState<String?>
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Sync sends the current language code and stores its return value in
                            // syncStatus. Meanwhile, syncing disables the button and swaps its
                            // label.
                            OutlinedButton(
                                onClick = {
                                    scope.launch {
                                        syncing.value = true
                                        syncStatus.value = viewModel.sync(language.value)
                                        syncing.value = false
                                    }
                                },
                                enabled = !syncing.value
                            ) {
                                Text(if (syncing.value) strings.syncing else strings.sync)
                            }
                            Spacer(Modifier.width(12.dp))
                            // No status text appears until syncStatus is non-null. After that it
                            // reads as the lastSync label, a colon and the status.
                            val status = syncStatus.value
                            if (status != null) {
                                Text(
                                    text = "${strings.lastSync}: $status",
                                    color = AppColors.accent,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                        Spacer(Modifier.height(16.dp))
                        // The profile fields write straight into their states, so Save and Export
                        // read the latest input.
                        val company = fourthState as MutableState<String>
                        renderField(company.value, { company.value = it }, strings.company)
                        val manager = firstValue as MutableState<String>
                        renderField(manager.value, { manager.value = it }, strings.manager)
                        val phone = secondValue as MutableState<String>
                        renderField(phone.value, { phone.value = it }, strings.phone)
                        val email = thirdValue as MutableState<String>
                        renderField(email.value, { email.value = it }, strings.email)
                        Spacer(Modifier.height(16.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            val saving = sharedState as MutableState<Boolean>
                            Button(
                                onClick = {
                                    scope.launch {
                                        // saveProfile receives company, manager, phone and email,
                                        // in that order. The saving flag guards this button the
                                        // same way as on the client form.
                                        saving.value = true
                                        viewModel.saveProfile(company.value, manager.value, phone.value, email.value)
                                        saving.value = false
                                    }
                                },
                                modifier = Modifier.weight(1f),
                                enabled = !saving.value
                            ) {
                                Text(if (saving.value) strings.saving else strings.save)
                            }
                            val context = sixthValue as Context
                            // Export is enabled only while syncStatus is non-null. It passes that
                            // status and the language code ahead of the four profile fields and
                            // runs directly on the click.
                            OutlinedButton(
                                onClick = {
                                    viewModel.exportProfile(
                                        context,
                                        syncStatus.value,
                                        language.value,
                                        company.value,
                                        manager.value,
                                        phone.value,
                                        email.value
                                    )
                                },
                                modifier = Modifier.weight(1f),
                                enabled = syncStatus.value != null
                            ) {
                                Text(strings.export)
                            }
                        }
                    }
                } else {
                    LoadingView()
                }
            }
        }
    }

    companion object {
        /**
         * Single-line outlined text field with a floating [label] for the settings screen.
         */
        @JvmStatic
        @Composable
        fun renderField(value: String, onValueChange: (String) -> Unit, label: String) {
            // The 3dp vertical padding spaces the stacked fields, and singleLine keeps each entry
            // to one line.
            OutlinedTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                label = { Text(label) },
                singleLine = true
            )
        }

        /**
         * Single-line outlined text field with a floating [label] for the client form.
         */
        @JvmStatic
        @Composable
        fun renderDetailField(value: String, onValueChange: (String) -> Unit, label: String) {
            // The body is identical to renderField, so a change meant for both screens must be
            // made in both helpers.
            OutlinedTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                label = { Text(label) },
                singleLine = true
            )
        }
    }
}
