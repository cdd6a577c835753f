/*
 * Drives the QR sign-in path through the Compose UI against a local LoginCodeStandIn backend,
 * which holds one code with its PIN and email. The companion seeds that backend and points
 * Brands.DEFAULT at it before the rule launches MainActivity. Each test calls submitCode and then
 * checks three things: the CrmViewModel's loadStateFlow, the nodes left on screen, and the
 * AuthRepository behind the view model. Tests that reach SignedIn sign out at the end.
 */
package app.auth

import app.testing.installRuntimeHandler
import app.testing.waitForHost
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import app.brand.Brands
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.LoadStateValue
import app.stubs.LoginCodeStandIn
import com.lanmevia.support.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Login code (typed or in a pasted link) with its PIN, from the sign-in screen's QR button, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginCodeTest {
    companion object {
        /**
         * Only this one code is known to the backend. The first test sends it lower-case as the
         * code query parameter, beside the path segment ZZ99, and still expects a sign-in.
         */
        private val backend = LoginCodeStandIn().apply { addCode("K7Q2M9", "4321", "bo@example.com") }

        @JvmStatic @BeforeClass
        fun setUp() {
            installRuntimeHandler()
            // Brands.DEFAULT is a global that outlives a single test, so it is set once in
            // @BeforeClass, before any activity built by the rule reads it.
            Brands.DEFAULT = Brands.DEFAULT.copy(baseUrl = backend.endpoint)
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun submitCode(code: String, pin: String) {
        // The QR button shows up some time after launch. Waiting up to 10 s avoids a
        // node-not-found failure on the click below.
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("sign-in-qr")).fetchSemanticsNodes().isNotEmpty() }
        // The button is scrolled into view before it is clicked.
        rule.onNodeWithTag("sign-in-qr").performScrollTo().performClick()
        // Opens the typed entry, where the code and PIN fields below live.
        rule.onNodeWithTag("qr-enter-manually").performClick()
        rule.onNodeWithTag("login-code-input").performTextInput(code)
        rule.onNodeWithTag("login-pin-input").performTextInput(pin)
        rule.onNodeWithTag("login-code-submit").performClick()
    }

    @Test
    fun pastedLinkWithRightPinStoresTheSessionAndLeavesTheSignInScreen() {
        submitCode("lanmevia://login/ZZ99?code=k7q2m9", "4321")
        // Asking the provider on the activity returns the activity-scoped CrmViewModel, so its
        // loadStateFlow is the one the screen drives.
        val vm = ViewModelProvider(rule.activity)[CrmViewModel::class.java]
        rule.waitUntil(10_000) { vm.loadStateFlow.value == LoadStateValue.SignedIn }
        rule.waitForHost()
        // The submit button is gone, so the login-code form has left the screen.
        assertTrue(rule.onAllNodes(hasTestTag("login-code-submit")).fetchSemanticsNodes().isEmpty())
        // The repository calls are suspend functions, so the assertions run them under
        // runBlocking.
        assertTrue(runBlocking { vm.authRepository.hasSession() })
        assertEquals("bo@example.com", runBlocking { vm.authRepository.getEmail() })
        // The stored session outlives the test in this process: sign out for the next one.
        runBlocking { vm.authRepository.signOut() }
    }

    @Test
    fun linkWithAHostSignsInAndSignOutBringsBackTheForm() {
        // The code is the last path segment of an https link this time, not a query parameter.
        submitCode("https://admin.sample-crm.example/K7Q2M9", "4321")
        val vm = ViewModelProvider(rule.activity)[CrmViewModel::class.java]
        rule.waitUntil(10_000) { vm.loadStateFlow.value == LoadStateValue.SignedIn }
        rule.waitForHost()
        // Matching on a click action as well as the text keeps a plain "More" label from being
        // picked. This click opens the place where sign-out is found.
        rule.onNode(hasText("More") and hasClickAction()).performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("sign-out")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("sign-out").performClick()
        // The email and password form, not the login-code screen the session came from.
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("sign-in-submit")).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(rule.onAllNodes(hasTestTag("login-code-submit")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun typedCodeWithWrongPinShowsTheMessage() {
        // "0000" differs from the seeded PIN "4321", so the backend must refuse it.
        submitCode("K7Q2M9", "0000")
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Invalid PIN")).fetchSemanticsNodes().isNotEmpty() }
        val vm = ViewModelProvider(rule.activity)[CrmViewModel::class.java]
        // A refused PIN leaves the state at SignedOut rather than Loading or SignedIn.
        assertEquals(LoadStateValue.SignedOut, vm.loadStateFlow.value)
    }
}
