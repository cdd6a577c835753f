/*
 * Covers the TOTP step, first through the UI and then by calling TotpVerifyCoroutine directly. The
 * pool's user has a secret, so the password is accepted but leads to a code field instead of
 * SignedIn. The test computes codes with UserPoolStandIn.totp from the same secret, which lets it
 * build one wrong code and one right code. The expected texts come from TotpStepStrings defaults
 * rather than literals.
 */
package app.auth

import app.testing.installRuntimeHandler
import app.testing.waitForHost
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import app.auth2.CognitoRequests
import app.auth3.TotpStepStrings
import app.auth3.TotpVerifyCoroutine
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.LoadStateValue
import app.stubs.UserPoolStandIn
import com.lanmevia.support.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Password sign-in of a user with a TOTP secret, then the code step, against the user pool stand-in. */
@RunWith(RobolectricTestRunner::class)
class TwoFactorTest {
    companion object {
        /**
         * The pool and the test both derive codes from this fixed secret.
         */
        private val secret = "12345678901234567890".toByteArray()
        /**
         * The third argument gives the user a TOTP secret, so sign-in stops at the code step.
         */
        private val pool = UserPoolStandIn().apply { addUser("tom@example.com", "right-pass", secret) }

        @JvmStatic @BeforeClass
        fun setUp() {
            installRuntimeHandler()
            CognitoRequests.endpoint = pool.endpoint
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The caller must already be on the code step, since these tags exist only there.
     */
    private fun submitCode(code: String) {
        rule.onNodeWithTag("sign-in-totp-code").performTextInput(code)
        rule.onNodeWithTag("sign-in-totp-submit").performClick()
    }

    @Test
    fun wrongCodeClearsTheFieldAndTheRightCodeSignsIn() {
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("sign-in-submit")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("sign-in-email").performTextInput("tom@example.com")
        rule.onNodeWithTag("sign-in-password").performTextInput("right-pass")
        rule.onNodeWithTag("sign-in-submit").performClick()
        // After the password is accepted, the code field appears instead of SignedIn.
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("sign-in-totp-code")).fetchSemanticsNodes().isNotEmpty() }

        val right = UserPoolStandIn.totp(secret, System.currentTimeMillis())
        // The wrong code is picked so it differs from the current right one. If the right code is
        // "000000", "111111" is sent instead.
        submitCode(if (right == "000000") "111111" else "000000")
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("sign-in-totp-error")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("sign-in-totp-error").assertTextEquals(TotpStepStrings().wrongCode)
        // The field's label text stays and its input text is "", so the wrong code was cleared.
        rule.onNodeWithTag("sign-in-totp-code").assertTextEquals(TotpStepStrings().codeLabel, "")

        // The code is worked out again at submit time, so a time step that passed during the wrong
        // attempt does not matter.
        submitCode(UserPoolStandIn.totp(secret, System.currentTimeMillis()))
        val vm = ViewModelProvider(rule.activity)[CrmViewModel::class.java]
        rule.waitUntil(10_000) { vm.loadStateFlow.value == LoadStateValue.SignedIn }
        rule.waitForHost()
        // The code field is gone, so the two-factor step has left the screen.
        assertTrue(rule.onAllNodes(hasTestTag("sign-in-totp-code")).fetchSemanticsNodes().isEmpty())
        assertTrue(runBlocking { vm.authRepository.hasSession() })
        // The stored session outlives the test in this process: sign out for the next one.
        runBlocking { vm.authRepository.signOut() }
    }

    @Test
    fun acceptedCodeLocksTheStep() {
        val verified = mutableStateOf(false)
        runBlocking {
            // TotpVerifyCoroutine is called with a result lambda that always answers
            // AuthSignInResult.Verifying. The assertion shows that this answer sets the last
            // state, verified, to true.
            TotpVerifyCoroutine(TotpStepStrings(), { AuthSignInResult.Verifying }, mutableStateOf("123456"), mutableStateOf(true), mutableStateOf(null), verified)
        }
        assertTrue(verified.value)
    }
}
