/*
 * Draws one of two screen parts from a single set of untyped slots, chosen by the integer mode
 * that each public constructor fixes. The top-bar constructor stores each argument in its
 * same-named slot, while the report constructor reuses those slots for loading flags, entries,
 * error text, KPIs and report lists. When the part is composed, invoke branches on mode and casts
 * each slot back to the type that constructor put there. Both paths only build composables and
 * action objects; they never write state here.
 */
package app.ui.screen

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.crm.DealKpis
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.ViewModelAction
import app.i18n.MapScreenStrings
import app.map.MapAction
import app.ui.icons.ToolbarIcon
import app.ui2.DealsScreens
import app.ui2.ReportSections
import kotlinx.coroutines.CoroutineScope
import org.osmdroid.views.MapView

// Mode 0 renders the scaffold's top bar actions, mode 1 the report body; both share the same slots.
class MapScreenContent private constructor(
    private val mode: Int,
    private val strings: MapScreenStrings,
    private val titleState: State<*>,
    private val context: Any,
    private val launcher: Any,
    private val mapView: Any,
    private val viewModel: CrmViewModel,
    private val selectionState: State<*>,
    private val scope: Any,
    private val listState: State<*>,
    private val summaryState: Any,
    private val itemsState: Any,
) {
    /**
     * Top-bar form: mode 0, and every argument lands in the slot of the same name, so the mode 0
     * branch can cast each slot straight back to its declared type.
     */
    constructor(
        strings: MapScreenStrings,
        titleState: MutableState<String>,
        context: Context,
        launcher: ManagedActivityResultLauncher<*, *>,
        mapView: MapView,
        viewModel: CrmViewModel,
        selectionState: MutableState<*>,
        scope: CoroutineScope,
        listState: MutableState<*>,
        summaryState: MutableState<*>,
        itemsState: MutableState<*>,
    ) : this(
        0,
        strings,
        titleState,
        context,
        launcher,
        mapView,
        viewModel,
        selectionState,
        scope,
        listState,
        summaryState,
        itemsState,
    )

    /**
     * Report form: mode 1, with slots reused by position. Loading goes to titleState, entries to
     * selectionState, error to listState, owners to context, sources to launcher, won to mapView,
     * lost to scope, kpis to summaryState and stages to itemsState. Any change to this order must
     * be matched in the else branch of invoke, or its casts fail at run time.
     */
    constructor(
        loadingState: MutableState<*>,
        entriesState: MutableState<*>,
        errorState: MutableState<*>,
        viewModel: CrmViewModel,
        strings: MapScreenStrings,
        kpis: DealKpis,
        stages: List<*>,
        owners: List<*>,
        sources: List<*>,
        won: List<*>,
        lost: List<*>,
    ) : this(
        1,
        strings,
        loadingState,
        owners,
        sources,
        won,
        viewModel,
        entriesState,
        lost,
        errorState,
        kpis,
        stages,
    )

    /**
     * The parameter is ignored in mode 0; the report branch requires it to be the scaffold's
     * PaddingValues.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scopeOrPadding: Any) {
        // Only modes 0 and 1 are ever built, so the else branch is the report.
        when (mode) {
            0 -> {
                val queryState = titleState as MutableState<String>
                // The setter is remembered per state object, so the search field gets the same
                // instance across recompositions until a different MutableState is passed.
                DealsScreens.SearchField(
                    queryState.value,
                    strings,
                    remember(queryState) { StateSetter(0, queryState) },
                )
                // This first button's action is built from the context, launcher, map view, view
                // model, strings and selection state.
                IconButton(
                    onClick = MapAction(
                        context as Context,
                        launcher as ManagedActivityResultLauncher<*, *>,
                        mapView as MapView,
                        viewModel,
                        strings,
                        selectionState as MutableState<*>,
                    ),
                ) {
                    ToolbarIcon(strings, 24)()
                }
                // The same toggle state feeds both the second button's action and its icon
                // content, so the icon is read from the state the action receives.
                val toggleState = listState as MutableState<*>
                IconButton(
                    onClick = MapAction(
                        mapView as MapView,
                        scope as CoroutineScope,
                        toggleState,
                        viewModel,
                        strings,
                        summaryState as MutableState<*>,
                    ),
                ) {
                    ToggleIconContent(strings, toggleState, 10)()
                }
                // remember has no keys here, so the StateAction keeps the itemsState it captured
                // on first composition for as long as this call stays in the composition.
                IconButton(onClick = remember { StateAction(10, itemsState as MutableState<*>) }) {
                    ToolbarIcon(strings, 25)()
                }
            }
            else -> {
                val padding = scopeOrPadding as PaddingValues
                // The loading flag is in titleState and the entries list is in selectionState. The
                // spinner shows only while loading with no entries yet. For example, loading true
                // with three entries already present still draws the report below.
                if ((titleState.value as Boolean) && (selectionState.value as List<*>).isEmpty()) {
                    LoadingContent(null)
                } else {
                    // In report mode, listState carries the error text; null means there is no
                    // error and the report is drawn.
                    val error = listState.value as String?
                    if (error == null) {
                        // The scaffold padding is applied outside the scroll and the 12.dp padding
                        // inside it, so the inner margin scrolls with the content.
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(padding)
                                .verticalScroll(rememberScrollState())
                                .padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            val kpis = summaryState as DealKpis
                            val reports = strings.reports
                            // Each tile has weight 1f, so the two tiles in a row split the width
                            // equally after the 8.dp gap.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                ReportSections.StatTile(
                                    reports.totalLabel,
                                    kpis.total.toString(),
                                    kpis.totalCaption,
                                    Modifier.weight(1f),
                                )
                                ReportSections.StatTile(
                                    reports.activeLabel,
                                    kpis.active.toString(),
                                    kpis.activeCaption,
                                    Modifier.weight(1f),
                                )
                            }
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // A null rate shows a dash; a rate of 42 becomes "42%". The same
                                // fallback applies to the average, which gets the unit appended.
                                val rate = kpis.ratePercent?.let { "$it%" } ?: "\u2014"
                                ReportSections.StatTile(reports.rateLabel, rate, "", Modifier.weight(1f))
                                val average = kpis.average?.let { "$it ${reports.averageUnit}" } ?: "\u2014"
                                ReportSections.StatTile(reports.averageLabel, average, "", Modifier.weight(1f))
                            }
                            // The stages list was stored in itemsState by the report constructor.
                            val stages = itemsState as List<*>
                            ReportSections.Section(reports.stagesTitle) {
                                ReportListContent(stages, strings, 0)()
                            }
                            // The owners list sits in the context slot and is the only list drawn
                            // through the two-argument ReportListContent constructor.
                            val owners = context as List<*>
                            ReportSections.Section(reports.ownersTitle) {
                                ReportListContent(strings, owners)()
                            }
                            val sources = launcher as List<*>
                            ReportSections.Section(reports.sourcesTitle) {
                                ReportListContent(sources, strings, 2)()
                            }
                            val won = mapView as List<*>
                            ReportSections.Section(reports.wonTitle) {
                                ReportListContent(won, strings, 3)()
                            }
                            // The lost list was stored in the scope slot.
                            val lost = scope as List<*>
                            ReportSections.Section(reports.lostTitle) {
                                ReportListContent(lost, strings, 4)()
                            }
                            // This spacer leaves 24.dp of empty space at the end of the scrolled
                            // column.
                            Spacer(Modifier.height(24.dp))
                        }
                    } else {
                        // The error branch shows the text together with a ViewModelAction bound to
                        // the view model.
                        ErrorContent(error, ViewModelAction(viewModel, 4))
                    }
                }
            }
        }
    }
}
