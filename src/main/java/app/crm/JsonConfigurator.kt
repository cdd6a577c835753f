/*
 * Shared Json instances for the crm package. All of them ignore unknown keys and write default
 * values; they differ only in leniency and in whether null properties are written.
 */
@file:OptIn(ExperimentalSerializationApi::class)

package app.crm

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json

internal val lenientJson = Json {
    ignoreUnknownKeys = true
    isLenient = true
    explicitNulls = false
    encodeDefaults = true
}

/**
 * Unlike the other three instances, this one writes null properties as explicit nulls.
 */
internal val defaultsJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

// оборачивает строку в двойные кавычки
internal val quoted: (String) -> String = { "\"" + it + "\"" }

// null-поля не пишутся (explicitNulls = false)
internal val compactJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
    explicitNulls = false
}

internal val nullFreeJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
    explicitNulls = false
}
