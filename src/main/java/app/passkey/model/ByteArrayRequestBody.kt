/*
 * Replays a fixed byte array as an HTTP body and copies the length, one-shot and duplex flags from
 * another HttpBody. Each readFrom call opens a new source over the same array.
 */
package app.passkey.model

import aws.smithy.kotlin.runtime.http.HttpBody
import aws.smithy.kotlin.runtime.io.SdkSource
import aws.smithy.kotlin.runtime.io.source

class ByteArrayRequestBody(
    body: HttpBody,
    private val bytes: ByteArray
) : HttpBody.SourceContent() {
    /**
     * The length comes from the wrapped body, not from bytes.size, so the two must agree for the
     * reported length to be right.
     */
    override val contentLength: Long? = body.contentLength
    override val isOneShot: Boolean = body.isOneShot
    override val isDuplex: Boolean = body.isDuplex

    override fun readFrom(): SdkSource {
        return bytes.source()
    }
}
