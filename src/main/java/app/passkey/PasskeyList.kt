/*
 * Pairs the account's passkeys with a nullable passwordless flag; fetchAccount returns it.
 */
package app.passkey

data class PasskeyList(
    val passkeys: List<PasskeyInfo>,

    val passwordless: Boolean?,
)
