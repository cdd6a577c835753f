package app.auth2

/** Supplies storage credentials; [invalidate] drops any cached ones. */
interface TokenSource {
    @Throws(CredentialsException::class)
    suspend fun fetchToken(): ResolvedCredentials

    fun invalidate()
}

class CredentialsException(message: String, cause: Throwable? = null) : Exception(message, cause)
