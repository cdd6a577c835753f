/*
 * Presents an okio.Source as the app's Source; each read fills the wrapped okio buffer and returns
 * okio's byte count.
 */
package app.transport.forwarding

import app.io.BufferWrapper
import app.io.Source

internal class ForwardingSource(
    private val source: okio.Source
) : Source {
    override fun read(
        sink: BufferWrapper,
        byteCount: Long
    ): Long = source.read(sink.buffer, byteCount)

    override fun close() {
        source.close()
    }
}
