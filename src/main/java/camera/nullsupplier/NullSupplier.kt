/*
 * Zero-argument function that always returns null; INSTANCE is a shared ready instance.
 */
package camera.nullsupplier

import kotlin.jvm.internal.Lambda

class NullSupplier(arity: Int) : Lambda<Any?>(arity), () -> Any? {
    override fun invoke(): Any? = null
    companion object {
        @JvmField
        val INSTANCE = NullSupplier(0)
    }
}
