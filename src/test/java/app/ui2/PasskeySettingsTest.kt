package app.ui2

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import app.auth3.PasskeyText
import app.brand.Brands
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.LoadStateValue
import app.stubs.CrmStandIn
import app.stubs.GoogleIdStandIn
import app.stubs.LoginCodeStandIn
import app.stubs.UserPoolStandIn
import app.testing.pointAtCrm
import app.testing.openFromMore
import app.testing.submitSignIn
import com.lanmevia.support.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Settings' passkeys, signed in from the app's start: the relying party and the device's authenticator are stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PasskeySettingsTest {
    companion object {
        private val pool = UserPoolStandIn().apply { addUser("pk@example.com", "right-pass") }
        private val crm = CrmStandIn(pool)
        private val backend = LoginCodeStandIn()
        /**
         * English texts, matching the language the app runs in under these tests.
         */
        private val texts = PasskeyText.textsFor("en")

        @JvmStatic @BeforeClass
        fun setUp() {
            pointAtCrm(pool, crm)
            // Brands.DEFAULT is global, so every test in the process that reads it now talks to
            // this relying party.
            Brands.DEFAULT = Brands.DEFAULT.copy(baseUrl = backend.endpoint)
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val vm get() = ViewModelProvider(rule.activity)[CrmViewModel::class.java]

    /**
     * Unlike the other screen tests, this matches substrings, so a row's longer line still counts
     * as showing a name or template.
     */
    private fun SemanticsNodeInteractionsProvider.shows(text: String) = onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    @Before
    fun clear() {
        backend.passkeys.clear()
        backend.passwordless = false
        GoogleIdStandIn.passkey = null
    }

    // The session and the offer's dismissal (written by a create too) outlive the test in this process.
    @After
    fun signOut() {
        runBlocking { vm.authRepository.signOut() }
        // commit writes synchronously, so the cleared dismissal is in place before the next test
        // starts.
        prefs().edit().clear().commit()
    }

    /**
     * The preferences file lives in the passkey manager's store context; the offer's dismissal
     * time is read from it.
     */
    private fun prefs() = vm.passkeyManager.store.getSharedPreferences("lanmevia_passkey_prefs", Context.MODE_PRIVATE)

    private fun signIn(): String {
        GoogleIdStandIn.install(rule.activity)
        rule.submitSignIn("pk@example.com", "right-pass")
        rule.waitUntil(10_000) { vm.loadStateFlow.value == LoadStateValue.SignedIn }
        return runBlocking { vm.authRepository.getSubject() }
    }

    private fun openSettings() {
        rule.openFromMore("Settings")
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("passkeys-add-button")).fetchSemanticsNodes().isNotEmpty() }
    }

    // A passkey of the signed-in user that the relying party already knows.
    private fun registered(sub: String, name: String): String {
        // The id is built from the name, with spaces turned into hyphens, so two passkeys with
        // different names get different ids.
        val device = GoogleIdStandIn.Passkey("cred-${name.replace(' ', '-')}-0123456789", sub)
        // The relying party keeps the device's public key together with the user's email and
        // subject, the same fields the add test checks after a real registration.
        backend.passkeys[device.id] = LoginCodeStandIn.Passkey(device.keyPair.public, "pk@example.com", sub)
        backend.passkeyNames[device.id] = name
        // The same value is formatted with PasskeyText.formatDate to build the expected "created"
        // line.
        backend.passkeyCreated[device.id] = 1_700_000_000L
        return device.id
    }

    /**
     * Limiting the match to clickable nodes inside a dialog keeps dialog buttons apart from
     * same-labelled ones behind it.
     */
    private fun inDialog(text: String) = rule.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog()))

    @Test
    fun listShowsTheAccountsPasskeys() {
        val sub = signIn()
        registered(sub, "Work phone")
        backend.passkeyHosts[registered(sub, "Old laptop")] = "admin.other.example"
        openSettings()
        rule.waitUntil(10_000) { rule.shows("Work phone") && rule.shows("Old laptop") }
        // Only the passkey of another host names it.
        assertEquals(1, rule.onAllNodes(hasText(PasskeyText.fillTemplate(texts.otherHost, "host" to "admin.other.example"), substring = true)).fetchSemanticsNodes().size)
        // A passkey whose host equals the relying party's own host shows no such line.
        assertEquals(0, rule.onAllNodes(hasText(PasskeyText.fillTemplate(texts.otherHost, "host" to java.net.URI(backend.endpoint).host), substring = true)).fetchSemanticsNodes().size)
        assertTrue(rule.shows(PasskeyText.fillTemplate(texts.created, "date" to PasskeyText.formatDate(1_700_000_000L, "en"))))
        // None of the seeded passkeys has a last-used time, so the never-used text appears.
        assertTrue(rule.shows(texts.neverUsed))
    }

    @Test
    fun addRegistersAPasskeyThroughCredentialManager() {
        val sub = signIn()
        openSettings()
        rule.waitUntil(10_000) { rule.shows(texts.empty) }
        // performScrollTo brings the button into view first, since it may sit below the visible
        // part of Settings.
        rule.onNodeWithTag("passkeys-add-button").performScrollTo().performClick()
        rule.waitUntil(10_000) { rule.shows(texts.successText) }
        val device = GoogleIdStandIn.passkey!!
        assertEquals(device.keyPair.public, backend.passkeys[device.id]!!.publicKey)
        assertEquals(sub, backend.passkeys[device.id]!!.sub)
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("passkeys-row")).fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun renameAndDeleteTheLastPasskeyWithASecondConfirmation() {
        val id = registered(signIn(), "Work phone")
        // With no password on the account, deleting its only passkey triggers the extra
        // confirmation.
        backend.passwordless = true
        openSettings()
        rule.waitUntil(10_000) { rule.shows("Work phone") }
        rule.onNodeWithTag("passkeys-rename-button").performScrollTo().performClick()
        // The spaces around the new name are dropped before saving, as 669 shows.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("  Home laptop  ")
        inDialog(texts.save).performClick()
        rule.waitUntil(10_000) { rule.shows("Home laptop") }
        assertEquals("Home laptop", backend.passkeyNames[id])

        rule.onNodeWithTag("passkeys-delete-button").performScrollTo().performClick()
        inDialog(texts.delete).performClick()
        // The account has no password and this is its only passkey: a second confirmation.
        rule.waitUntil(5_000) { rule.shows(texts.deleteLastTitle) }
        // After the first confirmation the passkey is still stored; only the second one deletes
        // it.
        assertTrue(backend.passkeys.containsKey(id))
        inDialog(texts.delete).performClick()
        rule.waitUntil(10_000) { rule.shows(texts.empty) }
        assertTrue(backend.passkeys.isEmpty())
    }

    @Test
    fun renameRefusesABlankOrTooLongName() {
        val id = registered(signIn(), "Work phone")
        openSettings()
        rule.waitUntil(10_000) { rule.shows("Work phone") }
        rule.onNodeWithTag("passkeys-rename-button").performScrollTo().performClick()
        val field = rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog()))
        // A name of 65 characters is already refused as too long.
        field.performTextReplacement("x".repeat(65))
        assertTrue(rule.shows(texts.nameTooLong))
        inDialog(texts.save).assertIsNotEnabled()
        // A name of only spaces counts as blank.
        field.performTextReplacement("   ")
        assertTrue(rule.shows(texts.nameRequired))
        inDialog(texts.save).assertIsNotEnabled()
        // Neither refused name reached the relying party.
        assertEquals("Work phone", backend.passkeyNames[id])
    }

    @Test
    fun offerShowsAfterSignInAndNotNowDismissesIt() {
        signIn()
        openSettings()
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("passkey-prompt")).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(rule.shows(texts.title))
        rule.onNodeWithTag("passkey-prompt-later").performScrollTo().performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasTestTag("passkey-prompt")).fetchSemanticsNodes().isEmpty() }
        // Not now stores a dismissal time; a positive value shows it was written.
        assertTrue(prefs().getLong("offer_dismissed_at", 0L) > 0L)
    }

    @Test
    fun offersCreateRegistersAPasskeyAndClosesTheOffer() {
        signIn()
        openSettings()
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("passkey-prompt")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("passkey-prompt-create").performScrollTo().performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("passkey-prompt")).fetchSemanticsNodes().isEmpty() }
        assertTrue(backend.passkeys.containsKey(GoogleIdStandIn.passkey!!.id))
        // Creating through the offer also records a dismissal, so the offer stays closed.
        assertTrue(prefs().getLong("offer_dismissed_at", 0L) > 0L)
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("passkeys-row")).fetchSemanticsNodes().size == 1 }
    }
}
