/*
 * A StorageKey holding one key string, printed as Ingest(key=…).
 */
package app.storage

data class IngestKey(val key: String): StorageKey {
    override fun toString(): String = "Ingest(key=$key)"
}
