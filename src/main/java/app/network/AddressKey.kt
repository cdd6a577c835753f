/*
 * A HostKey that wraps a ResolvedAddress. Equality, hashing and toString all defer to that
 * address, so keys for equal addresses match in hashed collections.
 */
package app.network

import app.ui.ResolvedAddress

internal class AddressKey(val address: ResolvedAddress) : HostKey() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AddressKey) return false
        return address == other.address
    }

    override fun hashCode(): Int = address.hashCode()

    override fun toString(): String = address.toString()
}
