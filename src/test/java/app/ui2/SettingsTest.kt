package app.ui2

import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.Role
import androidx.datastore.preferences.core.edit
import app.crm.crmDataStore
import app.input.ExportServices
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.LoadStateValue
import app.i18n.Languages
import app.i18n.UiStrings
import app.stubs.CrmStandIn
import app.stubs.UpdateHostStandIn
import app.stubs.UserPoolStandIn
import app.selfupdate2.SelfUpdater
import app.selfupdate2.UpdateAvailable
import app.selfupdate2.Idle
import android.view.ViewGroup
import android.widget.TextView
import app.testing.pointAtCrm
import app.testing.openFromMore
import app.testing.submitSignIn
import com.lanmevia.support.MainActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import android.os.Looper
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Signed in from the app's start, the More sheet's Settings: the language and the profile. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    companion object {
        private val pool = UserPoolStandIn().apply { addUser("ana@example.com", "right-pass") }
        private val crm = CrmStandIn(pool)

        @JvmStatic @BeforeClass
        fun setUp() {
            pointAtCrm(pool, crm)
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, not a stored value: each use asks the provider for the view model of whatever
     * activity the rule holds at that moment.
     */
    private val vm get() = ViewModelProvider(rule.activity)[CrmViewModel::class.java]

    /**
     * True when any node's text equals the given string in full, since hasText matches whole texts
     * by default.
     */
    private fun SemanticsNodeInteractionsProvider.shows(text: String) = onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun openSettings() {
        rule.submitSignIn("ana@example.com", "right-pass")
        // Sign-in finishes asynchronously, and the More sheet is opened only once the view model
        // reports SignedIn.
        rule.waitUntil(10_000) { vm.loadStateFlow.value == LoadStateValue.SignedIn }
        rule.openFromMore("Settings")
        rule.waitUntil(5_000) { rule.shows("Interface language") }
    }

    /**
     * Clicks the radio button at lang's index in Languages.languageCodes, so these must be the
     * only radio buttons on screen and must come in that list's order. A code missing from the
     * list gives index -1, and the click fails. Buttons are found by role, so this works whatever
     * language the labels are in.
     */
    private fun pick(lang: String) =
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton))[Languages.languageCodes.indexOf(lang)].performClick()

    // The stored session and the kept language outlive the test in this process.
    @After
    fun signOut() {
        // signOut and edit suspend, and a JUnit @After method is not a coroutine, hence
        // runBlocking.
        runBlocking {
            vm.authRepository.signOut()
            rule.activity.crmDataStore.edit { it.remove(ExportServices.languageKey) }
        }
    }

    @Test
    fun languageSwitchesTheTextsAndIsKept() {
        openSettings()
        pick("ka")
        val ka = UiStrings.georgianStrings
        // Both the Settings label and the navigation's Clients label must switch, so more than the
        // settings part is redrawn in Georgian.
        rule.waitUntil(5_000) { rule.shows(ka.settings.language) && rule.shows(ka.nav.clients) }
        // Kept in crm_prefs, which the next start reads.
        rule.waitUntil(5_000) { runBlocking { vm.resourceStore.loadLanguage() } == "ka" }
        pick("ru")
        rule.waitUntil(5_000) { rule.shows(UiStrings.russianStrings.nav.clients) }
        // Matches the clickable Clients entry, not other text that reads the same; its screen's
        // title then shows the language reaches screens beyond Settings.
        rule.onNode(hasText(UiStrings.russianStrings.nav.clients) and hasClickAction()).performClick()
        rule.waitUntil(5_000) { rule.shows(UiStrings.russianStrings.clients.title) }
        rule.waitUntil(5_000) { runBlocking { vm.resourceStore.loadLanguage() } == "ru" }
    }

    @Test
    fun profileIsSavedSyncedAndExported() {
        openSettings()
        // Every editable field in screen order; the first four are taken as company, manager,
        // phone and e-mail, and the export's manager check below rests on that order.
        val fields = rule.onAllNodes(hasSetTextAction())
        listOf("Cafe Co", "Nino", "+995 555", "nino@example.com").forEachIndexed { i, v -> fields[i].performTextReplacement(v) }
        rule.onNode(hasText("Save") and hasClickAction()).performScrollTo().performClick()
        rule.onNode(hasText("Sync") and hasClickAction()).performScrollTo().performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Last sync", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("Export") and hasClickAction()).performScrollTo().performClick()
        // Export starts a chooser, and the share intent itself rides in the chooser's
        // EXTRA_INTENT. nextStartedActivity takes the intent off Robolectric's queue, so it can be
        // read only once.
        val sent = shadowOf(rule.activity.application).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val json = JSONObject(sent.getStringExtra(Intent.EXTRA_TEXT)!!)
        assertEquals("Nino", json.getString("manager"))
        assertTrue(json.getString("lastSync").isNotBlank())
        // The screen scrolls as one column: the API keys below the profile are reached too.
        rule.onNodeWithTag("keys-open").performScrollTo().assertIsDisplayed()
        // Away and back: the saved fields come back.
        rule.onNode(hasText("Clients") and hasClickAction()).performClick()
        rule.openFromMore("Settings")
        rule.waitUntil(5_000) { rule.shows("Cafe Co") && rule.shows("nino@example.com") }
    }

    /** The updater hands its results to the main looper, which Compose's waitUntil doesn't run. */
    private fun settle(done: () -> Boolean) {
        // Up to 400 rounds with 25 ms sleeps: about ten seconds plus the time spent idling, before
        // the test fails.
        repeat(400) {
            // Robolectric's main looper runs queued tasks only when told to; idle() runs
            // everything queued so far, so updater results posted there are applied before done()
            // is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        fail("self-update not done")
    }

    @Test
    fun checkForUpdatesClearsTheSnoozeAndForcesACheck() = UpdateHostStandIn().use { host ->
        val pkg = rule.activity.packageName
        SelfUpdater.manifestUrl = host.manifestUrl
        host.publish(pkg, "support-2.apk", ByteArray(10), 2, "2.0")
        SelfUpdater.checkForUpdates(true)
        settle { SelfUpdater.state is UpdateAvailable }
        // Stores version 2 as snoozed; the manual check below must clear it and still find the
        // newer version.
        SelfUpdater.prefs().edit().putLong("snoozedVersionCode", 2).apply()
        openSettings()
        // No store installed the app: the newer version published since is found though a check ran moments ago.
        host.publish(pkg, "support-3.apk", ByteArray(10), 3, "3.0")
        rule.onNode(hasText("Check for updates") and hasClickAction()).performClick()
        settle { (SelfUpdater.state as? UpdateAvailable)?.apk?.versionName == "3.0" }
        assertFalse(SelfUpdater.prefs().contains("snoozedVersionCode"))
        // The banner is a plain View tagged inside the activity's content, not a Compose node, so
        // it is found through the view tree.
        val banner = rule.activity.findViewById<ViewGroup>(android.R.id.content)!!.findViewWithTag<ViewGroup>("lanmevia-self-update-banner")
        // Ten bytes round to 0.0 MB at one decimal.
        assertEquals("Version 3.0 is available (0.0 MB)", (banner!!.getChildAt(0) as? TextView)?.text?.toString())
        // The updater is one object for the whole run: its banner would cover later tests' screens.
        SelfUpdater.manifestUrl = null
        SelfUpdater.updateAvailable = false
        SelfUpdater.setState(Idle)
    }
}
