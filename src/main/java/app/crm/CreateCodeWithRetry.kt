package app.crm

import app.selfupdate.ApiHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** The host of /codes/create. */
var codesApiUrl = "https://api.vendor.example"

/**
 * POSTs the upper-cased code to `/codes/create`. Returns true on a
 * successful response. A failed call or a 503 response is retried up to
 * [maxRetries] times, pausing one second longer before each retry; any
 * other unsuccessful status returns false at once.
 */
suspend fun CoroutineScope.createCodeWithRetry(
    maxRetries: Int,
    code: String,
    apiHolder: ApiHolder,
): Boolean {
    // Counts the retries already made. The first call runs with attempt 0.
    var attempt = 0
    while (true) {
        // Any exception, such as a network failure, becomes null and counts as retryable.
        val result = runCatching {
            apiHolder.client.value.newCall(
                Request.Builder()
                    .url("$codesApiUrl/codes/create")
                    .post(
                        JSONObject().put("code", code.uppercase()).toString()
                            .toRequestBody("application/json".toMediaType())
                    )
                    .build()
            ).execute().use { resp -> resp.isSuccessful to resp.code }
        }.getOrNull()

        if (result != null && result.first) return true
        // Only null or a 503 retries. With maxRetries 2, at most three calls are made.
        if ((result != null && result.second != 503) || attempt >= maxRetries) return false
        // After the nth failure the coroutine suspends for n seconds (1 s, then 2 s), without
        // blocking the thread.
        attempt++
        delay(attempt * 1000L)
    }
}
