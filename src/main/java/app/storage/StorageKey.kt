package app.storage

/** Where an object lives: in the account's own storage, another account's, or the ingest area. */
sealed interface StorageKey
