/*
 * Maps an input by mode. Modes 0 and 4 wrap a BrandHolder in ApiClient, and mode 1 wraps it in
 * PasskeyClient. Any other mode sets lenient, unknown-key-tolerant parsing on a JsonBuilder and
 * returns Unit.
 */
package app.auth

import app.api.ApiClient
import app.passkey.PasskeyClient
import app.brand.BrandHolder
import kotlinx.serialization.json.JsonBuilder

class BrandMapper(private val mode: Int) : (Any?) -> Any? {
  override fun invoke(brand: Any?): Any? {
    return when (mode) {
      // An input of the wrong type for the chosen mode throws ClassCastException.
      0 -> ApiClient(brand as BrandHolder)

      1 -> PasskeyClient(brand as BrandHolder)
      2, 3 -> (brand as JsonBuilder).run {
        ignoreUnknownKeys = true
        isLenient = true
      }
      4 -> ApiClient(brand as BrandHolder)
      else -> (brand as JsonBuilder).run {
        ignoreUnknownKeys = true
        isLenient = true
      }
    }
  }
}
