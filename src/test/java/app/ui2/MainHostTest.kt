package app.ui2

import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.LoadStateValue
import app.stubs.CrmStandIn
import app.stubs.UserPoolStandIn
import app.testing.openFromMore
import app.testing.pointAtCrm
import app.testing.submitSignIn
import com.lanmevia.support.MainActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Signed in from the app's start: the main host, its client list from the CRM stand-in, and sign-out. */
@RunWith(RobolectricTestRunner::class)
class MainHostTest {
    companion object {
        private val pool = UserPoolStandIn().apply { addUser("ana@example.com", "right-pass") }
        private val crm = CrmStandIn(pool).apply {
            // Its next contact date lies in the past, which makes Zeta Cafe the only client the
            // overdue chip keeps.
            addClient(JSONObject().put("name", "Zeta Cafe").put("status", "LEAD").put("city", "Batumi").put("nextContactAt", "2020-01-01"))
            // The lower-case name checks that the list sorts without regard to case: the expected
            // order is alpha, Beta, Zeta, while plain character order would put both capitals
            // before "alpha".
            addClient(JSONObject().put("name", "alpha Hotel").put("status", "WON"))
            // The phone and the E_MENU service make Beta Bar the only match for the "555 10"
            // search and for the Digital menu filter.
            addClient(JSONObject().put("name", "Beta Bar").put("status", "LEAD").put("phone", "+995 555 10 20").put("services", org.json.JSONArray().put("E_MENU")))
        }

        @JvmStatic @BeforeClass
        fun setUp() {
            pointAtCrm(pool, crm)
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val vm get() = ViewModelProvider(rule.activity)[CrmViewModel::class.java]

    private fun SemanticsNodeInteractionsProvider.shows(text: String) = onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Shared by every test, so each one starts from a fresh sign-in on its own activity.
     */
    private fun signIn() {
        rule.submitSignIn("ana@example.com", "right-pass")
        rule.waitUntil(10_000) { vm.loadStateFlow.value == LoadStateValue.SignedIn }
    }

    // The stored session outlives the test in this process.
    @After
    fun signOut() = runBlocking { vm.authRepository.signOut() }

    @Test
    fun signedInTheHostShowsClientsAndSwitchesTabs() {
        signIn()
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("clients-search")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("Pipeline") and hasClickAction()).performClick()
        // Pipeline content is detected by its show-closed label, taken from the locale config so
        // the test follows the app's wording.
        rule.waitUntil(10_000) { rule.shows(vm.getLocaleConfig().pipeline.showTerminal) }
        // The client search placeholder is gone, so the pipeline has replaced the list rather than
        // stacking on top of it.
        assertFalse(rule.shows(vm.getLocaleConfig().clients.searchPlaceholder))
        rule.onNode(hasText("Clients") and hasClickAction()).performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("clients-search")).fetchSemanticsNodes().isNotEmpty() }
        // From a More screen, the Clients tab brings the list back, not the screen it was left on.
        rule.openFromMore("Settings")
        // Settings hides the client list, so returning to it is a real change of screen.
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("clients-search")).fetchSemanticsNodes().isEmpty() }
        rule.onNode(hasText("Clients") and hasClickAction()).performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("clients-search")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun clientListComesSortedFromTheCrmAndSearchNarrowsIt() {
        signIn()
        rule.waitUntil(10_000) { rule.shows("Zeta Cafe") }
        val tops = listOf("alpha Hotel", "Beta Bar", "Zeta Cafe").map { rule.onNode(hasText(it)).fetchSemanticsNode().boundsInRoot.top }
        // The tops equal their sorted copy only if the names appear top to bottom in the listed
        // order.
        assertEquals(tops.sorted(), tops)
        // The search matches inside the phone, spaces included: "555 10" is found in "+995 555 10
        // 20".
        rule.onNodeWithTag("clients-search").performTextInput("555 10")
        rule.waitUntil(5_000) { !rule.shows("Zeta Cafe") }
        assertFalse(rule.shows("alpha Hotel"))
        assertEquals(true, rule.shows("Beta Bar"))
    }

    @Test
    fun overdueChipAndCategoryFilterNarrowTheList() {
        signIn()
        rule.waitUntil(10_000) { rule.shows("Zeta Cafe") }
        rule.onNodeWithTag("clients-overdue").performClick()
        rule.waitUntil(5_000) { !rule.shows("Beta Bar") }
        assertFalse(rule.shows("alpha Hotel"))
        // The second tap turns the overdue chip off, so the service filter is checked on its own.
        rule.onNodeWithTag("clients-overdue").performClick()
        rule.onNode(hasText("All services \u25be")).performClick()
        // Only Beta Bar lists E_MENU, and it alone remains, so Digital menu is the label of that
        // service.
        rule.onNode(hasText("Digital menu")).performClick()
        rule.waitUntil(5_000) { !rule.shows("Zeta Cafe") }
        assertEquals(true, rule.shows("Beta Bar"))
        assertFalse(rule.shows("alpha Hotel"))
    }

    @Test
    fun offlineTheCachedListStays() {
        signIn()
        rule.waitUntil(10_000) { rule.shows("Zeta Cafe") }
        // Nothing listens on port 1: the next load fails as a network error, and only the cache
        // ("clients:list" in DataStore "offline_cache") can fill the emptied list again.
        vm.owner.route = "http://127.0.0.1:1"
        // Clearing the state means any names seen next must come from the cache.
        vm.contactsState.value = emptyList()
        vm.refresh()
        // Waiting for busy to drop ensures the failed load has finished before the list is read.
        rule.waitUntil(10_000) { !vm.busyFlow.value }
        assertEquals(listOf("alpha Hotel", "Beta Bar", "Zeta Cafe"), vm.contactsFlow.value.map { it.name })
    }

    @Test
    fun signOutFromTheMoreSheetShowsTheSignInScreen() {
        signIn()
        rule.onNode(hasText("More") and hasClickAction()).performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("sign-out")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("sign-out").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("sign-in-submit")).fetchSemanticsNodes().isNotEmpty() }
        // runBlocking reads the stored session directly; after sign-out none must be left.
        assertFalse(runBlocking { vm.authRepository.hasSession() })
        assertEquals(emptyList<Any>(), vm.contactsFlow.value)
    }
}
