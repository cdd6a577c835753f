/*
 * Unit tests, with no activity, of two deal rules: isOverdue, which decides whether a deal is
 * marked overdue, and CurrencyFormats.sumByCurrency, which builds the per-currency totals line
 * from a list of CrmDeal values.
 */
package app.ui2

import app.crm.CrmDeal
import app.ui.CurrencyFormats
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The deals screen's rules: overdue marking and the per-currency totals. */
class DealRulesTest {
    @Test
    fun overdueIsAnOpenDealWithAnIsoDueDateBeforeToday() {
        val today = LocalDate.now()
        // Builds a deal with only stage and due date set; the stage defaults to NEW, an open
        // stage.
        fun open(due: String?, stage: String = "NEW") = isOverdue(CrmDeal(stage = stage, expectedCloseAt = due))
        assertTrue(open(today.minusDays(1).toString()))
        assertTrue(open(today.minusDays(1).toString(), "ON_HOLD"))
        // Due today is not yet overdue; only earlier dates are.
        assertFalse(open(today.toString()))
        assertFalse(open(today.minusDays(1).toString(), "WON"))
        assertFalse(open(today.minusDays(1).toString(), "LOST"))
        // A date not in ISO form, or a blank one, counts as not overdue rather than failing.
        assertFalse(open("01.01.2020"))
        assertFalse(open(" "))
        assertFalse(open(null))
    }

    @Test
    fun totalsSkipZeroNetOutAndCountBlankCurrencyAsGel() {
        val deals = listOf(
            CrmDeal(amount = 100.0, currency = "USD"), CrmDeal(amount = -100.0, currency = "USD"),
            CrmDeal(amount = 0.0, currency = "EUR"), CrmDeal(amount = 7.5, currency = " "), CrmDeal(amount = 2.5),
            CrmDeal(amount = null, currency = "TRY"), CrmDeal(amount = 3.0, currency = "ALL"),
        )
        // USD 100 and -100 net to 0 and are dropped, as are EUR 0 and the null TRY amount; 7.5
        // with a blank currency plus 2.5 with none give 10 GEL, and ALL adds 3.
        assertEquals("3 ALL + 10 GEL", CurrencyFormats.sumByCurrency("en-US", deals))
        // The first three deals net to zero in every currency, so the line is empty, here with a
        // null locale.
        assertEquals("", CurrencyFormats.sumByCurrency(null, deals.take(3)))
    }
}
