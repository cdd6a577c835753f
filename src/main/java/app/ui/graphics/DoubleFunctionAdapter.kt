/*
 * Adapts a one-argument lambda to DoubleUnaryOperator by boxing the input and reading the result
 * as a Number.
 */
package app.ui.graphics

import java.util.function.DoubleUnaryOperator
import kotlin.jvm.internal.Lambda

class DoubleFunctionAdapter(
    function: Lambda<*>,
    val kind: Int
) : DoubleUnaryOperator {
    /**
     * Casts once at construction, so invoke calls the lambda through its generic form.
     */
    @Suppress("UNCHECKED_CAST")
    val function: (Any?) -> Any? = function as (Any?) -> Any?

    override fun applyAsDouble(value: Double): Double {
        return when (kind) {
            // Both kinds run the same path, and a non-Number result throws.
            0 -> (function.invoke(value) as Number).toDouble()
            else -> (function.invoke(value) as Number).toDouble()
        }
    }
}
