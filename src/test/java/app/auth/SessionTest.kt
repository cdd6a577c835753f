/*
 * Covers two things about sessions. First, a stored session brings the app back signed in after a
 * restart. Second, an expired ID token gets replaced. signIn fills the email and password form and
 * waits for SignedIn, then returns the activity's CrmViewModel. The pool is shared across the
 * class, and its tokenLifetimeSeconds is a mutable setting, so a test that changes it must set it
 * back to what it needs.
 */
package app.auth

import app.testing.installRuntimeHandler
import android.os.Looper
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import app.auth2.CognitoRequests
import app.auth2.TokenClaims
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.LoadStateValue
import app.stubs.UserPoolStandIn
import com.lanmevia.support.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The stored session at the app's start, and the refresh of expired tokens, against the user pool stand-in. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    companion object {
        /**
         * One user serves both tests, which is why each test signs out at the end.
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

    private fun signIn(): CrmViewModel {
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("sign-in-submit")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("sign-in-email").performTextInput("ana@example.com")
        rule.onNodeWithTag("sign-in-password").performTextInput("right-pass")
        rule.onNodeWithTag("sign-in-submit").performClick()
        val vm = ViewModelProvider(rule.activity)[CrmViewModel::class.java]
        rule.waitUntil(10_000) { vm.loadStateFlow.value == LoadStateValue.SignedIn }
        return vm
    }

    /**
     * Converts to epoch seconds, the unit the tokens' exp claim is compared in.
     */
    private fun nowSeconds() = System.currentTimeMillis() / 1000

    @Test
    fun storedSessionSignsInAtTheNextStart() {
        // This view model belongs to the first activity, which is closed next.
        val first = signIn()
        // Finishing the activity clears its ViewModelStore, so the next start builds a new CrmViewModel.
        rule.activityRule.scenario.close()
        // The use block closes the new scenario when the test ends.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            var vm: CrmViewModel? = null
            // onActivity runs on the main thread, so the view model is fetched there.
            scenario.onActivity { vm = ViewModelProvider(it)[CrmViewModel::class.java] }
            // A different instance shows that SignedIn must come from stored data, not from
            // memory.
            assertNotEquals(first, vm)
            // With the rule's own activity closed, waitUntil no longer runs the paused main looper, where
            // viewModelScope (Dispatchers.Main) resumes SignInCheckTask after its DataStore reads.
            rule.waitUntil(10_000) {
                shadowOf(Looper.getMainLooper()).idle()
                // The wait stops as soon as Loading ends. The assertEquals then fails plainly on
                // SignedOut instead of timing out.
                vm!!.loadStateFlow.value != LoadStateValue.Loading
            }
            assertEquals(LoadStateValue.SignedIn, vm!!.loadStateFlow.value)
            rule.waitForIdle()
            // A root must exist, so the empty result below means a composed screen without the
            // form, not an empty screen.
            assertTrue(rule.onAllNodes(isRoot()).fetchSemanticsNodes().isNotEmpty())
            assertTrue(rule.onAllNodes(hasTestTag("sign-in-submit")).fetchSemanticsNodes().isEmpty())
            runBlocking { vm!!.authRepository.signOut() }
        }
    }

    @Test
    fun expiredIdTokenIsRefreshed() {
        // A negative lifetime issues tokens that are already past expiry. A token issued at second
        // t gets exp = t − 60.
        pool.tokenLifetimeSeconds = -60
        val vm = signIn()
        val repository = vm.authRepository
        // The cached token is read without any refresh, so it is still the expired one.
        val expired = runBlocking { repository.getCachedIdToken() }!!
        assertTrue(TokenClaims.readClaim(expired, "exp")!!.toLong() <= nowSeconds())
        // Tokens issued from now on last an hour.
        pool.tokenLifetimeSeconds = 3600
        // The signed-in host refreshes too: a refresh it began under the old lifetime may answer first.
        var fresh = ""
        // The token is polled until its exp is later than now. This keeps a token issued under the
        // old lifetime from ending the wait.
        rule.waitUntil(10_000) {
            fresh = runBlocking { repository.fetchIdToken(false) }!!
            TokenClaims.readClaim(fresh, "exp")!!.toLong() > nowSeconds()
        }
        assertNotEquals(expired, fresh)
        // Once refreshed, getIdToken hands back the same fresh token.
        assertEquals(fresh, runBlocking { repository.getIdToken() })
        // The email claim carries over into the refreshed token.
        assertEquals("ana@example.com", TokenClaims.readClaim(fresh, "email"))
        runBlocking { repository.signOut() }
    }
}
