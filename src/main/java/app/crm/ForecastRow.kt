/*
 * Plain pair of a month and its weighted value, both stored as strings.
 */
package app.crm

data class ForecastRow(
    val month: String,
    val weighted: String,
)
