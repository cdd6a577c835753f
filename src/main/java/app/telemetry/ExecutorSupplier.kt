/*
 * Supplies values through an argument-less call. One supplier always yields true, and the other
 * builds a new single-thread executor on each invocation.
 */
package app.telemetry

import java.util.concurrent.Executors

fun interface ExecutorSupplier {
    operator fun invoke(): Any?

    companion object {
        val ALWAYS_TRUE = ExecutorSupplier { true }

        val SINGLE_THREAD_EXECUTOR = ExecutorSupplier {
            Executors.newSingleThreadExecutor(
                NamedThreadFactory(0)
            )
        }
    }
}
