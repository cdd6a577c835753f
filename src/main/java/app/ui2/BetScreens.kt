/*
 * Renders the deals tab of a CRM: a searchable list or a stage board of deals, fed by the view
 * model's flows, plus dialogs for creating, editing and moving deals. BetListScreen owns the
 * screen state, filters deals by title and hands the result to either DealBoard, with one column
 * per view-model stage, or DealList, which adds stage, currency and brand filters and sorting. A
 * board card opens the editor and a list card opens the status dialog. Saving from either routes
 * the resulting deal through requestClientCode, which may raise a dialog that sends a client code
 * through the view model. LabeledToggle supplies the chip-plus-menu used by the filters and the
 * status dialog, and isOverdue decides when a card's due date turns red.
 */
package app.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.crm.CrmClient
import app.crm.CrmDeal
import app.crm.PipelineConfig
import app.crm.viewmodel.CrmViewModel
import app.i18n.Strings
import app.ui.CurrencyFormats
import app.ui.theme.AppColors
import app.ui.resolveClientCode
import app.ui.screen.ClientNavigation
import app.ui.screen.EmptyState
import app.ui.screen.RegistryScreen
import kotlinx.coroutines.launch
import java.time.LocalDate

/** The Deals tab: the deals screen, whose cards open no client page. */
@Composable
fun DealsScreen(vm: CrmViewModel) = BetListScreen(vm) {}

// ── Экран сделок ───────────────────────────────────────────────────────
@Composable
fun BetListScreen(vm: CrmViewModel, nav: ClientNavigation) {
    // s is the localized string set; it is handed to every child composable below as strings.
    val s            = vm.getLocaleConfig()
    val deals        by vm.dealsFlow.collectAsState()
    // Contacts are kept as a State object rather than a delegated value so that requestClientCode,
    // called later from click callbacks, reads the client list current at that moment instead of a
    // value captured during composition.
    val clientsState = vm.contactsFlow.collectAsState()
    // Only the board columns come from this flow; the status dialog and the list's stage filter
    // use the fixed PipelineConfig.ALL_STAGES list.
    val stages       by vm.stages.collectAsState()
    // While busy, a progress bar sits above the search field; the content below stays interactive.
    val isLoading    by vm.busyFlow.collectAsState()
    val scope        = rememberCoroutineScope()

    // Saveable, so the chosen view and the search text survive configuration changes, while the
    // dialog states below use plain remember and are dropped then.
    var boardMode by rememberSaveable { mutableStateOf(false) }
    var query     by rememberSaveable { mutableStateOf("") }

    // ── Диалоги ──────────────────────────────────────────────────────────
    var editingDeal by remember { mutableStateOf<CrmDeal?>(null) }
    // Each dialog has its own state: showCreate for a new deal, editingDeal for the editor,
    // statusDeal for the status dialog; a null deal means that dialog is closed.
    var showCreate  by remember { mutableStateOf(false) }
    var statusDeal  by remember { mutableStateOf<CrmDeal?>(null) }
    // Held as the MutableState itself, not a delegate, because requestClientCode writes to it from
    // outside this function; a non-null pair opens the client-code dialog for that deal and code.
    val pendingCode = remember { mutableStateOf<Pair<CrmDeal, String>?>(null) }

    // Keyed on Unit, so the check runs once when the screen enters composition, and it refreshes
    // only when no contacts are loaded yet.
    LaunchedEffect(Unit) {
        if (clientsState.value.isEmpty()) vm.refresh()
    }

    RegistryScreen(
        s.deals.title,
        actions = {
            TextButton(onClick = { boardMode = !boardMode }) {
                // The button names the view it switches to: in board mode it offers the list view,
                // in list mode the board view.
                Text(if (boardMode) s.deals.listView else s.deals.boardView)
            }
            TextButton(onClick = { showCreate = true }) {
                Text(s.deals.add)
            }
        },
    ) {
        Column(Modifier.fillMaxSize()) {
            if (isLoading) {
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }
            OutlinedTextField(
                value         = query,
                onValueChange = { query = it },
                modifier      = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                singleLine    = true,
                placeholder   = { Text(s.deals.search) },
            )
            // Case-insensitive substring match on the title; a blank or whitespace-only query
            // keeps every deal. Example: query "sup" keeps "Supply contract" and "Resupply". The
            // result feeds both views, and DealList applies its own filters on top of it.
            val shown = deals.filter { query.isBlank() || it.title.contains(query, ignoreCase = true) }
            if (boardMode) {
                // Board cards open the full editor, whereas the list below opens the status dialog
                // instead.
                DealBoard(
                    deals          = shown,
                    stages         = stages,
                    strings        = s,
                    onSelect       = { editingDeal = it },
                    onChangeStatus = { statusDeal = it },
                )
            } else {
                DealList(
                    vm       = vm,
                    deals    = shown,
                    strings  = s,
                    onSelect = { statusDeal = it },
                    nav      = nav,
                )
            }
        }
    }

    // ── Новая сделка ─────────────────────────────────────────────────────
    if (showCreate) {
        // The creation dialog gets no deal; whatever it reports as saved is checked for a client
        // code, and the second callback argument is ignored.
        DealEditorDialog(
            vm        = vm,
            clients   = clientsState.value,
            onDismiss = { showCreate = false },
            onSaved   = { saved, _ -> requestClientCode(clientsState, pendingCode, saved) },
        )
    }

    // ── Редактирование сделки ────────────────────────────────────────────
    editingDeal?.let { deal ->
        DealEditorDialog(
            vm        = vm,
            clients   = clientsState.value,
            deal      = deal,
            onDismiss = { editingDeal = null },
            onSaved   = { saved, _ -> requestClientCode(clientsState, pendingCode, saved) },
        )
    }

    // ── Смена статуса ────────────────────────────────────────────────────
    statusDeal?.let { deal ->
        var note by remember(deal.id) { mutableStateOf("") }
        // Note and stage are keyed on deal.id, so opening the dialog for another deal resets them
        // to an empty note and that deal's current stage, while recomposition for the same deal
        // keeps the edits.
        var stage by remember(deal.id) { mutableStateOf(deal.stage) }
        // On confirm the dialog closes first, then the note update is launched in the screen's
        // coroutine scope and the client-code check runs at once on the locally copied deal,
        // without waiting for the update to finish.
        AlertDialog(
            onDismissRequest = { statusDeal = null },
            confirmButton = {
                TextButton(onClick = {
                    val text = note.trim()
                    val moved = deal.copy(stage = stage)
                    statusDeal = null
                    scope.launch { vm.updateStatusNote(moved, text) }
                    requestClientCode(clientsState, pendingCode, moved)
                }) {
                    Text(s.common.save)
                }
            },
            dismissButton = {
                TextButton(onClick = { statusDeal = null }) {
                    Text(s.common.cancel)
                }
            },
            title = { Text(s.deals.statusTitle) },
            text  = {
                Column {
                    // The status menu: one item per stage.
                    LabeledToggle(s.deals.fieldStage, s.stageName(stage)) { close ->
                        PipelineConfig.ALL_STAGES.forEach { st ->
                            DropdownMenuItem(text = { Text(s.stageName(st)) }, onClick = { stage = st; close() })
                        }
                    }
                    // The note is trimmed only on save, so leading and trailing spaces typed here
                    // are not sent.
                    OutlinedTextField(value = note, onValueChange = { note = it }, label = { Text(s.deals.fieldNotes) })
                }
            },
        )
    }

    // ── Код клиента ──────────────────────────────────────────────────────
    pendingCode.value?.let { (deal, code) ->
        val client = clientsState.value.firstOrNull { it.id == deal.clientId }
        // client is looked up by deal.clientId at composition and is null when no contact matches;
        // it is passed as is to sendClientCode.
        AlertDialog(
            onDismissRequest = { pendingCode.value = null },
            confirmButton = {
                TextButton(onClick = {
                    pendingCode.value = null
                    scope.launch { vm.sendClientCode(client, code) }
                }) {
                    Text(s.deals.send)
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingCode.value = null }) {
                    Text(s.common.cancel)
                }
            },
            title = { Text("${s.deals.clientCode}: $code") },
        )
    }
}

// ── Кнопка фильтра с выпадающим меню ─────────────────────────────────────
@Composable
fun LabeledToggle(
    label: String, value: String?,
    buttons: @Composable ColumnScope.(close: () -> Unit) -> Unit,
) {
    // open is local to each toggle instance, so several toggles on one row open and close
    // independently.
    var open by remember { mutableStateOf(false) }
    Box {
        // The chip shows the current value when one is set and the label when value is null; the
        // stage filter, for example, shows its column label until a stage is chosen.
        AssistChip(
            onClick = { open = true },
            label   = { Text(value ?: label, maxLines = 1) },
        )
        DropdownMenu(
            expanded         = open,
            onDismissRequest = { open = false },
        ) {
            // The items receive a callback that only collapses the menu; each item sets its own
            // state and then calls it.
            buttons { open = false }
        }
    }
}

// ── Карточка сделки ──────────────────────────────────────────────────────
@Composable
fun DealCard(deal: CrmDeal, strings: Strings, onClick: () -> Unit, accent: Color?) {
    // expanded is per card and not saveable; it only lifts the one-line limit on the title.
    var expanded by remember { mutableStateOf(false) }
    // The whole card triggers onClick, while the arrow button inside handles its own taps to
    // toggle expansion.
    Card(
        modifier = Modifier.fillMaxWidth().clickable { onClick() },
        colors   = CardDefaults.cardColors(containerColor = AppColors.cardBackground),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    deal.title,
                    modifier   = Modifier.weight(1f),
                    fontWeight = FontWeight.SemiBold,
                    maxLines   = if (expanded) Int.MAX_VALUE else 1,
                    style      = MaterialTheme.typography.bodyMedium,
                )
                TextButton(onClick = { expanded = !expanded }) {
                    Text(if (expanded) "▲" else "▼")
                }
            }
            // With a null accent the stage name uses the default text colour; DealList passes the
            // stage colour, DealBoard passes null because its column header already shows it.
            Text(
                strings.stageName(deal.stage),
                color = accent ?: Color.Unspecified,
                style = MaterialTheme.typography.labelSmall,
            )
            // A blank due-date string is treated like a missing one and shows nothing; otherwise
            // the raw string is shown unformatted, in the error colour when isOverdue reports it
            // as past.
            deal.expectedCloseAt?.takeIf { it.isNotBlank() }?.let { due ->
                Text(
                    due,
                    color = if (isOverdue(deal)) MaterialTheme.colorScheme.error else AppColors.textSecondary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

// ── Доска по этапам ──────────────────────────────────────────────────────
@Composable
fun DealBoard(
    deals: List<CrmDeal>,
    stages: List<String>,
    strings: Strings,
    onSelect: (CrmDeal) -> Unit,
    onChangeStatus: (CrmDeal) -> Unit,
) {
    Row(
        modifier              = Modifier.fillMaxSize().horizontalScroll(rememberScrollState()).padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // One column per entry in stages; a deal whose stage is not in that list appears in no
        // column, and a repeated stage entry would show the same deals twice.
        for (stage in stages) {
            val stageDeals = deals.filter { it.stage == stage }
            // The total is computed per column from only that column's deals, with null as the
            // first argument to sumByCurrency.
            val total = CurrencyFormats.sumByCurrency(null, stageDeals)
            // Fixed 280dp columns inside the horizontally scrolling row let any number of stages
            // fit by scrolling sideways.
            Column(
                Modifier
                    .width(280.dp)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(12.dp))
                    .background(AppColors.columnBackground)
                    .padding(8.dp)
            ) {
                // Заголовок колонки: цвет этапа, название, количество
                Row(
                    modifier          = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The dot colour comes from PipelineConfig.stageColor, wrapped in the Color
                    // constructor.
                    Box(Modifier.size(8.dp).clip(CircleShape).background(Color(PipelineConfig.stageColor(stage))))
                    Spacer(Modifier.width(6.dp))
                    Text(
                        strings.stageName(stage),
                        modifier   = Modifier.weight(1f),
                        fontWeight = FontWeight.SemiBold,
                        style      = MaterialTheme.typography.titleSmall,
                    )
                    // The count covers the stage's deals after the search filter; with query "sup"
                    // and three matching deals in a stage it shows 3.
                    Text(
                        stageDeals.size.toString(),
                        color = AppColors.textSecondary,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                // The total line is hidden whenever sumByCurrency has nothing to show for this
                // stage.
                if (total.isNotEmpty()) {
                    Text(
                        total,
                        modifier = Modifier.padding(horizontal = 4.dp),
                        color    = AppColors.textSecondary,
                        style    = MaterialTheme.typography.labelSmall,
                    )
                }
                Spacer(Modifier.height(4.dp))
                // An empty stage still keeps its column with a placeholder, so the board does not
                // lose columns as deals move between stages.
                if (stageDeals.isEmpty()) {
                    Box(
                        Modifier.fillMaxWidth().padding(vertical = 16.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            strings.deals.empty,
                            color = AppColors.textMuted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                } else {
                    // Bounded by the column's fillMaxHeight, this lazy list scrolls each stage's
                    // cards on its own.
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // A tapped card goes to onSelect, which BetListScreen maps to the editor.
                        items(stageDeals) { deal ->
                            DealCard(deal, strings, onClick = { onSelect(deal) }, accent = null)
                        }
                    }
                }
            }
        }
    }
}

// Показывает код клиента для сделки, если для неё есть код
fun requestClientCode(
    clients: State<List<CrmClient>>,
    pending: MutableState<Pair<CrmDeal, String>?>,
    deal: CrmDeal,
) {
    // Matches on id against the current contacts; when none matches, resolveClientCode receives
    // null for the client.
    val client = clients.value.firstOrNull { it.id == deal.clientId }
    val code = resolveClientCode(deal, client)
    // Nothing opens when no code resolves, so such a save ends silently; a new code replaces any
    // pair still pending.
    if (code != null) {
        pending.value = deal to code
    }
}

// ── Список сделок с фильтрами ────────────────────────────────────────────
@Composable
fun DealList(
    vm: CrmViewModel,
    deals: List<CrmDeal>,
    strings: Strings,
    onSelect: (CrmDeal) -> Unit,
    nav: ClientNavigation,
) {
    // ── Фильтры ──────────────────────────────────────────────────────────
    var filterStage    by rememberSaveable { mutableStateOf<String?>(null) }
    // Filters and sort key are saveable; null means no filter, and the sort key is "date",
    // "amount" or "stage", with any other value falling back to the close-date order.
    var filterCurrency by rememberSaveable { mutableStateOf<String?>(null) }
    var filterSector   by rememberSaveable { mutableStateOf<String?>(null) }
    var filterSort     by rememberSaveable { mutableStateOf("date") }

    val sectorOptions = remember(deals) {
        // Brand options come from the deals passed in, so they already reflect the search query;
        // blanks are dropped and duplicates collapsed, e.g. brands "B", "", "A", "B" give the
        // options "A", "B".
        deals.mapNotNull { it.brand?.takeIf { sector -> sector.isNotBlank() } }.distinct().sorted()
    }

    // Recomputed only when the deals or one of the four choices changes; every set filter must
    // match, e.g. stage "WON" with currency and brand unset keeps every WON deal whatever its
    // currency.
    val visible = remember(deals, filterStage, filterCurrency, filterSector, filterSort) {
        val filtered = deals.filter { d ->
            (filterStage == null || d.stage == filterStage) &&
                (filterCurrency == null || d.currency == filterCurrency) &&
                (filterSector == null || d.brand == filterSector)
        }
        // "stage" sorts the raw stage strings alphabetically, not in pipeline order. The default
        // sorts expectedCloseAt as strings, which matches date order only for yyyy-MM-dd values; null due
        // dates end up last in descending order.
        when (filterSort) {
            "amount" -> filtered.sortedByDescending { it.amount }
            "stage"  -> filtered.sortedBy { it.stage }
            else     -> filtered.sortedByDescending { it.expectedCloseAt }
        }
    }

    Column(Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment     = Alignment.CenterVertically,
        ) {
            val d = strings.deals
            // ── Этап ────────────────────────────────────────────────────
            LabeledToggle(d.colStage, filterStage?.let { strings.stageName(it) }) { close ->
                DropdownMenuItem(text = { Text(strings.common.all) }, onClick = { filterStage = null; close() })
                // Offers the fixed PipelineConfig.ALL_STAGES list, not the stages from the view model that the
                // board columns use.
                PipelineConfig.ALL_STAGES.forEach { stage ->
                    DropdownMenuItem(
                        text    = { Text(strings.stageName(stage)) },
                        onClick = { filterStage = stage; close() },
                    )
                }
            }
            // ── Валюта ──────────────────────────────────────────────────
            LabeledToggle(d.fieldCurrency, filterCurrency) { close ->
                DropdownMenuItem(text = { Text(strings.common.all) }, onClick = { filterCurrency = null; close() })
                // Currencies come from the fixed PipelineConfig.CURRENCIES list, so a deal in any
                // other currency shows only while this filter is off.
                PipelineConfig.CURRENCIES.forEach { currency ->
                    DropdownMenuItem(
                        text    = { Text(currency) },
                        onClick = { filterCurrency = currency; close() },
                    )
                }
            }
            // ── Сектор ──────────────────────────────────────────────────
            LabeledToggle(d.colBrand, filterSector) { close ->
                DropdownMenuItem(text = { Text(strings.common.all) }, onClick = { filterSector = null; close() })
                // Each item sets the filter to the exact brand string, which visible then compares
                // by equality.
                sectorOptions.forEach { sector ->
                    DropdownMenuItem(
                        text    = { Text(sector) },
                        onClick = { filterSector = sector; close() },
                    )
                }
            }
            // ── Сортировка ──────────────────────────────────────────────
            val sortTitle = when (filterSort) {
                "amount" -> d.sortAmount
                "stage"  -> d.sortStage
                else     -> d.sortCloseDate
            }
            // The chip title derives from filterSort above, so an unknown key reads as the
            // close-date sort, matching how visible sorts it.
            LabeledToggle(d.sort, sortTitle) { close ->
                listOf(
                    "date"   to d.sortCloseDate,
                    "amount" to d.sortAmount,
                    "stage"  to d.sortStage,
                ).forEach { (key, title) ->
                    DropdownMenuItem(
                        text    = { Text(title) },
                        onClick = { filterSort = key; close() },
                    )
                }
            }
        }

        // Column is inline, so this return leaves DealList entirely; the filter row already
        // emitted stays on screen and only the list is replaced by the empty state.
        if (visible.isEmpty()) {
            EmptyState(strings.deals.empty)
            return
        }

        LazyColumn(
            modifier            = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // List cards are tinted by their stage colour, since the list has no stage columns to
            // show it.
            items(visible) { deal ->
                DealCard(
                    deal,
                    strings,
                    onClick = { onSelect(deal) },
                    accent  = Color(PipelineConfig.stageColor(deal.stage)),
                )
            }
        }
    }
}

// Просрочена: есть срок, сделка не закрыта (WON/LOST) и срок раньше сегодняшнего дня
fun isOverdue(d: CrmDeal): Boolean {
    // Today comes from the system clock in the default time zone, read on each call.
    val today = LocalDate.now()
    val raw = d.expectedCloseAt?.takeIf { it.isNotBlank() } ?: return false
    if (d.stage == "WON" || d.stage == "LOST") return false
    // LocalDate.parse accepts only ISO yyyy-MM-dd text, so any other format yields null and counts
    // as not overdue; isBefore is strict, so a deal due today is not yet overdue.
    return runCatching { LocalDate.parse(raw) }.getOrNull()
        ?.isBefore(today) == true
}
