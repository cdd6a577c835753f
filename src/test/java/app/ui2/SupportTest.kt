package app.ui2

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import app.crm.FlyerApiClient
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.LoadStateValue
import app.stubs.CrmStandIn
import app.stubs.UserPoolStandIn
import app.testing.pointAtCrm
import app.testing.openFromMore
import app.testing.submitSignIn
import app.ui.screen.StartSupportSession
import com.lanmevia.support.MainActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Profile sharing, a support session for a client's cabinet and the admin API keys, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class SupportTest {
    companion object {
        private val pool = UserPoolStandIn().apply { addUser("ana@example.com", "right-pass") }
        private val crm = CrmStandIn(pool)

        @JvmStatic @BeforeClass
        fun setUp() {
            pointAtCrm(pool, crm)
            FlyerApiClient.functionsAUrl = "${crm.endpoint}/support"
            FlyerApiClient.functionsBUrl = "${crm.endpoint}/secrets"
            // The handoff link the app opens is built on this base, which the session test checks.
            StartSupportSession.portalUrl = "${crm.endpoint}/portal"
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val vm get() = ViewModelProvider(rule.activity)[CrmViewModel::class.java]

    @After
    fun signOut() = runBlocking { vm.authRepository.signOut() }

    private fun waitFor(tag: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

    private fun signInAndOpen(entry: String) {
        rule.submitSignIn("ana@example.com", "right-pass")
        rule.waitUntil(10_000) { vm.loadStateFlow.value == LoadStateValue.SignedIn }
        rule.openFromMore(entry)
    }

    @Test
    fun anAddedAndARemovedEmailAreSavedToTheProfile() {
        crm.profiles["ana@example.com"] = JSONObject().put("email", "ana@example.com").put("shareWith", JSONArray().put("old@example.com"))
        signInAndOpen("Profile")
        waitFor("share-remove-old@example.com")
        rule.onNodeWithTag("share-email").performTextInput("bob@example.com")
        rule.onNodeWithTag("share-add").performClick()
        rule.onNodeWithTag("share-remove-old@example.com").performClick()
        rule.onNodeWithTag("share-save").performScrollTo().performClick()
        rule.waitUntil(10_000) { crm.profiles.getValue("ana@example.com").optString("updatedAt").isNotEmpty() }
        // PUT replaces the whole shareWith array, so bob is the only entry and old is gone.
        assertEquals("[\"bob@example.com\"]", crm.profiles.getValue("ana@example.com").getJSONArray("shareWith").toString())
    }

    @Test
    fun aSupportSessionStartsThroughTheHandoffLinkAndEndsBothLogged() {
        // Without this, /support answers 401 to every call.
        crm.supportAgents.add("ana@example.com")
        val id = crm.addClient(JSONObject().put("name", "Cafe Cabinet").put("ownerSub", "owner-1"))
        // Keyed by the client's ownerSub, so the peek for this client finds it.
        crm.cabinets["owner-1"] = JSONObject().put("grantEnabled", true).put("grantScope", "manage").put("locationsCount", 2)
        // An earlier, ended session by another agent on the same owner, so the history has two
        // rows.
        crm.sessions.add(JSONObject().put("sessionId", "old").put("targetOwnerId", "owner-1").put("actorEmail", "earlier@example.com")
            .put("status", "ended").put("issuedAt", "2026-01-01T10:00:00.000000Z").put("endedAt", "2026-01-01T11:00:00.000000Z"))
        rule.submitSignIn("ana@example.com", "right-pass")
        rule.waitUntil(10_000) { vm.loadStateFlow.value == LoadStateValue.SignedIn }
        waitFor("clients-search")
        rule.onNodeWithTag("clients-search").performTextInput("Cafe Cabinet")
        // Excludes the search field, which holds the same text; one match means the list shows
        // just this client.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Cafe Cabinet") and hasSetTextAction().not()).fetchSemanticsNodes().size == 1 }
        rule.onNode(hasText("Cafe Cabinet") and hasSetTextAction().not()).performClick()
        // The peek: the cabinet's two locations and the owner's full grant.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Локаций: 2", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("cabinet-open").performScrollTo().performClick()
        // The handoff link is opened; it points back at the stand-in with the code it issued.
        val app = shadowOf(rule.activity.application)
        // nextStartedActivity takes the intent off the queue, so the one found inside waitUntil is
        // kept here rather than fetched again.
        var opened: Intent? = null
        rule.waitUntil(10_000) { opened = app.nextStartedActivity; opened != null }
        // Sessions are appended in request order, so the last is the one just requested, after the
        // seeded one.
        val session = crm.sessions.last()
        assertEquals("${crm.endpoint}/portal/en/support-session?code=${session.getString("handoffCode")}", opened!!.dataString)
        rule.waitUntil(10_000) { crm.interactions.any { it.optString("clientId") == id && it.optString("type") == "SUPPORT_SESSION_START" } }
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("cabinet-end") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("cabinet-end").performScrollTo().performClick()
        rule.waitUntil(10_000) { crm.interactions.any { it.optString("clientId") == id && it.optString("type") == "SUPPORT_SESSION_END" } }
        // session is the very object end-session updates, so it shows the new status.
        assertEquals("ended", session.getString("status"))
        // The history, newest first: the new session, then the earlier one.
        val rows = { rule.onAllNodes(hasTestTag("cabinet-history")).fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].joinToString() } }
        rule.waitUntil(10_000) { rows().let { it.size == 2 && it[0].contains("ended") } }
        // The row's text is the failure message; newest first puts ana's session above the earlier
        // agent's.
        assertTrue(rows()[0], rows()[0].contains("ana@example.com"))
        assertTrue(rows()[1], rows()[1].contains("earlier@example.com"))
    }

    @Test
    fun theKeysShowTheirLastChangeAndOneIsRotated() {
        // GET /secrets returns only each field and its lastChanged, never the value, so the time
        // is all the screen can show.
        crm.secrets["openaiApiKey"] = JSONObject().put("value", "sk-old").put("lastChanged", "2026-01-02T03:04:05Z")
        signInAndOpen("Settings")
        waitFor("keys-open")
        rule.onNodeWithTag("keys-open").performScrollTo().performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("2026-01-02 03:04")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("key-geminiApiKey").performScrollTo().performTextInput("AIza-new")
        rule.onNodeWithTag("key-rotate-geminiApiKey").performScrollTo().performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Rotated")).fetchSemanticsNodes().isNotEmpty() }
        // POST /secrets stored the typed value under its field.
        assertEquals("AIza-new", crm.secrets.getValue("geminiApiKey").getString("value"))
    }
}
