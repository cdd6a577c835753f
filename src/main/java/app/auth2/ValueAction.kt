/*
 * Does one of several jobs with value, chosen by kind: writes it under USERNAME or REFRESH_TOKEN
 * into a JSON builder, formats a map entry's number with it, queues a pending report, or rewrites
 * regex matches inside value as redaction placeholders. The argument's required type depends on
 * kind, and a mismatched argument throws ClassCastException. A kind without a branch compares the
 * argument with value.
 */
package app.auth2

import app.dispatch.TaskDispatcher
import app.telemetry.BugReporter
import app.telemetry.PendingReport
import app.telemetry.PiiRedactor
import app.ui.CurrencyFormats
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

internal class ValueAction(
    val value: String,
    val kind: Int,
) : (Any?) -> Any {
    override fun invoke(s: Any?): Any = when (kind) {
        0 -> {
            (s as JsonObjectBuilder).put("USERNAME", value)
            Unit
        }
        1 -> {
            (s as JsonObjectBuilder).put("REFRESH_TOKEN", value)
            Unit
        }
        3 -> CurrencyFormats.formatAmount(
            ((s as Map.Entry<*, *>).value as Number).toDouble(),
            value,
        ) + " " + s.key
        5 -> {
            // The report runs on the bug reporter's executor, so this returns Unit without waiting
            // for it.
            BugReporter.executor().execute(
                TaskDispatcher(
                    s as PendingReport,
                    25,
                    value,
                ),
            )
            Unit
        }
        6 -> {
            val m = s as MatchResult
            val next = m.range.last + 1
            // A digit right after the match means it is part of a longer number; leave it.
            if (next < value.length && value[next] in '0'..'9') {
                m.value
            } else {
                val digits = m.value.filter { it in '0'..'9' }
                // Separators inside the match are dropped before counting, and only 13 to 19
                // digits that pass Luhn become [card].
                if (digits.length in 13..19 && passesLuhn(digits)) "[card]" else m.value
            }
        }
        7 -> {
            val m = s as MatchResult
            // Text around the match (up to 24 chars before and after) is checked for phone hints.
            val context =
                value.substring(maxOf(0, m.range.first - 24), m.range.first) +
                    value.substring(m.range.last + 1, minOf(value.length, m.range.last + 25))
            if (PiiRedactor.PHONE_KEYWORD_RX.containsMatchIn(context)) "[phone]" else m.value
        }
        else -> s as String == value
    }

    // Luhn checksum over a string of decimal digits, processed from the rightmost digit.
    private fun passesLuhn(digits: String): Boolean {
        if (digits.isEmpty()) return false
        var sum = 0
        var doubled = false
        // Every second digit from the right is doubled, minus 9 if above 9; for 4242 that gives
        // 2+8+2+8=20, which passes.
        for (index in digits.length - 1 downTo 0) {
            var digit = digits[index] - '0'
            if (digit < 0 || digit > 9) return false
            if (doubled) {
                digit *= 2
                if (digit > 9) {
                    digit -= 9
                }
            }
            sum += digit
            doubled = !doubled
        }
        return sum % 10 == 0
    }
}
