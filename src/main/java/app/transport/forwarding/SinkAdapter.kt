/*
 * The reverse of ForwardingSink: it exposes an app Sink as an okio.Sink, wrapping each okio Buffer
 * in a BufferWrapper and reporting no timeout.
 */
package app.transport.forwarding

import app.io.BufferWrapper
import app.io.Sink
import okio.Buffer
import okio.Timeout

internal class SinkAdapter(
    private val delegate: Sink
) : okio.Sink {
    override fun write(source: Buffer, byteCount: Long) {
        delegate.write(BufferWrapper(source), byteCount)
    }

    override fun flush() = delegate.flush()

    override fun timeout(): Timeout = Timeout.NONE

    override fun close() = delegate.close()
}
