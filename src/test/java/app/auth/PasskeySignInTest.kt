/*
 * Exercises the passkey button, with two pieces working together. GoogleIdStandIn answers on the
 * device side with whatever passkey a test assigns it. LoginCodeStandIn's passkeys map decides
 * which credential ids the backend accepts. The backend starts empty, so only a passkey a test
 * puts into that map can sign in. tapPasskey installs the device side on the activity before it
 * clicks, then returns the activity's CrmViewModel for the assertions.
 */
package app.auth

import app.testing.installRuntimeHandler
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import app.brand.Brands
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.LoadStateValue
import app.stubs.GoogleIdStandIn
import app.stubs.LoginCodeStandIn
import com.lanmevia.support.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Passkey sign-in from the sign-in screen: the relying party and the device's authenticator are stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PasskeySignInTest {
    companion object {
        /**
         * No login codes are seeded; these tests use only the passkeys map.
         */
        private val backend = LoginCodeStandIn()

        @JvmStatic @BeforeClass
        fun setUp() {
            installRuntimeHandler()
            Brands.DEFAULT = Brands.DEFAULT.copy(baseUrl = backend.endpoint)
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun tapPasskey(): CrmViewModel {
        // GoogleIdStandIn is installed before the click, so the click goes through it.
        GoogleIdStandIn.install(rule.activity)
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("sign-in-passkey")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("sign-in-passkey").performClick()
        return ViewModelProvider(rule.activity)[CrmViewModel::class.java]
    }

    @Test
    fun registeredPasskeySignsIn() {
        val passkey = GoogleIdStandIn.Passkey("cred-0123456789abcdef", "sub-pk-1")
        GoogleIdStandIn.passkey = passkey
        // The entry is keyed by the same credential id the device side presents. It carries that
        // passkey's public key, plus the email and sub the session should get.
        backend.passkeys[passkey.id] = LoginCodeStandIn.Passkey(passkey.keyPair.public, "pk@example.com", passkey.sub)
        val vm = tapPasskey()
        rule.waitUntil(10_000) { vm.loadStateFlow.value == LoadStateValue.SignedIn }
        assertEquals("pk@example.com", runBlocking { vm.authRepository.getEmail() })
        // The stored session would otherwise carry over into the next test.
        runBlocking { vm.authRepository.signOut() }
    }

    @Test
    fun passkeyTheRelyingPartyDoesNotKnowIsRefused() {
        // This credential id is never added to backend.passkeys.
        GoogleIdStandIn.passkey = GoogleIdStandIn.Passkey("cred-unknown-0123456789", "sub-pk-2")
        val vm = tapPasskey()
        // The expected error text comes from the view model's locale config, so the check follows
        // the active strings rather than a literal.
        rule.waitUntil(10_000) { rule.onAllNodesWithText(vm.getLocaleConfig().common.error).fetchSemanticsNodes().isNotEmpty() }
        assertFalse(runBlocking { vm.authRepository.hasSession() })
        // The passkey button is still present, so the app stayed on the sign-in screen.
        assertTrue(rule.onAllNodes(hasTestTag("sign-in-passkey")).fetchSemanticsNodes().isNotEmpty())
    }
}
