/*
 * Network callback that starts a poll of its source whenever the system reports a network
 * available. The poll runs as a coroutine in the supplied scope.
 */
package app.crm

import android.net.ConnectivityManager
import android.net.Network
import app.sync.PollSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Refreshes the source whenever a network becomes available.
internal class NetworkAvailabilityCallback(
    val scope: CoroutineScope,
    val source: PollSource,
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        // Launching lets onAvailable return at once; the poll stops if the scope is cancelled.
        scope.launch { source.poll() }
    }
}
