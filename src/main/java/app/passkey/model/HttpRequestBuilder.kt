/*
 * Collects the method, URL, headers, body and trailing headers of a request in mutable form. build
 * passes them to RequestFactory.create, which produces a RealHttpRequest. deepCopy yields an
 * independent builder for separate edits.
 */
package app.passkey.model

import app.ui.RequestFactory
import aws.smithy.kotlin.runtime.http.DeferredHeaders
import aws.smithy.kotlin.runtime.http.DeferredHeadersBuilder
import aws.smithy.kotlin.runtime.http.Headers
import aws.smithy.kotlin.runtime.http.HeadersBuilder
import aws.smithy.kotlin.runtime.http.HttpBody
import aws.smithy.kotlin.runtime.http.HttpMethod
import aws.smithy.kotlin.runtime.net.url.Url
import aws.smithy.kotlin.runtime.util.CanDeepCopy

class HttpRequestBuilder(
    var method: HttpMethod = HttpMethod.GET,
    val url: Url.Builder = Url.Builder(),
    val headers: HeadersBuilder = HeadersBuilder(),
    var body: HttpBody = HttpBody.Empty,
    val trailingHeaders: DeferredHeadersBuilder = DeferredHeadersBuilder()
) : CanDeepCopy<HttpRequestBuilder> {
    /**
     * Empty header and trailer builders become the Empty instances instead of building empty
     * objects; the body is handed over as is.
     */
    fun build(): RealHttpRequest {
        return RequestFactory.create(
            method,
            url.build(),
            if (headers.isEmpty()) Headers.Empty else headers.build(),
            body,
            if (trailingHeaders.isEmpty()) {
                DeferredHeaders.Empty
            } else {
                trailingHeaders.build()
            },
        )
    }

    /**
     * The URL and both header builders are deep-copied, so editing the copy leaves the original
     * untouched; the method value and the body object are shared, not copied.
     */
    override fun deepCopy(): HttpRequestBuilder {
        return HttpRequestBuilder(
            method = method,
            url = url.deepCopy(),
            headers = headers.deepCopy(),
            body = body,
            trailingHeaders = trailingHeaders.deepCopy()
        )
    }

    override fun toString(): String =
        "HttpRequestBuilder(method=$method, url=$url, headers=$headers, body=$body, trailingHeaders=$trailingHeaders)"
}
