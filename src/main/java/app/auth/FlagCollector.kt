/*
 * Passes the token-capability flag to the owner's id-token fetch and returns its result.
 */
package app.auth

class FlagCollector(private val owner: AuthRepository) {
    suspend operator fun invoke(useTokenCapability: Boolean) =
        owner.fetchIdToken(useTokenCapability)
}
