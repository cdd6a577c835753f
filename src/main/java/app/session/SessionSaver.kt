package app.session

import app.auth.AuthRepository
import app.auth.QrSession
import app.auth2.TokenClaims
import app.brand.Brands

/** Stores a session signed in with a Google ID token: the token is both id and access token. */
class SessionSaver(private val repository: AuthRepository) {
    suspend fun save(token: String, id: String) {
        val brand = Brands.DEFAULT
        val session = QrSession(
            idToken = token,
            accessToken = token,
            refreshToken = null,
            userPoolId = brand.name,
            clientId = brand.name,
            email = id,
            sub = TokenClaims.readClaim(token, "sub").orEmpty(),
        )
        repository.saveSession(session, brand.provider, brand.brandKey)
    }
}
