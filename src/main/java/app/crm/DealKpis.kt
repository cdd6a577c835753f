/*
 * Plain values; sums are strings, while conversion and cycle may be null.
 */
package app.crm

data class DealKpis(
    val openCount: Int,
    val openSums: String,
    val wonCount: Int,
    val wonSums: String,
    val conversionPercent: Int?,
    val avgCycleDays: Int?,
)
