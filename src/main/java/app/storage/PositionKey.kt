package app.storage

/** What a courier position is posted as: plain presence, or the track of one order. */
sealed interface PositionKey

data object PresenceKey : PositionKey
