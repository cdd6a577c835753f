package app.auth

import app.testing.installRuntimeHandler
import app.testing.waitForHost
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import app.brand.Brands
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.LoadStateValue
import app.stubs.GoogleIdStandIn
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

/** Google account sign-in from the sign-in screen, with the Credential Manager provider and backend stand-ins. */
@RunWith(RobolectricTestRunner::class)
class GoogleSignInTest {
    companion object {
        private val backend = LoginCodeStandIn()

        @JvmStatic @BeforeClass
        fun setUp() {
            installRuntimeHandler()
            Brands.DEFAULT = Brands.DEFAULT.copy(baseUrl = backend.endpoint)
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun googleAccountIsRegisteredAndSignedIn() {
        GoogleIdStandIn.install(rule.activity)
        GoogleIdStandIn.account = GoogleIdStandIn.Account("cy@example.com")
        // Waits up to 10 seconds for the button, because the sign-in screen may not be composed
        // yet.
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("sign-in-google")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("sign-in-google").performScrollTo().performClick()
        val vm = ViewModelProvider(rule.activity)[CrmViewModel::class.java]
        // The view model comes from the activity's provider, so this is the same instance the
        // screen signs in with.
        rule.waitUntil(10_000) { vm.loadStateFlow.value == LoadStateValue.SignedIn }
        rule.waitForHost()
        assertTrue(rule.onAllNodes(hasTestTag("sign-in-google")).fetchSemanticsNodes().isEmpty())
        assertEquals("admin", backend.googleAccounts["cy@example.com"])
        assertTrue(runBlocking { vm.authRepository.hasSession() })
        assertEquals("cy@example.com", runBlocking { vm.authRepository.getEmail() })
        // The stored session outlives the test in this process: sign out for the next one.
        runBlocking { vm.authRepository.signOut() }
    }
}
