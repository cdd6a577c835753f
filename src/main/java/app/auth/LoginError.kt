package app.auth

data class LoginError(val message: String, val providerMissing: Boolean) : LoginState {
    /**
     * Prints as "Error(...)" rather than the default "LoginError(...)" form.
     */
    override fun toString(): String = "Error(message=$message, providerMissing=$providerMissing)"
}
