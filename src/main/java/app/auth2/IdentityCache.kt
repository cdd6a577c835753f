package app.auth2

/** The Cognito identity id of the signed-in user, kept until the tokens change. */
class IdentityCache {
    @Volatile
    var identityId: String? = null

    fun clear() {
        identityId = null
    }
}
