package app.auth

data class LoginSuccess(val idToken: String, val email: String) : LoginResult {
    /**
     * Prints as "Success(...)", with the id token masked in the text.
     */
    override fun toString(): String = "Success(idToken=***, email=$email)"
}
