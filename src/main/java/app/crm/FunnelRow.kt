/*
 * Holds one funnel stage name with its count and a sums text.
 */
package app.crm

data class FunnelRow(val stage: String, val count: Int, val sums: String)
