/*
 * Drives the email and password form of MainActivity against a UserPoolStandIn holding one user.
 * Every test first waits for the submit button, which appears only after launch, and then types
 * into the tagged fields. The outcome is read from the activity's CrmViewModel loadStateFlow, from
 * the nodes on screen and from its AuthRepository. CognitoRequests.endpoint is a global, so it is
 * set in @BeforeClass before any request is built.
 */
package app.auth

import app.testing.installRuntimeHandler
import app.testing.waitForHost
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import app.auth2.CognitoRequests
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.LoadStateValue
import app.stubs.UserPoolStandIn
import com.lanmevia.support.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Email and password sign-in from the app's start, against the user pool stand-in. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    companion object {
        /**
         * The pool is shared by all tests in the class.
         */
        private val pool = UserPoolStandIn().apply { addUser("ana@example.com", "right-pass") }

        @JvmStatic @BeforeClass
        fun setUp() {
            installRuntimeHandler()
            CognitoRequests.endpoint = pool.endpoint
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun signIn(email: String, password: String) {
        // Typing before the form exists would fail to find the nodes.
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("sign-in-submit")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("sign-in-email").performTextInput(email)
        rule.onNodeWithTag("sign-in-password").performTextInput(password)
        rule.onNodeWithTag("sign-in-submit").performClick()
    }

    @Test
    fun rightPasswordStoresTheSessionAndLeavesTheSignInScreen() {
        signIn("ana@example.com", "right-pass")
        val vm = ViewModelProvider(rule.activity)[CrmViewModel::class.java]
        // Signing in is asynchronous, so the test waits for SignedIn before checking the screen.
        rule.waitUntil(10_000) { vm.loadStateFlow.value == LoadStateValue.SignedIn }
        rule.waitForHost()
        // The form's submit button is gone, so the sign-in screen has been left.
        assertTrue(rule.onAllNodes(hasTestTag("sign-in-submit")).fetchSemanticsNodes().isEmpty())
        assertTrue(runBlocking { vm.authRepository.hasSession() })
        assertEquals("ana@example.com", runBlocking { vm.authRepository.getEmail() })
        // The stored session outlives the test in this process: sign out for the next one.
        runBlocking { vm.authRepository.signOut() }
    }

    @Test
    fun wrongPasswordShowsTheMessage() {
        signIn("ana@example.com", "wrong")
        // The literal "Error" text must appear for the refused password.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Error")).fetchSemanticsNodes().isNotEmpty() }
        val vm = ViewModelProvider(rule.activity)[CrmViewModel::class.java]
        // A refused password never moves the state past SignedOut.
        assertEquals(LoadStateValue.SignedOut, vm.loadStateFlow.value)
    }

    @Test
    fun emptyPasswordKeepsSubmitDisabled() {
        // Only the email is typed, and there is no click, so the test checks nothing but the
        // button's enabled state.
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("sign-in-submit")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("sign-in-email").performTextInput("ana@example.com")
        // With an empty password, the submit button must not be enabled.
        rule.onNodeWithTag("sign-in-submit").assertIsNotEnabled()
    }
}
