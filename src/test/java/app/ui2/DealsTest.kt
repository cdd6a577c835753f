package app.ui2

import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import app.crm.DealRepository
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.LoadStateValue
import app.stubs.CrmStandIn
import app.stubs.UserPoolStandIn
import app.testing.pointAtCrm
import app.testing.openFromMore
import app.testing.submitSignIn
import app.ui.CurrencyFormats
import com.lanmevia.support.MainActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Signed in from the app's start, through the Deals tab: the deals screen and the deal sheet against the CRM stand-in. */
@RunWith(RobolectricTestRunner::class)
class DealsTest {
    /**
     * Clients are never reset between tests, so status changes made by one test stay for the tests
     * that run after it. c1 becomes LOST in the status-dialog test, and c3 becomes WON in the
     * pipeline test.
     */
    companion object {
        private val pool = UserPoolStandIn().apply { addUser("ana@example.com", "right-pass") }
        private val crm = CrmStandIn(pool).apply {
            addClient(JSONObject().put("id", "c1").put("name", "Zeta Cafe").put("status", "LEAD"))
            addClient(JSONObject().put("id", "c2").put("name", "Beta Bar").put("status", "LEAD"))
            // c3 is the client the pipeline test moves; its NEGOTIATION stage keeps it out of the
            // closed columns at first.
            addClient(JSONObject().put("id", "c3").put("name", "Gamma Grill").put("status", "NEGOTIATION"))
        }

        @JvmStatic @BeforeClass
        fun setUp() {
            pointAtCrm(pool, crm)
        }

        /**
         * Every deal belongs to c1, so marking a deal lost offers to change c1's status. org.json
         * drops a key whose value is put as null, so deals built without a brand carry no brand
         * field at all.
         */
        private fun deal(id: String, title: String, stage: String, amount: Double, currency: String, due: String, brand: String? = null) =
            JSONObject().put("id", id).put("clientId", "c1").put("title", title).put("stage", stage).put("amount", amount)
                .put("currency", currency).put("expectedCloseAt", due).put("brand", brand)
    }

    /**
     * The rule must be exposed through its getter for JUnit to find it; each test gets a fresh
     * MainActivity.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, not a stored value, so every read resolves against the activity the rule currently
     * holds; within one activity ViewModelProvider returns the same CrmViewModel.
     */
    private val vm get() = ViewModelProvider(rule.activity)[CrmViewModel::class.java]

    /**
     * Matches whole text only, since substring defaults to false, and returns false instead of
     * throwing when nothing matches. So "+ New deal" does not count as showing "New deal".
     */
    private fun SemanticsNodeInteractionsProvider.shows(text: String) = onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /**
     * onNode throws unless exactly one node carries the text, so this only suits titles that
     * appear once. A smaller value means higher on screen, and the tests compare these values to
     * check list order.
     */
    private fun top(text: String) = rule.onNode(hasText(text)).fetchSemanticsNode().boundsInRoot.top

    private fun openDeals(vararg deals: JSONObject) {
        crm.deals.clear()
        deals.forEach { crm.addDeal(it) }
        rule.submitSignIn("ana@example.com", "right-pass")
        rule.waitUntil(10_000) { vm.loadStateFlow.value == LoadStateValue.SignedIn }
        // The tab bar appears only after the signed-in host has composed, so the wait avoids
        // clicking a node that does not exist yet.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Deals") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("Deals") and hasClickAction()).performClick()
    }

    /**
     * runBlocking holds the test until sign-out completes, so the next test's activity opens on
     * the sign-in screen.
     */
    @After
    fun signOut() = runBlocking { vm.authRepository.signOut() }

    @Test @Config(qualifiers = "w480dp-h1400dp")
    fun dealsScreenSortsFiltersSearchesAndTogglesTheBoard() {
        // d4 carries deletedAt, so it stands for a soft-deleted deal that must stay hidden.
        openDeals(
            deal("d1", "Menu print", "NEW", 1200.0, "EUR", "2030-05-01", "vendor.example"),
            deal("d2", "Flyers run", "NEW", 300.0, "USD", "2030-01-01"),
            deal("d3", "Merch pack", "WON", 5000.0, "GEL", "2020-01-01"),
            deal("d4", "Old one", "NEW", 1.0, "USD", "2029-01-01").put("deletedAt", "2026-01-01T00:00:00Z"),
        )
        rule.waitUntil(10_000) { rule.shows("Menu print") }
        assertFalse(rule.shows("Old one"))
        // Newest close date first; by amount, the largest first.
        assertTrue(top("Menu print") < top("Flyers run") && top("Flyers run") < top("Merch pack"))
        // The sort menu is opened through its current label, and the label changes once another
        // order is picked.
        rule.onNode(hasText("by close date") and hasClickAction()).performClick()
        rule.onNode(hasText("by amount")).performClick()
        // The amounts 5000, 1200 and 300 give Merch pack, Menu print, Flyers run. This matches the
        // raw numbers even though they are in GEL, EUR and USD.
        rule.waitUntil(5_000) { top("Merch pack") < top("Menu print") }
        assertTrue(top("Menu print") < top("Flyers run"))
        // The sector filter keeps the deals of one brand.
        rule.onNode(hasText("Brand") and hasClickAction()).performClick()
        // Only d1 has a brand, so picking vendor.example hides both other deals.
        rule.onNode(hasText("vendor.example")).performClick()
        rule.waitUntil(5_000) { !rule.shows("Flyers run") }
        assertFalse(rule.shows("Merch pack"))
        // After a pick, the filter chip shows the chosen brand instead of "Brand", so it is
        // reopened under that label to choose All.
        rule.onNode(hasText("vendor.example") and hasClickAction()).performClick()
        rule.onNode(hasText("All")).performClick()
        rule.waitUntil(5_000) { rule.shows("Flyers run") }
        // The title search narrows the list and the board alike.
        rule.onNode(hasSetTextAction()).performTextInput("fly")
        rule.waitUntil(5_000) { !rule.shows("Menu print") }
        rule.onNode(hasText("Kanban")).performClick()
        // The toggle reads "Table" once the board is showing, which tells the board has replaced
        // the list.
        rule.waitUntil(5_000) { rule.shows("Flyers run") && rule.shows("Table") }
        assertFalse(rule.shows("Menu print"))
    }

    @Test
    fun theBoardTotalsEachStagePerCurrency() {
        openDeals(
            deal("d1", "Menu print", "NEW", 1200.0, "EUR", "2030-05-01"),
            deal("d2", "Flyers run", "NEW", 300.0, "USD", "2030-01-01"),
            deal("d5", "Second menu", "NEW", 800.0, "EUR", "2030-02-01"),
            deal("d3", "Merch pack", "WON", 5000.0, "", "2020-01-01"),
        )
        rule.waitUntil(10_000) { rule.shows("Menu print") }
        rule.onNode(hasText("Kanban")).performClick()
        // Expected strings come from CurrencyFormats rather than literals, so the test follows its
        // number format.
        val eur = CurrencyFormats.formatAmount(2000.0, null)
        val usd = CurrencyFormats.formatAmount(300.0, null)
        // NEW holds 1200 EUR + 800 EUR = 2000 EUR, plus 300 USD, joined into one line per stage.
        rule.waitUntil(5_000) { rule.shows("$eur EUR + $usd USD") }
        // d3 has an empty currency and is still totalled as GEL.
        assertTrue(rule.shows(CurrencyFormats.formatAmount(5000.0, null) + " GEL"))
    }

    // A tall screen shows the whole sheet. (A set size freezes a dialog that holds a text field
    // under Robolectric, so the status dialog's test keeps the default.)
    @Test @Config(qualifiers = "w480dp-h1400dp")
    fun theDealSheetChecksTheTitleThenCreatesEditsAndDeletes() {
        openDeals(deal("d1", "Menu print", "NEW", 1200.0, "EUR", "2030-05-01"))
        rule.waitUntil(10_000) { rule.shows("Menu print") }
        rule.onNode(hasText("+ New deal")).performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasTestTag("deal-save")).fetchSemanticsNodes().isNotEmpty() }
        // Saving the empty sheet must show the title error instead of creating a deal.
        rule.onNodeWithTag("deal-save").performClick()
        rule.waitUntil(5_000) { rule.shows("Enter the deal title") }
        // The client field searches as you type: "zet" offers Zeta Cafe, which must be tapped to
        // select it.
        rule.onNodeWithTag("deal-client").performTextInput("zet")
        rule.onNode(hasText("Zeta Cafe") and hasClickAction()).performClick()
        rule.onNodeWithTag("deal-title").performTextInput("Coffee menus")
        rule.onNodeWithTag("deal-amount").performTextInput("450")
        rule.onNodeWithTag("deal-save").performClick()
        // The sheet counts as closed once its "New deal" heading is gone; the exact match keeps
        // the "+ New deal" button from counting.
        rule.waitUntil(20_000) { rule.shows("Coffee menus") && !rule.shows("New deal") }
        val created = crm.deals.values.single { it.optString("title") == "Coffee menus" }
        // Stage NEW and currency GEL are the defaults when the sheet leaves them untouched, and
        // clientName is copied from the picked client.
        assertEquals(listOf("c1", "Zeta Cafe", "NEW", "GEL"), listOf("clientId", "clientName", "stage", "currency").map { created.getString(it) })
        assertEquals(450.0, created.getDouble("amount"), 0.0)
        // On the board a card opens the sheet to edit the deal.
        rule.onNode(hasText("Kanban")).performClick()
        rule.onNode(hasText("Coffee menus") and hasClickAction()).performClick()
        rule.waitUntil(5_000) { rule.shows("Edit deal") }
        // performTextReplacement swaps the whole title rather than appending to it.
        rule.onNodeWithTag("deal-title").performTextReplacement("Coffee menus x2")
        rule.onNodeWithTag("deal-save").performClick()
        rule.waitUntil(20_000) { rule.shows("Coffee menus x2") && !rule.shows("Edit deal") }
        assertEquals("Coffee menus x2", crm.deals.getValue(created.getString("id")).getString("title"))
        rule.onNode(hasText("Coffee menus x2") and hasClickAction()).performClick()
        rule.waitUntil(5_000) { rule.shows("Edit deal") }
        rule.onNode(hasText("Delete") and hasClickAction()).performClick()
        rule.waitUntil(5_000) { rule.shows("Delete this deal?") }
        // The confirm button is found by its tag because "Delete" labels both the sheet's button
        // and the dialog's.
        rule.onNodeWithTag("deal-delete").performClick()
        rule.waitUntil(20_000) { !rule.shows("Coffee menus x2") }
        assertTrue(crm.deals.getValue(created.getString("id")).has("deletedAt"))
        assertTrue(rule.shows("Menu print"))
        // Offline, the cache holds the list as the server last gave it.
        DealRepository.dealsBaseUrl = "http://127.0.0.1:1"
        try {
            // The in-memory list is emptied so that only the cache can fill it again.
            vm.dealsState.value = emptyList()
            vm.sync()
            rule.waitUntil(10_000) { vm.dealsFlow.value.isNotEmpty() }
            // The cache holds Menu print alone, because the deleted deal was gone from the
            // server's last answer.
            assertEquals(listOf("Menu print"), vm.dealsFlow.value.map { it.title })
        } finally {
            DealRepository.dealsBaseUrl = crm.endpoint
        }
    }

    @Test
    fun theStatusDialogMovesTheStageAndOffersTheClientStatus() {
        openDeals(deal("d1", "Menu print", "NEW", 1200.0, "EUR", "2030-05-01"), deal("d2", "Flyers run", "NEW", 300.0, "USD", "2030-01-01"))
        rule.waitUntil(10_000) { rule.shows("Menu print") }
        rule.onNode(hasText("Menu print") and hasClickAction()).performClick()
        rule.waitUntil(5_000) { rule.shows("Change status") }
        // The stage picker shows the current stage, "New"; the dialog ancestor keeps it apart from
        // other "New" texts behind the dialog.
        rule.onNode(hasText("New") and hasAnyAncestor(isDialog())).performClick()
        rule.onNode(hasText("Lost")).performClick()
        // The reason is typed with spaces around it, and 193 shows it is stored trimmed.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("  too pricey ")
        rule.onNode(hasText("Save") and hasAnyAncestor(isDialog())).performClick()
        // A deal that is lost asks to mark its client lost too.
        rule.waitUntil(20_000) { rule.shows("Client status: LOST") }
        rule.onNode(hasText("Send")).performClick()
        rule.waitUntil(20_000) { crm.clients.getValue("c1").optString("status") == "LOST" }
        val lost = crm.deals.getValue("d1")
        assertEquals(listOf("LOST", "too pricey"), listOf(lost.getString("stage"), lost.getString("lostReason")))
        // The stage change also writes a history entry whose note is the lost reason.
        assertEquals("too pricey", lost.getJSONArray("history").getJSONObject(0).getString("note"))
        // A failed change puts the old stage back and says so.
        crm.deals.remove("d2")
        rule.onNode(hasText("Flyers run") and hasClickAction()).performClick()
        rule.onNode(hasText("New") and hasAnyAncestor(isDialog())).performClick()
        rule.onNode(hasText("On hold")).performClick()
        rule.onNode(hasText("Save") and hasAnyAncestor(isDialog())).performClick()
        rule.waitUntil(20_000) { vm.errorFlow.value == "Failed to change the stage" }
        // The view model's copy of d2 rolls back to NEW after the failure.
        assertEquals("NEW", vm.dealsFlow.value.single { it.id == "d2" }.stage)
    }

    @Test
    fun thePipelineShowsClosedStagesOnRequestAndMovesAClient() {
        // No deals are seeded; the pipeline lists the clients.
        openDeals()
        rule.onNode(hasText("Pipeline") and hasClickAction()).performClick()
        rule.waitUntil(10_000) { rule.shows("Gamma Grill") }
        // Closed stages such as Won stay hidden until the single toggle on screen is switched on.
        assertFalse(rule.shows("Won"))
        rule.onNode(isToggleable()).performClick()
        rule.waitUntil(5_000) { rule.shows("Won") }
        rule.onNode(hasText("Gamma Grill") and hasClickAction()).performClick()
        rule.onNode(hasText("Won") and hasClickAction()).performClick()
        rule.waitUntil(10_000) { crm.clients.getValue("c3").optString("status") == "WON" }
    }

    @Test
    fun reportsComputeTheKpisForThePeriodFromTheServersDeals() {
        // Timestamps are taken relative to now, so r3 and r5 always fall in the current month.
        val now = java.time.Instant.now()
        openDeals(
            deal("r1", "Menu print", "NEW", 1200.0, "EUR", "2030-05-10").put("probability", 50).put("ownerEmail", "ana@example.com"),
            deal("r2", "Flyers run", "PROPOSAL", 300.0, "USD", "2030-05-20").put("probability", 100),
            deal("r3", "Merch pack", "WON", 500.0, "EUR", "").put("createdAt", now.minus(java.time.Duration.ofDays(10)).toString()).put("wonAt", now.toString()),
            deal("r4", "Old win", "WON", 700.0, "GEL", "").put("createdAt", "2020-01-01T00:00:00Z").put("wonAt", "2020-01-21T00:00:00Z"),
            deal("r5", "Lost one", "LOST", 100.0, "USD", "").put("lostAt", now.toString()),
        )
        // Reports opens from the More sheet, not from a tab.
        rule.openFromMore("Reports")
        val f = { amount: Double -> CurrencyFormats.formatAmount(amount, null) }
        // This month: two open deals, one won in 10 days against one lost.
        rule.waitUntil(10_000) { rule.shows("${f(1200.0)} EUR + ${f(300.0)} USD") && rule.shows("10 d") }
        // This month r3 is the only win and r5 the only loss, which gives 50%. r4 was won in 2020,
        // so the won value is 500 EUR alone.
        assertTrue(rule.shows("50%") && rule.shows("${f(500.0)} EUR"))
        // The forecast weighs each amount by its probability, per close month.
        assertTrue(rule.shows("2030-05") && rule.shows("${f(600.0)} EUR + ${f(300.0)} USD"))
        // r1 names its owner; the other deals are grouped under the no-owner label.
        assertTrue(rule.shows("ana@example.com") && rule.shows("\u2014 no owner \u2014"))
        rule.onNode(hasText("All time")).performClick()
        // Over all time there are two wins, r3 and r4, against one loss: 2 of 3 rounds to 67%.
        rule.waitUntil(5_000) { rule.shows("67%") }
        // r3 took 10 days from creation to win and r4 took 20 (2020-01-01 to 2020-01-21), so the
        // average is 15 days. Won value adds r4's 700 GEL.
        assertTrue(rule.shows("15 d") && rule.shows("${f(500.0)} EUR + ${f(700.0)} GEL"))
    }
}
