package app.telemetry

import java.security.SecureRandom
import java.util.regex.Pattern

private const val alphabet = "0123456789abcdefghijklmnopqrstuvwxyz"

internal object IdGenerator {
  internal val secureRandom = SecureRandom()
  private val tokenPattern = Pattern.compile("^[0-9a-z]{4,40}$")
  internal val tokenPattern0 = Regex("^[0-9A-Za-z_-]{24,64}$")

  /**
   * Builds an identifier from [millis] in radix 36 followed by 10 random base-36 characters
   * taken from [SecureRandom].
   */
  internal fun newId(millis: Long): String {
    // Radix 36 keeps the time short: 1,700,000,000,000 ms becomes eight characters, so same-length
    // ids sort by time.
    val timestamp = millis.toString(36)
    val random = buildString {
      repeat(10) {
        append(alphabet[secureRandom.nextInt(alphabet.length)])
      }
    }
    return timestamp + random
  }
}
