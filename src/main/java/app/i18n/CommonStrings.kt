/*
 * Groups eleven required string values, none defaulted, into one data class compared by value.
 */
package app.i18n

data class CommonStrings(
    val loading: String, val error: String, val cancel: String,
    val save: String, val saving: String, val create: String,
    val delete: String, val all: String, val back: String, val retry: String,
    val noData: String,
)
