package app.crm

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Factories for OkHttp clients that differ only in their connect and read
 * timeouts. Each call builds a new client.
 */
enum class HttpClientProvider(private val budget: () -> OkHttpClient) {
    Standard(
        budget = {
            OkHttpClient.Builder()
                .connectTimeout(12, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build()
        }
    ),
    /**
     * Allows 3 s more to connect and 10 s more per read than Standard.
     */
    Extended(
        budget = {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        }
    );

    /**
     * Lets an entry be called like a function, e.g. Standard().
     */
    operator fun invoke(): OkHttpClient = budget()
}
