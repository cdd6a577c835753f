package app.auth2

import okhttp3.OkHttpClient

/** The one OkHttp client the auth and storage code shares. */
object LazyClientHolder {
    val client: OkHttpClient by lazy { OkHttpClient() }
}
