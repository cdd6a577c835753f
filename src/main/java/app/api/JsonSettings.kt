/*
 * Shared Json settings that ignore unknown keys and accept lenient input, such as unquoted
 * strings.
 */
package app.api

import kotlinx.serialization.json.Json

internal object JsonSettings {
    val DEFAULT = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }
}
