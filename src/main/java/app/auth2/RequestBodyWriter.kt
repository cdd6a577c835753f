/*
 * Fills a JSON object builder with one of several fixed field pairs, chosen by kind and taken from
 * first and second.
 */
package app.auth2

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

class RequestBodyWriter(
  private val first: String,
  private val kind: Int,
  private val second: String,
) : (Any?) -> Unit {
  override fun invoke(value: Any?) {
    // Kind 0 writes the token under a provider key built from first. Kinds 1 to 3 write USERNAME
    // plus one secret field. Any other kind writes nothing, and a value that is not a
    // JsonObjectBuilder throws ClassCastException.
    when (kind) {
      0 -> {
        (value as JsonObjectBuilder).put("cognito-idp.us-east-1.amazonaws.com/$first", second)
      }
      1 -> {
        val builder = value as JsonObjectBuilder
        builder.put("USERNAME", first)
        builder.put("PASSWORD", second)
      }
      2 -> {
        val builder = value as JsonObjectBuilder
        builder.put("USERNAME", first)
        builder.put("ANSWER", second)
      }
      3 -> {
        val builder = value as JsonObjectBuilder
        builder.put("USERNAME", first)
        builder.put("SOFTWARE_TOKEN_MFA_CODE", second)
      }
    }
  }
}
