/*
 * Pairs a sender, exposed as an Endpoint, with a receiver ActionSlot.
 */
package app.model

class ConnectionPair(sender: kotlin.jvm.internal.e_2, val receiver: ActionSlot) {
    val sender: Endpoint = sender
}
