/*
 * Function object whose kind picks its job: 0 builds a PasskeyClient from a BrandHolder, and any
 * other kind sets a Json builder to ignore unknown keys and coerce input values.
 */
package app.passkey

import app.brand.BrandHolder
import kotlinx.serialization.json.JsonBuilder

class BrandMapper(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = when (kind) {
        0 -> {
            val brand = it as BrandHolder
            PasskeyClient(brand)
        }
        else -> {
            val builder = it as JsonBuilder
            builder.ignoreUnknownKeys = true
            builder.coerceInputValues = true
            Unit
        }
    }

    companion object {
        val brandToApi = BrandMapper(0)
        val jsonConfig = BrandMapper(1)
    }
}
