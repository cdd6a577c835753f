/*
 * A StorageKey holding one key string, printed as Foreign(key=…).
 */
package app.storage

data class ForeignKey(val key: String): StorageKey {
    override fun toString(): String = "Foreign(key=$key)"
}
