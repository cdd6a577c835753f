/*
 * Holds a fixed set of resource references and six volatile long fields, four of which the
 * companion exposes through public atomic field updaters. Construction calls the given IdGenerator
 * once and keeps nothing it returns. Closing evaluates four of the resource references inside
 * runCatching and rethrows a collected failure with the others attached.
 */
package closing

import ids.IdGenerator
import java.io.Closeable
import java.util.concurrent.atomic.AtomicLongFieldUpdater
import resources.AlternateResource
import resources.ManagedResource
import resources.Resource
import resources.StandardResource

class ResourceCloser(provider: IdGenerator) : Closeable {

    // These fields are looked up by name through the updaters in the companion object.
    @Volatile
    @JvmField
    var h: Long = 0
    @Volatile
    @JvmField
    var w: Long = 0
    @Volatile
    @JvmField
    var x: Long = 0
    @Volatile
    @JvmField
    var y: Long = 0
    @Volatile
    @JvmField
    var H: Long = 0
    @Volatile
    @JvmField
    var L: Long = 0

    /**
     * Several properties point at the same instance: secondary and last are primary,
     * sourceFallback, sink and body are source, and fallback is alternate.
     */
    val primary: Resource = ManagedResource.DEFAULT
    val secondary: Resource = primary
    val source: ManagedResource = StandardResource.INSTANCE
    val sourceFallback: ManagedResource = source
    val sink: ManagedResource = sourceFallback
    val body: ManagedResource = sink
    val alternate: ManagedResource = AlternateResource.INSTANCE
    val fallback: ManagedResource = alternate
    val last: Resource = secondary

    init {
        provider.generate()
    }

    override fun close() {
        // Every part is checked; the first failure is thrown with the others suppressed.
        val errors = listOf(
            runCatching { source.javaClass },
            runCatching { sourceFallback.javaClass },
            runCatching { body.javaClass },
            runCatching { sink.javaClass },
        ).mapNotNull { it.exceptionOrNull() }
        val error = errors.firstOrNull()
        if (error != null) {
            errors.drop(1).forEach { error.addSuppressed(it) }
            throw error
        }
    }

    companion object {
        init {
            AtomicLongFieldUpdater.newUpdater(ResourceCloser::class.java, "h")
        }

        @JvmField
        val W_UPDATER: AtomicLongFieldUpdater<ResourceCloser> = AtomicLongFieldUpdater.newUpdater(ResourceCloser::class.java, "w")

        @JvmField
        val X_UPDATER: AtomicLongFieldUpdater<ResourceCloser> = AtomicLongFieldUpdater.newUpdater(ResourceCloser::class.java, "x")

        init {
            AtomicLongFieldUpdater.newUpdater(ResourceCloser::class.java, "y")
        }

        @JvmField
        val H_UPDATER: AtomicLongFieldUpdater<ResourceCloser> = AtomicLongFieldUpdater.newUpdater(ResourceCloser::class.java, "H")

        @JvmField
        val L_UPDATER: AtomicLongFieldUpdater<ResourceCloser> = AtomicLongFieldUpdater.newUpdater(ResourceCloser::class.java, "L")
    }
}
