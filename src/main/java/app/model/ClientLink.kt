package app.model

/** An account linked to a client by its code, as the Accounts tab lists it. */
data class ClientLink(val name: String)
