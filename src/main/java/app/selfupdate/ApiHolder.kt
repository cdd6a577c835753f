package app.selfupdate

import app.auth2.LazyClientHolder
import okhttp3.OkHttpClient

/** The HTTP client createCodeWithRetry calls through, the app's shared one unless given. */
class ApiHolder(val client: Lazy<OkHttpClient> = lazy { LazyClientHolder.client })
