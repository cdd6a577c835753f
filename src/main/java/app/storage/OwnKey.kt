/*
 * A StorageKey holding a relative path, printed as Own(relPath=…).
 */
package app.storage

data class OwnKey(val relPath: String): StorageKey {
    override fun toString(): String = "Own(relPath=$relPath)"
}
