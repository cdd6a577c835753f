/*
 * Pairs a hostname with one of its IP addresses; data-class equality compares both fields.
 */
@file:OptIn(aws.smithy.kotlin.runtime.InternalApi::class)

package app.network

import aws.smithy.kotlin.runtime.net.IpAddr

internal data class HostAddress(
    val hostname: String,
    val address: IpAddr,
)
