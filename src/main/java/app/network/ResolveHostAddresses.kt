package app.network

import app.ui.ResolvedAddress
import app.ui.toResolvedAddress
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves every address of host on the IO dispatcher, since InetAddress lookup blocks; an
 * unresolvable host surfaces as UnknownHostException.
 */
internal suspend fun resolveHostAddresses(host: String): List<ResolvedAddress> {
    return withContext(Dispatchers.IO) {
        InetAddress.getAllByName(host).map { it.toResolvedAddress() }
    }
}
