/*
 * A HostKey for a plain hostname. Equality, hash and toString use the exact string, so "Example"
 * and "example" are distinct keys.
 */
package app.network

internal class HostName(val name: String) : HostKey() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HostName) return false
        return name == other.name
    }

    override fun hashCode(): Int = name.hashCode()

    override fun toString(): String = name
}
