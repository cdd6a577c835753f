package app.auth

class FlagCollector(private val owner: LoginViewModel) {
    /**
     * Passes the flag unchanged to the owner's access-token lookup.
     */
    suspend operator fun invoke(useTokenCapability: Boolean) =
        owner.getAccessTokenValue(useTokenCapability)
}
