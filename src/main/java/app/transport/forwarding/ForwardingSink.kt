/*
 * Presents an okio.Sink as the app's Sink, unwrapping each BufferWrapper to its okio buffer and
 * passing write, flush and close through.
 */
package app.transport.forwarding

import app.io.BufferWrapper
import app.io.Sink

internal class ForwardingSink(
    private val sink: okio.Sink
) : Sink {
    override fun write(
        source: BufferWrapper,
        byteCount: Long
    ) {
        sink.write(source.buffer, byteCount)
    }

    override fun flush() {
        sink.flush()
    }

    override fun close() {
        sink.close()
    }
}
