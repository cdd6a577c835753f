/*
 * Holds a built, read-only HTTP request and exposes it as ClientConfig. profile and user are
 * getters over method and headers, while tokens is a stored field holding the same body.
 */
package app.passkey.model

import aws.smithy.kotlin.runtime.http.DeferredHeaders
import aws.smithy.kotlin.runtime.http.Headers
import aws.smithy.kotlin.runtime.http.HttpBody
import aws.smithy.kotlin.runtime.http.HttpMethod
import aws.smithy.kotlin.runtime.net.url.Url

data class RealHttpRequest(
    val method: HttpMethod,
    override val url: Url,
    val headers: Headers,
    val body: HttpBody,
    val trailingHeaders: DeferredHeaders,
) : ClientConfig {
    override val profile: HttpMethod get() = method
    override val user: Headers get() = headers
    override val tokens: HttpBody = body
}
