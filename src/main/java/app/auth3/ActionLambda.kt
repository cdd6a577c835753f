/*
 * Wraps a no-argument block as a function whose label picks how the block's result comes back:
 * discarded for Unit, passed through, cast to a list, checked as a file and turned into a path, or
 * replaced by true.
 */
package app.auth3

import java.io.File

import javax.net.ssl.SSLPeerUnverifiedException

import okio.Path.Companion.toOkioPath

class ActionLambda(
    val block: () -> Any?,
    val label: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        val block = this.block
        when (label) {
            0, 3, 4, 5, 6 -> {
                block()
                return Unit
            }
            1, 2, 8, 11 -> {
                return block()
            }
            7 -> {
                return try {
                    block() as List<*>
                } catch (unused: SSLPeerUnverifiedException) {
                    emptyList<Any?>()
                }
            }
            9 -> {
                val file = block() as File
                val name = file.name
                // The part after the last dot must be preferences_pb: "a.preferences_pb" passes,
                // while "a.pb" or a name without a dot throws.
                if (name.substringAfterLast('.', "") != "preferences_pb") {
                    throw IllegalStateException("File extension for file: $file does not match required extension for Preferences file: preferences_pb")
                }
                val absoluteFile = file.absoluteFile
                return absoluteFile.toOkioPath()
            }
            10 -> {
                block()
                return true
            }
            else -> {
                return block()
            }
        }
    }
}
