/*
 * Plain row holding a string key, two integer counts and a sums string.
 */
package app.crm

data class AggRow(val key: String, val open: Int, val won: Int, val sums: String)
