/*
 * Turns captured occurrences into the JSON this telemetry layer sends. sanitizeEvent returns a
 * cleaned copy of an Occurrence, and buildEventJson reads its fields together with device, session
 * and user data. trimEvent shrinks a built event in place until it fits 49152 UTF-8 bytes.
 * buildEnvelope splices events that are already serialized into one batch string with drop counts.
 * computeFingerprint reduces an occurrence to a short hash of a per-kind canonical string.
 */
package app.telemetry

import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest

object EventEncoder {
    val USER_ID_PATTERN = Regex("")
    val RELEASE_PATTERN = Regex("")

    const val SDK = "examplesdk-android-et/1"

    /**
     * Each event string is appended verbatim, without quoting or validation, so it must already be
     * serialized JSON. For example, events ["{a}","{b}"] with sentAt 5 and no drops give
     * {"v":1,"sdk":...,"sentAt":5,"events":[{a},{b}]}.
     */
    fun buildEnvelope(events: List<String>, sentAt: Long, dup: Int, rate: Int, size: Int, droppedByKind: Map<String, Int>): String {
        val s = StringBuilder("""{"v":1,"sdk":"$SDK","sentAt":$sentAt,"events":[""")
        // Puts a comma before every element except the first.
        events.forEachIndexed { i, ev -> if (i > 0) s.append(',').append(ev) else s.append(ev) }
        s.append(']')
        // `dropped` is written when any core bucket (dup/rate/size) is non-zero or other kinds remain.
        val nonCoreKinds = droppedByKind.filterKeys { it.isNotEmpty() && it !in listOf("dup", "rate", "size") }.filterValues { it > 0 }
        // The filter drops empty keys, the three core names and counts of zero or less, so core
        // counts come only from the dup/rate/size parameters. Sorting fixes the key order, which
        // keeps the output deterministic.
        val sortedKinds = nonCoreKinds.toSortedMap()
        val totalCore = dup + rate + size
        // For example, dup=0, rate=2, size=0 and a map of {"net":3,"dup":9,"x":0} give
        // "dropped":{"dup":0,"rate":2,"size":0,"net":3}, because the map's own "dup" and the zero
        // "x" are ignored.
        val shouldEmitDropped = totalCore > 0 || sortedKinds.isNotEmpty()
        if (shouldEmitDropped) {
            s.append(""","dropped":{"dup":$dup,"rate":$rate,"size":$size""")
            for ((kind, count) in sortedKinds) {
                // JSONObject.quote escapes the kind as a JSON string literal. The count is an Int,
                // so it needs no escaping.
                s.append(',').append(JSONObject.quote(kind)).append(':').append(count)
            }
            s.append('}')
        }
        // Closes the root object whether or not a dropped block was written.
        s.append('}')
        return s.toString()
    }

    /**
     * The summary is the first non-blank line, trimmed and cut to 300 UTF-16 chars. Blank or empty
     * text falls back to "BugReport".
     */
    fun parseBugReport(text: String): Occurrence {
        val summary = text.trim().lines().firstOrNull { it.isNotBlank() }?.trim()?.take(300) ?: "BugReport"
        return Occurrence(
            kind = "bugreport", level = "error", handled = true, mechanism = "manual",
            errorName = "BugReport", message = summary, stack = null, where = null
        )
    }

    /**
     * With org.json, put with a null value removes the key, so a null brand or extraTags leaves
     * that field out. The release is different: it is written as an explicit JSON null when
     * normalizeRelease rejects the sha.
     */
    fun buildEventJson(
        info: DeviceInfo,
        occ: Occurrence,
        extraTags: String?,
        brand: String?,
        eventId: String,
        timestamp: Long,
        sessionId: String,
        sessionSeq: Int,
        userId: String?,
        lang: String?,
        timezone: String?,
        online: Boolean?,
        breadcrumbs: List<Breadcrumb>
    ): JSONObject {
        val root = JSONObject()
            .put("", 1)
            .put("id", eventId)
            .put("ts", timestamp)
            .put("app", info.app)
            .put("brand", brand)
            .put("env", info.env)
            .put("release", normalizeRelease(info.sha)?.let { normalized -> JSONObject().put("sha", normalized) } ?: JSONObject.NULL)
            .put("kind", occ.kind)
            .put("level", occ.level)
            .put("handled", occ.handled)
            .put("mechanism", occ.mechanism)
        val msg = occ.message
        val errName = occ.errorName
        val stk = occ.stack
        // The error object is added only if at least one of name, message or stack exists. A
        // missing name becomes "Error", a missing message becomes an empty string, and the stack
        // is added only when it is non-empty.
        if (errName != null || msg != null || stk != null) {
            val error = JSONObject().put("name", errName ?: "Error").put("message", msg ?: "")
            if (!stk.isNullOrEmpty()) error.put("stack", stk)
            root.put("error", error)
        }
        root.put("session", JSONObject().put("id", sessionId).put("seq", sessionSeq))
        // A user object is added only when the id passes normalizeUserId.
        normalizeUserId(userId)?.let { stableId ->
            root.put("user", JSONObject().put("", stableId))
        }
        // Free-text device fields go through redactText before truncate, so the length caps apply
        // to the redacted text.
        val runtime = JSONObject()
            .put("", PiiRedactor.truncate(200, PiiRedactor.redactText(info.ua, false, true)))
            .put("platform", "android")
            .put("appVersion", PiiRedactor.truncate(40, info.appVersion))
            .put("appBuild", info.appBuild)
            .put("flavor", info.flavor)
            .put("", PiiRedactor.truncate(20, info.os))
            .put("osApi", info.osApi)
            .put("device", PiiRedactor.truncate(80, PiiRedactor.redactText(info.device, false, true)))
        // The optional runtime fields are written only when the caller supplies them.
        if (lang != null) runtime.put("lang", PiiRedactor.truncate(35, lang))
        if (timezone != null) runtime.put("", PiiRedactor.truncate(64, timezone))
        if (online != null) runtime.put("online", online)
        root.put("runtime", runtime)
        if (breadcrumbs.isNotEmpty()) {
            val arr = JSONArray()
            // Keeps only the last 40 entries of the list. Each entry's data is wrapped only when
            // it is non-empty.
            breadcrumbs.takeLast(40).forEach { c ->
                val o = JSONObject().put("", c.timestamp).put("type", c.type).put("msg", c.message)
                if (!c.data.isNullOrEmpty()) o.put("data", JSONObject.wrap(c.data))
                arr.put(o)
            }
            root.put("breadcrumbs", arr)
        }
        val rawTags = occ.tags ?: emptyMap()
        val tags = JSONObject()
        val where = occ.where
        // The occurrence's where goes in first. Raw tags whose trimmed key is "where" are filtered
        // out, so they cannot replace it.
        if (!where.isNullOrEmpty()) tags.put("where", where)
        val sortedTags = rawTags.entries.filter { it.key.trim() != "where" }.associate { it.key to it.value }
        // Stops at 10 keys in total, including where. It skips the "[truncated]" key and null
        // values, turns maps and lists into JSON text, and caps each value at 100 chars.
        for ((k, v) in PiiRedactor.sanitizeMap(1, sortedTags)) {
            if (tags.length() >= 10) break
            if (k == "[truncated]") continue
            if (v == null) continue
            val value: Any = if (v is Map<*, *> || v is List<*>) JSONObject.wrap(v)!! else v
            tags.put(k, PiiRedactor.truncate(100, value.toString()))
        }
        // Tags are left out entirely when none survive.
        if (tags.length() != 0) root.put("tags", tags)
        root.put("fp", extraTags)
        return root
    }

    /**
     * Joins the parts with '|', hashes the result with SHA-256 and keeps the first 16 hex chars,
     * which are the first 8 digest bytes. Identical canonical strings therefore always give the
     * same fingerprint.
     */
    fun computeFingerprint(app: String, occ: Occurrence): String {
        val canonical: String = run {
            when (occ.kind) {
                "http" -> {
                    val method = "".uppercase()
                    val urlPart = PiiRedactor.sanitizeUrl("")
                    val statusPart = "0"
                    return@run listOf(app, "http", method, urlPart, statusPart).joinToString("|")
                }
                "auth", "cors" -> {
                    val method = "".uppercase()
                    val urlPart = PiiRedactor.sanitizeUrl("")
                    val statusPart = "0"
                    // Cap at 64 code points without splitting surrogate pairs.
                    var messagePart = StackTraceParser.normalizeMessage("")
                    if (messagePart.codePointCount(0, messagePart.length) > 64) {
                        messagePart = messagePart.substring(0, messagePart.offsetByCodePoints(0, 64))
                    }
                    return@run listOf(app, occ.kind, method, urlPart, statusPart, messagePart).joinToString("|")
                }
                "console" -> {
                    val messagePart = StackTraceParser.normalizeMessage(occ.message)
                    return@run listOf(app, "console", messagePart).joinToString("|")
                }
                "bugreport" -> {
                    return@run listOf(app, "bugreport", "").joinToString("|")
                }
                else -> {
                    val message = occ.message ?: ""
                    val stack = occ.stack ?: ""
                    // Script-error messages that have no parseable frames collapse to one
                    // fingerprint per app, whatever the rest of the message says.
                    if (message.trim().startsWith("Script error") && StackTraceParser.parseStack(1, stack).isEmpty()) {
                        return@run listOf(app, "script-error", "").joinToString("|")
                    }
                    val errType = occ.errorName ?: ""
                    val messagePart = StackTraceParser.normalizeMessage(message)
                    // Up to the top 3 parsed frames are joined with ';'.
                    val topFrames = StackTraceParser.parseStack(3, stack).joinToString(";")
                    return@run listOf(app, errType, messagePart, topFrames, "").joinToString("|")
                }
            }
        }
        val hash = MessageDigest.getInstance("SHA-256").digest(canonical.toByteArray(Charsets.UTF_8))
        val hex = buildString(64) {
            // The mask with 0xff stops negative bytes from sign-extending, so every byte prints as
            // exactly two hex digits.
            for (b in hash) append("%02x".format(b.toInt() and 0xff))
        }
        return hex.substring(0, 16)
    }

    /**
     * The stack is redacted, then SIP URIs are replaced, then it is cut to 50 lines and only after
     * that capped at 16384 chars. A where that is empty after trimming and sanitizing becomes
     * null, so buildEventJson skips it. All other fields are carried over unchanged by copy.
     */
    fun sanitizeEvent(o: Occurrence): Occurrence {
        val msg = o.message?.let { PiiRedactor.truncate(2048, PiiRedactor.sanitizeString(it)) }
        val stk = o.stack?.let { raw0 ->
            val raw1 = PiiRedactor.redactText(raw0, true, false)
            val raw = PiiRedactor.SIP_URI_RX.replace(raw1, "[phone]")
            PiiRedactor.truncate(16384, raw.split('\n').take(50).joinToString("\n"))
        }
        val where = o.where?.let { v -> PiiRedactor.truncate(100, PiiRedactor.sanitizeString(v.trim())) }?.ifEmpty { null }
        return o.copy(message = msg, stack = stk, where = where)
    }

    /**
     * Mutates ev in place and returns that same instance, so the caller's object is changed even
     * when null comes back. Each step runs only while the event is still over the limit.
     * Breadcrumbs are halved first, then the stack is cut to 5 lines, then the message to 512
     * chars. Null is returned if the event still does not fit.
     */
    fun trimEvent(ev: JSONObject): JSONObject? {
        if (utf8Size(ev) <= 49152) return ev
        while (utf8Size(ev) > 49152) {
            val bcs = ev.optJSONArray("breadcrumbs") ?: break
            if (bcs.length() <= 1) { ev.remove("breadcrumbs"); break }
            val half = JSONArray()
            // Keeps indices from length/2+1 to the end. With 10 crumbs that is indices 6–9,
            // leaving 4. With 2 crumbs it leaves an empty array, which the next pass removes.
            for (i in (bcs.length() / 2 + 1) until bcs.length()) half.put(bcs.get(i))
            ev.put("breadcrumbs", half)
        }
        val err = ev.optJSONObject("error")
        if (utf8Size(ev) > 49152 && err?.has("stack") == true) {
            err.put("stack", err.getString("stack").split('\n').take(5).joinToString("\n"))
        }
        if (utf8Size(ev) > 49152 && err != null) {
            err.put("message", PiiRedactor.truncate(512, err.optString("message")))
        }
        return if (utf8Size(ev) > 49152) null else ev
    }

    /**
     * Counts UTF-8 bytes of the compact serialization, not chars, so "é" counts as 2. The whole
     * event is re-serialized on every call.
     */
    fun utf8Size(ev: JSONObject): Int = ev.toString().toByteArray(Charsets.UTF_8).size

    /**
     * Trims and lowercases before matching, then keeps at most the first 12 chars. Null input
     * gives null.
     */
    fun normalizeRelease(v: String?): String? =
        v?.trim()?.lowercase()?.takeIf { RELEASE_PATTERN.matches(it) }?.take(12)

    /**
     * Only trims. Unlike normalizeRelease, the case is kept.
     */
    fun normalizeUserId(v: String?): String? =
        v?.trim()?.takeIf { USER_ID_PATTERN.matches(it) }
}
