/*
 * Keeps every text of the TOTP code step in a data class with English defaults, so a caller can
 * replace one message with copy() or named arguments and keep the rest.
 */
package app.auth3

/**
 * TotpVerifyCoroutine uses wrongCode, expired, noNetwork and failed, one per AuthSignInResult.
 */
data class TotpStepStrings(
    val title: String = "Code from the authenticator app",
    val hint: String = "Two-factor authentication is on for this account. " +
            "Open the authenticator app on your phone and enter the " +
            "current 6-digit code.",
    val codeLabel: String = "Code",
    val submit: String = "Confirm",
    val verifying: String = "Checking…",
    val back: String = "Back to password",
    val wrongCode: String = "Wrong code. Check that the time on your phone " +
            "is set automatically and enter the current code.",
    val expired: String = "The sign-in attempt has expired. Enter your " +
            "password again.",
    val noNetwork: String = "No connection. Check the network and try the " +
            "code again.",
    val failed: String = "Could not check the code. Wait a minute and " +
            "sign in again."
) {
    /**
     * This empty companion lets extensions be declared on TotpStepStrings.Companion and called
     * through the class name.
     */
    companion object
}
