/*
 * Resolves a hostname to all of its IP addresses through the JVM resolver. The blocking lookup
 * runs on the IO dispatcher, and each result is converted to the runtime's HostAddress.
 */
@file:OptIn(aws.smithy.kotlin.runtime.InternalApi::class)

package app.network

import aws.smithy.kotlin.runtime.net.HostAddress
import aws.smithy.kotlin.runtime.net.toHostAddress
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun resolveHostAddresses(host: String): List<HostAddress> {
    return withContext(Dispatchers.IO) {
        InetAddress.getAllByName(host).map { it.toHostAddress() }
    }
}
