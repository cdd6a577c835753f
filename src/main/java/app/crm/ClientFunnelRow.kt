/*
 * Holds a status string together with an integer count.
 */
package app.crm

data class ClientFunnelRow(
    val status: String,
    val count: Int,
)
