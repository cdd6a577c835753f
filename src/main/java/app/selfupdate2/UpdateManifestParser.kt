/*
 * Turns the raw update-manifest JSON into a PublishedApk for one package, expecting a root "apps"
 * object keyed by package name. Each field is checked with the regexes held here.
 */
package app.selfupdate2

import org.json.JSONObject
import java.util.Locale

internal object UpdateManifestParser {
    @JvmField val knownStores =
        setOf(
            "com.android.vending",
            "ru.vk.store",
            "com.huawei.appmarket",
            "com.sec.android.app.samsungapps",
            "com.xiaomi.market",
            "com.xiaomi.mipicks",
            "com.amazon.venezia",
            "com.heytap.market",
            "com.bbk.appstore",
        )

    val restrictedCountries = setOf("RU", "BY", "KZ", "KG", "UZ", "TJ", "AM", "AZ")

    /**
     * Lowercase host names made of letters, digits, dots and hyphens that end in a dot and a TLD
     * of at least two letters.
     */
    val hostPattern = Regex("^[a-z0-9.-]+\\.[a-z]{2,}$")
    val apkPattern = Regex("^[A-Za-z0-9._-]+\\.apk$")
    val sha256Pattern = Regex("^[0-9a-fA-F]{64}$")

    /** Look up [packageName] in a raw manifest, returning null if it's malformed or not listed. */
    fun parsePublishedApk(body: String, packageName: String, host: String): PublishedApk? {
        // Malformed JSON returns null rather than throwing.
        val root = runCatching { JSONObject(body) }.getOrNull() ?: return null
        val entry = root.optJSONObject("apps")?.optJSONObject(packageName) ?: return null
        // Only accept .apk-shaped filenames from a conservative character set.
        val fileName = entry.optString("file").trim().takeIf { apkPattern.matches(it) } ?: return null
        // A missing or non-positive versionCode rejects the entry, because optLong falls back to
        // 0.
        val versionCode = entry.optLong("versionCode", 0L).takeIf { it > 0 } ?: return null
        val sha256 = entry.optString("sha256").trim()
        val versionName = entry.optString("versionName")
            .trim()
            .ifEmpty { versionCode.toString() }
        // A negative size is clamped to 0, which means unknown.
        val sizeBytes = entry.optLong("sizeBytes", 0L).coerceAtLeast(0L)
        // An invalid sha256 does not reject the entry; it is stored as empty, and a valid one is
        // lowercased.
        return PublishedApk(packageName, fileName, versionCode, versionName, sizeBytes, if (sha256Pattern.matches(sha256)) sha256.lowercase(Locale.ROOT) else "", host)
    }
}
