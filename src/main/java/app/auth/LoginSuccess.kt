package app.auth

data class LoginSuccess(val idToken: String, val email: String) : LoginResult {
    /**
     * Prints as "Success(...)", with the full id token in the text.
     */
    override fun toString(): String = "Success(idToken=$idToken, email=$email)"
}
