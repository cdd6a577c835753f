/*
 * Holds a challenge id, the public-key options as raw JSON text and an optional expiry;
 * startRequest and loginOptions return it.
 */
package app.passkey

data class PasskeyOptions(
    val challengeId: String,
    val publicKeyJson: String,
    val expiresAt: Long?,
)
