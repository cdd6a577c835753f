/*
 * Calls the auth tasks directly, with no UI, against one UserPoolStandIn shared by the whole
 * class. Each test adds its own user under a distinct email, so tests do not disturb each other.
 * Mailed codes are read back from pool.codes. errorOf turns an AuthException into its errorType
 * string, so the refusals can be compared by name.
 */
package app.auth

import app.testing.installRuntimeHandler
import androidx.test.core.app.ApplicationProvider
import app.auth2.AuthException
import app.auth2.CognitoRequests
import app.stubs.UserPoolStandIn
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Password recovery, sign-up confirmation, the MFA answer and custom auth against the user pool stand-in. */
@RunWith(RobolectricTestRunner::class)
class RecoveryTest {
    companion object {
        private val pool = UserPoolStandIn()

        @JvmStatic @BeforeClass
        fun setUp() {
            installRuntimeHandler()
            // Every request built by CognitoRequests goes to the pool from here on.
            CognitoRequests.endpoint = pool.endpoint
        }
    }

    /**
     * Returns "none" when the block completes. Any exception other than AuthException is not
     * caught and fails the test.
     */
    private fun errorOf(block: suspend () -> Unit): String =
        try { runBlocking { block() }; "none" } catch (e: AuthException) { e.errorType }

    @Test
    fun forgottenPasswordIsResetWithTheMailedCode() = runBlocking {
        pool.addUser("rosa@example.com", "old-pass")
        // Asking for a reset makes the pool record a mailed code under the email.
        StringSuspendTask().run("rosa@example.com")
        // The !! fails the test if no code was recorded.
        val code = pool.codes["rosa@example.com"]!!
        // "000000x" never matches a mailed code, so the reset is refused with
        // CodeMismatchException. The real code is then sent on the next line.
        assertEquals("CodeMismatchException", errorOf { PairedSuspendTask(1).run("rosa@example.com", "000000x", "new-pass") })
        PairedSuspendTask(1).run("rosa@example.com", code, "new-pass")

        // SignInRepository checks the password against the pool, so the old and new passwords can
        // be compared.
        val signIn = SignInRepository(AuthRepository(ApplicationProvider.getApplicationContext()), ApplicationProvider.getApplicationContext())
        assertTrue(signIn.signIn("rosa@example.com", "old-pass") is SignInFailure)
        val result = signIn.signIn("rosa@example.com", "new-pass")
        assertEquals("rosa@example.com", (result as SignInSuccess).session.email)
        // A fresh AuthRepository is used here, and it signs out the session stored by the
        // successful sign-in above.
        AuthRepository(ApplicationProvider.getApplicationContext()).signOut()
    }

    @Test
    fun signUpIsConfirmedWithTheMailedCode() = runBlocking {
        // confirmed = false makes sign-in fail until the mailed confirmation code is sent.
        pool.addUser("noa@example.com", "pass-1", confirmed = false)
        assertEquals("UserNotConfirmedException", errorOf { RequestSuspendTask(1).run("noa@example.com", "pass-1") })
        // RequestSuspendTask(0) takes the email and the code the pool mailed.
        RequestSuspendTask(0).run("noa@example.com", pool.codes["noa@example.com"]!!)
        // The same sign-in call that failed before now returns tokens.
        val response = RequestSuspendTask(1).run("noa@example.com", "pass-1") as JsonObject
        assertNotNull(response["AuthenticationResult"])
    }

    @Test
    fun softwareTokenChallengeIsAnsweredWithTheTotpCode() = runBlocking {
        // The pool and UserPoolStandIn.totp both use this fixed secret, so the test can compute
        // the code the pool expects.
        val secret = "12345678901234567890".toByteArray()
        pool.addUser("ivo@example.com", "pass-2", totpSecret = secret)
        // For a user with a TOTP secret, the password step returns a challenge carrying a Session
        // instead of an AuthenticationResult.
        val challenge = RequestSuspendTask(1).run("ivo@example.com", "pass-2") as JsonObject
        val session = challenge["Session"]!!.jsonPrimitive.content
        val code = UserPoolStandIn.totp(secret, System.currentTimeMillis())
        // PairedSuspendTask(0) sends the email, the code for the current time and the challenge's
        // Session.
        val response = PairedSuspendTask(0).run("ivo@example.com", code, session) as JsonObject
        assertNotNull(response["AuthenticationResult"])
    }

    @Test
    fun customChallengeIsAnsweredWithTheKey() = runBlocking {
        pool.addUser("eli@example.com", "pass-3")
        // This is the answer the pool expects to its custom challenge for this user.
        pool.customAnswers["eli@example.com"] = "qr-key"
        // TokenSaver instances are invoked directly as functions.
        assertEquals("NotAuthorizedException", errorOf { TokenSaver(0)("eli@example.com", "wrong-key") })
        val response = TokenSaver(0)("eli@example.com", "qr-key") as JsonObject
        assertNotNull(response["AuthenticationResult"])
    }
}
