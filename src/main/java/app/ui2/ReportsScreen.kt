/*
 * Renders a sales report from the view model's deal and client flows for a period the user picks
 * with chips. DealReport turns the deals and the period into KPIs, a stage funnel, a monthly
 * weighted forecast and owner and brand breakdowns, while the client funnel is computed from the
 * clients directly. StatTile draws each KPI, and Section draws every list as rows of text cells,
 * with a fallback line when a list is empty. A sync is requested once when the screen enters
 * composition, and the progress bar and error line follow the view model's flows.
 */
package app.ui2

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.crm.DealReport
import app.crm.Period
import app.crm.viewmodel.CrmViewModel
import app.ui.screen.RegistryScreen
import app.ui.theme.AppColors

/**
 * The reports (MapScreenContent's report body, as an ordinary composable): a period, the KPI
 * tiles, the stage funnel, the weighted forecast, deals by owner and by brand, and the clients by
 * status, computed from the deals and clients the server returns.
 */
@Composable
fun ReportsScreen(vm: CrmViewModel) {
    val s = vm.getLocaleConfig()
    val r = s.reports
    val deals by vm.dealsFlow.collectAsState()
    val clients by vm.contactsFlow.collectAsState()
    // savingFlow drives the progress bar, and any non-null selectedFlow value is shown as the
    // error line.
    val loading by vm.savingFlow.collectAsState()
    val error by vm.selectedFlow.collectAsState()
    // Month is the starting period; the choice is remembered only while this screen stays in
    // composition.
    var period by remember { mutableStateOf(Period.MONTH) }
    LaunchedEffect(Unit) { vm.sync() }
    // Recomputed only when the deal list or the period changes, so recompositions from the loading
    // or error flows reuse it.
    val report = remember(deals, period) { DealReport(deals, period) }

    RegistryScreen(r.title) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
            error?.let { Text(it, color = AppColors.error) }
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Chips appear in the order month, quarter, year, all; tapping one sets period,
                // which re-keys the report above.
                listOf(Period.MONTH to r.periodMonth, Period.QUARTER to r.periodQuarter, Period.YEAR to r.periodYear, Period.ALL to r.periodAll)
                    .forEach { (p, label) -> FilterChip(period == p, { period = p }, label = { Text(label) }) }
            }
            val k = report.kpis
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                StatTile(r.kpiOpen, k.openCount.toString(), k.openSums, Modifier.weight(1f))
                StatTile(r.kpiWon, k.wonCount.toString(), k.wonSums, Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A null conversion shows an em dash, while 25 becomes "25%". Both lower tiles
                // pass an empty caption, so StatTile draws no third line.
                StatTile(r.kpiConversion, k.conversionPercent?.let { "$it%" } ?: "\u2014", "", Modifier.weight(1f))
                StatTile(r.kpiAvgCycle, k.avgCycleDays?.let { "$it ${r.days}" } ?: "\u2014", "", Modifier.weight(1f))
            }
            Section(r.funnelTitle, report.funnel.map { listOf(s.stageName(it.stage), "${it.count}", it.sums) }, r.empty)
            Section(r.forecastTitle, report.forecast.map { listOf(it.month, it.weighted) }, r.empty)
            // Deals with an empty owner key are listed under the noOwner label, the same way empty
            // brands get noBrand below.
            Section(r.byOwnerTitle, report.byOwner.map { listOf(it.key.ifEmpty { r.noOwner }, "${r.colOpen} ${it.open}", "${r.colWon} ${it.won}", it.sums) }, r.empty)
            Section(r.byBrandTitle, report.byBrand.map { listOf(it.key.ifEmpty { r.noBrand }, "${r.colOpen} ${it.open}", "${r.colWon} ${it.won}", it.sums) }, r.empty)
            // Not remembered, so the client funnel is rebuilt on every recomposition from the
            // current client list.
            Section(r.clientFunnelTitle, DealReport.clientFunnel(clients).map { listOf(s.statusLabel(it.status), "${it.count}") }, r.empty)
        }
    }
}

/** A KPI tile: label, value and a caption under it. */
@Composable
private fun StatTile(label: String, value: String, caption: String, modifier: Modifier) {
    Card(modifier, colors = CardDefaults.cardColors(containerColor = AppColors.columnBackground)) {
        Column(Modifier.padding(10.dp)) {
            Text(label, color = AppColors.textSecondary, style = MaterialTheme.typography.labelSmall)
            Text(value, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            // An empty caption omits this line, so tiles without one are shorter.
            if (caption.isNotEmpty()) Text(caption, color = AppColors.textSecondary, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** A titled section: one line of cells per row, or [empty] when there are none. */
@Composable
private fun Section(title: String, rows: List<List<String>>, empty: String) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        // The fallback line shows when there are no rows; the loop below then draws nothing.
        if (rows.isEmpty()) Text(empty, color = AppColors.textMuted, style = MaterialTheme.typography.bodySmall)
        rows.forEach { cells ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The first cell takes the free width and the rest follow in the secondary colour.
                // Each row must have at least one cell, and every caller here passes two or more.
                Text(cells.first(), Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                cells.drop(1).forEach { Text(it, color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall) }
            }
        }
    }
}
