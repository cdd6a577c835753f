/*
 * Bundles single-function converters that cast an untyped input to the type they expect, so any
 * other input type throws ClassCastException. Most take a regex MatchResult and build a
 * replacement string from its groups. Others format model objects, sanitize URL path segments or
 * mask phone-like matches. DISPATCH_ON_EXECUTOR and SLEEP_MILLIS act for their side effect and
 * return Unit.
 */
package app.telemetry

import model.TextItem
import java.net.URLDecoder

fun interface FieldFormatter {
    operator fun invoke(value: Any?): Any?

    companion object {
        val STATUS_FIELD = FieldFormatter { f -> (f as TextItem).text }

        val RETRY_FIELD = FieldFormatter { f -> (f as TextItem).text }

        // Keeps groups 1 and 2 and replaces the rest with a marker. For example, groups "token"
        // and "=" give "token=[redacted]". REDACTED_PAIR_SECOND produces the same output.
        val REDACTED_PAIR = FieldFormatter { g ->
            val match = g as MatchResult
            "${match.groupValues[1]}${match.groupValues[2]}[redacted]"
        }

        val REDACTED_PAIR_SECOND = FieldFormatter { g ->
            val match = g as MatchResult
            "${match.groupValues[1]}${match.groupValues[2]}[redacted]"
        }

        val RESPONSE_BODY = FieldFormatter { f ->
            val step = f as BugStep
            // Sanitizes the message before capping it at 200 chars.
            PiiRedactor.truncate(200, PiiRedactor.sanitizeString(step.msg))
        }

        // Hands the Runnable to BugReporter's executor and returns immediately.
        val DISPATCH_ON_EXECUTOR = FieldFormatter { f ->
            BugReporter.executor().execute(f as Runnable)
        }

        // Blocks the calling thread. Any Number works and is converted to milliseconds as a Long.
        val SLEEP_MILLIS = FieldFormatter { f -> Thread.sleep((f as Number).toLong()) }

        // This and the following path builders rebuild text from group 1 only, dropping everything
        // else in the match.
        val NEXT_CHUNK_PATH = FieldFormatter { g -> "/_next/static/chunks/${(g as MatchResult).groupValues[1]}" }

        val ASSET_PATH = FieldFormatter { g -> "/assets/${(g as MatchResult).groupValues[1]}" }

        val FILE_EXTENSION = FieldFormatter { g -> ".${(g as MatchResult).groupValues[1]}" }

        val PORT_SUFFIX = FieldFormatter { g -> ":${(g as MatchResult).groupValues[1]}" }

        val UNDERSCORE_JOIN = FieldFormatter { g ->
            val match = g as MatchResult
            "${match.groupValues[1]}_${match.groupValues[2]}"
        }

        val FIRST_GROUP = FieldFormatter { g -> (g as MatchResult).groupValues[1] }

        val SANITIZE_PATH_SEGMENT = FieldFormatter { f ->
            val seg = f as String
            // The first matching check wins, so the order UUID, HEX_ID, DIGITS decides the
            // placeholder when a segment fits more than one pattern.
            when {
                seg.isEmpty() -> seg
                PiiRedactor.UUID.matches(seg) -> ":uuid"
                PiiRedactor.HEX_ID.matches(seg) -> ":hex"
                PiiRedactor.DIGITS.matches(seg) -> ":n"
                else -> {
                    // The email check runs on the decoded form, but a non-email segment is
                    // returned undecoded. If decoding throws, the raw segment is checked instead.
                    val decoded = try {
                        URLDecoder.decode(seg.replace("+", ""), "UTF-8")
                    } catch (@Suppress("SwallowedException") e: Exception) {
                        seg
                    }
                    if (PiiRedactor.EMAIL.matches(decoded)) ":email" else seg
                }
            }
        }

        val PHONE_REDACT = FieldFormatter { g ->
            val match = g as MatchResult
            // Matches with at least 7 ASCII digits become "[phone]". For example, "555-12" has
            // only 5 digits and is kept.
            if (match.value.count { it in '0'..'9' } >= 7) "[phone]" else match.value
        }

        // Keeps group 1 and appends " [token]".
        val TOKEN_SUFFIX = FieldFormatter { g -> "${(g as MatchResult).groupValues[1]} [token]" }

        // Concatenates the reason name, its type tag, "@" and the timestamp, and adds " stack"
        // only when a main stack exists.
        val STACK_TAG = FieldFormatter { f ->
            val cr = f as CrashRecord
            "${CrashHelpers.reasonName(cr.reason)}${CrashHelpers.typeOf(cr.reason).tag}@${cr.timestamp}${if (cr.mainStack != null) " stack" else ""}"
        }
    }
}
