package app.auth2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The storage session broker's answer; every field is optional. */
@Serializable
@SerialName("com.lanmevia.auth.aws.StorageSessionBroker.SessionResponse")
class HttpResponse(
    val cloud: String? = null,
    val tenant: String? = null,
    val actor: String? = null,
    val owner: Boolean? = null,
    val credentials: SessionCredentials? = null,
    val expiresIn: Long? = null,
)
