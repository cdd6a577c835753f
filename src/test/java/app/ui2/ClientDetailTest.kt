package app.ui2

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.LoadStateValue
import app.stubs.CrmStandIn
import app.stubs.UserPoolStandIn
import app.testing.pointAtCrm
import app.testing.submitSignIn
import app.testing.textLayout
import com.lanmevia.support.MainActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Signed in from the app's start, through the client list: a client's detail screen and its jobs. */
@RunWith(RobolectricTestRunner::class)
class ClientDetailTest {
    /**
     * Static and shared, so each client name below is used by one test only; the "Cafe " prefix on
     * every name is what pick counts.
     */
    companion object {
        private val pool = UserPoolStandIn().apply { addUser("ana@example.com", "right-pass") }
        private val crm = CrmStandIn(pool).apply {
            // gmapsData is stored as a JSON string, not a nested object, so the screen must parse
            // it to show the address and rating.
            addClient(JSONObject().put("name", "Cafe Detail").put("status", "LEAD").put("notes", "Terrace seats").put("gmapsData",
                JSONObject().put("place_id", "p1").put("formatted_address", "Rustaveli 1, Batumi").put("rating", "4.5").toString()))
            addClient(JSONObject().put("name", "Cafe Contacts").put("contactName", "Giorgi").put("phone", "+995 555 10 20"))
            addClient(JSONObject().put("name", "Cafe Status").put("status", "LEAD"))
            addClient(JSONObject().put("name", "Cafe Delete"))
            // addClient returns the new id, which links the two interactions and a foreign deal to
            // this client.
            val log = addClient(JSONObject().put("name", "Cafe History"))
            // The two createdAt values are deliberately inserted oldest first, so a newest-first
            // display has to reorder them.
            interactions.add(JSONObject().put("clientId", log).put("type", "CALL").put("summary", "older call").put("createdAt", "2026-01-01T10:00:00Z"))
            interactions.add(JSONObject().put("clientId", log).put("type", "VISIT").put("summary", "newer visit").put("createdAt", "2026-02-01T10:00:00Z"))
            addClient(JSONObject().put("name", "Cafe Link"))
            // Seeds a linkable account under this code; the account test looks it up here.
            codes["7K3M9QZ"] = "Nino Beridze"
            // A fixed id lets the deals test compare a saved deal's clientId with "cd" directly.
            val deals = addClient(JSONObject().put("id", "cd").put("name", "Cafe Deals").put("status", "LEAD"))
            addDeal(JSONObject().put("clientId", deals).put("title", "Menu print").put("stage", "NEW").put("amount", 120.0).put("currency", "EUR"))
            // A deal on another client, which the deals tab must leave out.
            addDeal(JSONObject().put("clientId", log).put("title", "Other client's deal").put("stage", "NEW"))
        }

        @JvmStatic @BeforeClass
        fun setUp() {
            pointAtCrm(pool, crm)
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val vm get() = ViewModelProvider(rule.activity)[CrmViewModel::class.java]

    /**
     * True when any node has exactly this text; an extension, so it works on the rule.
     */
    private fun SemanticsNodeInteractionsProvider.shows(text: String) = onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.shows(text) }

    /**
     * Takes the map's lock while scanning; first throws if no client has the name, which fails the
     * test rather than returning null.
     */
    private fun client(name: String) = synchronized(crm.clients) { crm.clients.values.first { it.optString("name") == name } }

    /** Signs in from the start and opens [name] from the client list. */
    private fun open(name: String) {
        rule.submitSignIn("ana@example.com", "right-pass")
        rule.waitUntil(10_000) { vm.loadStateFlow.value == LoadStateValue.SignedIn }
        // An empty name stops on the client list, which the create and outbox tests start from.
        if (name.isNotEmpty()) pick(name)
    }

    /** Finds [name] with the list's search and opens it. */
    private fun pick(name: String) {
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("clients-search")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("clients-search").performTextInput(name)
        // Only the searched client stays listed.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Cafe ", substring = true) and hasSetTextAction().not()).fetchSemanticsNodes().size == 1 }
        rule.onNode(hasText(name) and hasSetTextAction().not()).performScrollTo().performClick()
        // "Main Info" is the detail screen's first tab, so its text marks the page as open.
        waitFor("Main Info")
    }

    private fun back() {
        // The system back pops the detail page, returning to the list with its search still typed.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.waitForIdle()
    }

    @After
    fun signOut() = runBlocking {
        crm.offline = false
        vm.authRepository.signOut()
    }

    @Test
    fun detailShowsTheClientAndComesFromItsCacheOffline() {
        open("Cafe Detail")
        assertTrue(rule.shows("Terrace seats"))
        // The tabs scroll, so each label lies on one line.
        assertEquals(1, rule.onNodeWithText("Interactions", useUnmergedTree = true).textLayout().lineCount)
        // The Google Maps tab reads the place JSON saved as a string.
        rule.onNode(hasText("Google Maps") and hasClickAction()).performScrollTo().performClick()
        waitFor("Rustaveli 1, Batumi")
        // The rating string from the place JSON is drawn after a star character.
        assertTrue(rule.shows("\u2605 4.5"))
        back()
        crm.offline = true
        pick("Cafe Detail")
        assertTrue(rule.shows("Terrace seats"))
    }

    @Test
    fun createSheetNeedsANameThenPostsTheClient() {
        open("")
        rule.onNodeWithTag("client-create").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("create-submit")).fetchSemanticsNodes().isNotEmpty() }
        // Submitting with an empty name must show the error and keep the sheet open.
        rule.onNodeWithTag("create-submit").performScrollTo().performClick()
        waitFor("Name is required")
        rule.onNodeWithTag("create-name").performScrollTo().performTextInput("Cafe Created")
        // The coordinates field is found by its label; the single "lat, lng" string is split into
        // two numbers.
        rule.onNode(hasSetTextAction() and hasText("Coordinates (lat, lng)")).performScrollTo().performTextInput("41.65, 41.63")
        rule.onNodeWithTag("create-submit").performScrollTo().performClick()
        waitFor("Main Info")
        val created = client("Cafe Created")
        // No status was chosen, so the client is created as LEAD.
        assertEquals("LEAD", created.getString("status"))
        assertEquals(41.65, created.getDouble("lat"), 0.0)
        assertEquals(41.63, created.getDouble("lng"), 0.0)
    }

    @Test
    fun editedContactsGuessTheirChannelAndAreSaved() {
        open("Cafe Contacts")
        // The legacy contact name and phone come folded into one contact card.
        assertTrue(rule.onAllNodes(hasText("Giorgi")).fetchSemanticsNodes().isNotEmpty())
        assertTrue(rule.shows("+995 555 10 20"))
        rule.onNode(hasText("+ Channel")).performScrollTo().performClick()
        // Index 0 takes the first matching field, the one the new channel row adds; a value
        // starting with @ is then saved as telegram, as asserted below.
        rule.onAllNodes(hasSetTextAction() and hasText("phone"))[0].performScrollTo().performTextInput("@giorgi_cafe")
        rule.onNodeWithTag("client-save").performScrollTo().performClick()
        // Saving writes a contacts array that did not exist on the seeded client, so its presence
        // marks the save as done.
        rule.waitUntil(10_000) { client("Cafe Contacts").has("contacts") }
        val channels = client("Cafe Contacts").getJSONArray("contacts").getJSONObject(0).getJSONArray("channels")
        assertEquals(listOf("phone" to "+995 555 10 20", "telegram" to "@giorgi_cafe"),
            (0 until channels.length()).map { channels.getJSONObject(it).let { c -> c.getString("type") to c.getString("value") } })
        // The flat contactName field is still written alongside the contacts array.
        assertEquals("Giorgi", client("Cafe Contacts").getString("contactName"))
    }

    @Test
    fun statusChangeIsSavedAndLogged() {
        open("Cafe Status")
        // Only the clickable chip matches "Lead", opening the status menu.
        rule.onNode(hasText("Lead") and hasClickAction()).performClick()
        rule.onNode(hasText("Contacted")).performClick()
        // The client is looked up inside the lambda, so the wait polls fresh data until an
        // interaction for it exists.
        rule.waitUntil(10_000) { crm.interactions.any { it.optString("clientId") == client("Cafe Status").getString("id") } }
        val saved = client("Cafe Status")
        assertEquals("CONTACTED", saved.getString("status"))
        val log = crm.interactions.first { it.optString("clientId") == saved.getString("id") }
        assertEquals("STATUS_CHANGE", log.getString("type"))
        assertEquals("CONTACTED", log.getString("newStatus"))
        // The log and the client share one timestamp, so the status change and the last contact
        // agree.
        assertEquals(saved.getString("lastContactAt"), log.getString("occurredAt"))
        // The seeded client had status LEAD, yet no previousStatus is sent with the change.
        assertFalse(log.has("previousStatus"))
    }

    @Test
    fun deleteRemovesTheClientAndGoesBack() {
        open("Cafe Delete")
        val id = client("Cafe Delete").getString("id")
        // Offline the delete fails: the view model's message shows on this page once, then is cleared.
        crm.offline = true
        rule.onNodeWithTag("client-delete").performClick()
        rule.onNodeWithTag("client-delete-confirm").performClick()
        // The expected text comes from the locale config, so the check follows the app's wording.
        waitFor(vm.getLocaleConfig().clients.errorDelete)
        // Both must hold: the view model's error is cleared and the message has left the page, so
        // the retry starts clean.
        rule.waitUntil(10_000) { vm.errorFlow.value == null && !rule.shows(vm.getLocaleConfig().clients.errorDelete) }
        crm.offline = false
        rule.onNodeWithTag("client-delete").performClick()
        rule.onNodeWithTag("client-delete-confirm").performClick()
        // The search field showing again means the screen went back to the list.
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("clients-search")).fetchSemanticsNodes().isNotEmpty() }
        assertNull(crm.clients[id])
        assertFalse(vm.contactsFlow.value.any { it.name == "Cafe Delete" })
    }

    @Test
    fun interactionsShowNewestFirstAndANewOneIsLogged() {
        open("Cafe History")
        rule.onNode(hasText("Interactions") and hasClickAction()).performClick()
        waitFor("older call")
        // The history in the order it is drawn.
        val history = {
            rule.onAllNodes(hasSetTextAction().not() and (hasText("Demo agreed") or hasText("newer visit") or hasText("older call")))
                .fetchSemanticsNodes().map { it.config[androidx.compose.ui.semantics.SemanticsProperties.Text].joinToString() }
        }
        // The newer visit comes first although it was inserted second.
        assertEquals(listOf("newer visit", "older call"), history())
        rule.onNode(hasText("Call") and hasClickAction()).performClick()
        rule.onNode(hasText("Meeting")).performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Demo agreed")
        // The add button is matched by its content description, not by text.
        rule.onNode(hasClickAction() and androidx.compose.ui.test.hasContentDescription("+ Add")).performClick()
        rule.waitUntil(10_000) { crm.interactions.any { it.optString("type") == "MEETING" && it.optString("summary") == "Demo agreed" } }
        // Logged, the note leaves the field and heads the history.
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction() and hasText("Demo agreed")).fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("Demo agreed", "newer visit", "older call"), history())
    }

    @Test
    fun anAccountIsLinkedByItsCode() {
        open("Cafe Link")
        rule.onNode(hasText("Accounts") and hasClickAction()).performScrollTo().performClick()
        waitFor("No accounts linked yet")
        // Six characters are rejected before any lookup, with the rule shown.
        rule.onNode(hasSetTextAction()).performTextInput("7K3M9Q")
        rule.onNode(hasText("Find") and hasClickAction()).performClick()
        waitFor("The code has 7 characters: digits and letters except I, L, O, U")
        // Appending "z" makes seven characters; the account is found and the code is stored as
        // "7K3M9QZ", so a lowercase letter still matches.
        rule.onNode(hasSetTextAction()).performTextInput("z")
        rule.onNode(hasText("Find") and hasClickAction()).performClick()
        waitFor("Link account: Nino Beridze?")
        rule.onNode(hasText("Link") and hasClickAction()).performClick()
        waitFor("Account linked")
        waitFor("Nino Beridze")
        val codes = client("Cafe Link").getJSONArray("adminCodes")
        // The linked code is written both into the adminCodes array and into the single adminCode
        // field.
        assertEquals("7K3M9QZ", codes.getJSONObject(0).getString("code"))
        assertEquals("7K3M9QZ", client("Cafe Link").getString("adminCode"))
    }

    @Test
    fun offlineRequestsWaitInTheOutboxAndGoInOrderWhenTheNetworkReturns() {
        open("")
        // Requests made during sign-in are counted here and dropped later, so only the outbox's
        // posts are checked.
        val before = crm.requests.size
        crm.offline = true
        for (name in listOf("Cafe Queued One", "Cafe Queued Two")) {
            rule.onNodeWithTag("client-create").performClick()
            rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("create-name")).fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithTag("create-name").performTextInput(name)
            rule.onNodeWithTag("create-submit").performScrollTo().performClick()
            // The sheet closes even though nothing was sent.
            rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("create-submit")).fetchSemanticsNodes().isEmpty() }
            // A client only queued has no page to open: the list stays.
            rule.waitForIdle()
            assertTrue(rule.onAllNodes(hasTestTag("client-create")).fetchSemanticsNodes().isNotEmpty())
        }
        // The pending badge shows how many requests wait in the outbox.
        rule.waitUntil(10_000) { rule.shows("\u27f3 2") }
        crm.offline = false
        val manager = rule.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Calls onAvailable on every registered network callback on the UI thread, as the system
        // would when a network returns; the outbox flush starts from there.
        rule.runOnUiThread { shadowOf(manager).networkCallbacks.forEach { it.onAvailable(manager.activeNetwork!!) } }
        // Sent, the list refreshes and the pending count goes.
        rule.waitUntil(10_000) { vm.contactsFlow.value.any { it.name == "Cafe Queued Two" } }
        assertTrue(vm.contactsFlow.value.any { it.name == "Cafe Queued One" })
        rule.waitUntil(10_000) { !rule.shows("\u27f3 2") }
        // Exactly two POST /clients after the marker means each queued create was sent once.
        val posts = crm.requests.drop(before).filter { it == "POST /clients" }
        assertEquals(2, posts.size)
        val names = synchronized(crm.clients) { crm.clients.values.map { it.getString("name") } }
        assertTrue(names.indexOf("Cafe Queued One") < names.indexOf("Cafe Queued Two"))
    }

    // A tall screen shows the whole deal sheet.
    @Test @Config(qualifiers = "w480dp-h1400dp")
    fun theDealsTabListsTheClientsDealsAddsAndEditsOne() {
        open("Cafe Deals")
        // hasAnySibling picks the tab labelled Deals, not other text that says Deals.
        rule.onNode(hasText("Deals") and hasAnySibling(hasText("Main Info"))).performClick()
        waitFor("Menu print \u00b7 New")
        // The other client's deal must not appear on this client's tab.
        assertFalse(rule.shows("Other client's deal \u00b7 New"))
        // Added: the sheet starts with this client picked.
        rule.onNodeWithTag("client-deal-add").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasTestTag("deal-save")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("deal-title").performTextInput("Window stickers")
        rule.onNodeWithTag("deal-save").performClick()
        // Waits for the new card and for the sheet's "New deal" title to go, so the save has
        // finished.
        rule.waitUntil(20_000) { rule.shows("Window stickers \u00b7 New") && !rule.shows("New deal") }
        // The deal was saved without picking a client, yet carries "cd", the client the sheet
        // started with.
        assertEquals("cd", crm.deals.values.single { it.optString("title") == "Window stickers" }.getString("clientId"))
        // Edited: a card opens the sheet; the deal won offers its client the Won status.
        rule.onNode(hasText("Menu print \u00b7 New")).performClick()
        rule.waitUntil(5_000) { rule.shows("Edit deal") }
        rule.onNodeWithTag("deal-title").performTextReplacement("Menu print x2")
        // The clickable "New" opens the stage menu, where Won is chosen.
        rule.onNode(hasText("New") and hasClickAction()).performClick()
        rule.onNode(hasText("Won")).performClick()
        rule.onNodeWithTag("deal-save").performClick()
        // Both the updated card and the offered WON status must show before the stage is checked.
        rule.waitUntil(20_000) { rule.shows("Menu print x2 \u00b7 Won") && rule.shows("WON") }
        assertEquals("WON", crm.deals.values.single { it.optString("title") == "Menu print x2" }.getString("stage"))
        // Accepting the offer with OK is what moves the client's own status to WON.
        rule.onNode(hasText("OK")).performClick()
        rule.waitUntil(10_000) { client("Cafe Deals").optString("status") == "WON" }
    }
}
