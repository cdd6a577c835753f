package app.storage

/** What a courier position is posted as: plain presence, or the track of one order. */
sealed interface HttpClient

data object PresenceKey : HttpClient
