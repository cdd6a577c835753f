/*
 * Shows a builder's current state through ClientConfig without building a full request.
 */
package app.passkey.model

import aws.smithy.kotlin.runtime.http.Headers
import aws.smithy.kotlin.runtime.http.HttpBody
import aws.smithy.kotlin.runtime.http.HttpMethod
import aws.smithy.kotlin.runtime.net.url.Url

internal data class HttpRequestBuilderView(
    val builder: HttpRequestBuilder,
    val allowToBuilder: Boolean
) : ClientConfig {
    /**
     * profile and tokens are read once when the view is constructed, while url and user are built
     * lazily on first access. Builder changes made in between therefore appear in url and user but
     * not in profile or tokens.
     */
    override val profile: HttpMethod = builder.method

    override val url: Url by lazy {
        builder.url.build()
    }

    override val user: Headers by lazy {
        builder.headers.build()
    }

    override val tokens: HttpBody = builder.body

    private val trailers by lazy {
        builder.trailingHeaders.build()
    }
}
