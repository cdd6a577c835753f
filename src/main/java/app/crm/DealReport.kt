package app.crm

import app.ui.CurrencyFormats
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * The reports' figures, computed from the deals the server returns: open deals as they stand,
 * won and lost ones by the date they closed within [period] (counted from the start of this
 * month, quarter or year, in UTC; ALL has no start).
 */
class DealReport(deals: List<CrmDeal>, period: Period, today: LocalDate = LocalDate.now(ZoneOffset.UTC)) {
    private val start: String? = when (period) {
        Period.MONTH -> today.withDayOfMonth(1)
        Period.QUARTER -> today.withDayOfMonth(1).withMonth((today.monthValue - 1) / 3 * 3 + 1)
        Period.YEAR -> today.withDayOfYear(1)
        Period.ALL -> null
    }?.toString()

    // ISO dates and instants compare as text.
    private fun inPeriod(at: String?) = at != null && (start == null || at >= start)

    private val open = deals.filter { it.isOpen() }
    private val won = deals.filter { it.stage == "WON" && inPeriod(it.wonAt) }
    private val lost = deals.filter { it.stage == "LOST" && inPeriod(it.lostAt) }

    val kpis = DealKpis(
        openCount = open.size,
        openSums = CurrencyFormats.sumByCurrency(null, open),
        wonCount = won.size,
        wonSums = CurrencyFormats.sumByCurrency(null, won),
        conversionPercent = if (won.size + lost.size == 0) null else Math.round(won.size * 100.0 / (won.size + lost.size)).toInt(),
        avgCycleDays = won.mapNotNull { d ->
            runCatching { Duration.between(Instant.parse(d.createdAt), Instant.parse(d.wonAt)).toDays() }.getOrNull()
        }.takeIf { it.isNotEmpty() }?.average()?.let { Math.round(it).toInt() },
    )

    /** Open deals per active stage. */
    val funnel = PipelineConfig.ACTIVE_STAGES.map { stage ->
        open.filter { it.stage == stage }.let { FunnelRow(stage, it.size, CurrencyFormats.sumByCurrency(null, it)) }
    }

    /** Open deals by expected-close month (yyyy-MM), each amount weighted by its probability. */
    val forecast = open.filter { !it.expectedCloseAt.isNullOrBlank() && it.amount != null }
        .groupBy { it.expectedCloseAt!!.take(7) }.toSortedMap()
        .map { (month, ds) -> ForecastRow(month, CurrencyFormats.sumByCurrency(null, ds.map { it.copy(amount = it.amount!! * it.probability / 100) })) }

    val byOwner = aggregate(deals) { it.ownerEmail ?: it.ownerSub }
    val byBrand = aggregate(deals) { it.brand }

    /** Rows per key (a blank key is ""): open count, won count in the period and the open amounts. */
    private fun aggregate(deals: List<CrmDeal>, key: (CrmDeal) -> String?): List<AggRow> =
        deals.groupBy { key(it)?.trim().orEmpty() }.toSortedMap().map { (k, ds) ->
            val openOnes = ds.filter { it in open }
            AggRow(k, openOnes.size, ds.count { it in won }, CurrencyFormats.sumByCurrency(null, openOnes))
        }.filter { it.open + it.won > 0 }

    companion object {
        /** Clients per lead status, in the statuses' order; statuses with none are left out. */
        @Suppress("UNCHECKED_CAST")
        fun clientFunnel(clients: List<CrmClient>) = (LeadDefaults.leadStatusNames as List<String>)
            .map { s -> ClientFunnelRow(s, clients.count { it.status == s }) }.filter { it.count > 0 }
    }
}
