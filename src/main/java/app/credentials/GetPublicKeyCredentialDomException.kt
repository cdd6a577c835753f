package app.credentials

/**
 * Thrown when getting a public key credential fails with a DOM error. Its type is the DOM
 * exception type prefix followed by the error's type.
 */
public class GetPublicKeyCredentialDomException(
    public val credentialType: CredentialRequest,
    message: CharSequence,
) : GetCredentialDomException(message, typeName(credentialType)) {

    public companion object {
        public const val VERSION: Int = 0

        /**
         * The result is the fixed prefix, a slash, then credentialType.type. If that type is
         * empty, the name ends at the slash.
         */
        private fun typeName(credentialType: CredentialRequest): String {
            var type = "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/" +
                credentialType.type
            require(type.isNotEmpty()) { "type must not be empty" }
            return type
        }
    }
}
