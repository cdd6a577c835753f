/*
 * Sorts a failure into SEND or DROP by walking its cause chain in up to three passes, each keeping
 * at most six throwables and stopping at a repeated instance. The first pass drops cancellations
 * and transport errors by the class or any superclass, and drops generic I/O errors whose message
 * names a connection problem. The second finds the first HTTP status code, by reflection on Http-
 * or Api-named classes or from the message, and drops 0, 401, 408 and 499. The third runs only
 * when statusCodeCache has entries and drops codes listed for a class or superclass. Anything left
 * is sent.
 */
package app.telemetry;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.MatchGroup;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Decides whether an exception is reported or dropped as cancellation or transport noise. */
public abstract class ErrorClassifier {

    // Transport/transient noise — auto-drop. These never carry actionable signal.
    public static final Set       ignoredNetworkErrors = SetsKt.setOf(new String[]{
 "java.net.UnknownHostException",
 "java.net.ConnectException",
 "java.net.NoRouteToHostException",
 "java.net.SocketTimeoutException",
 "java.net.PortUnreachableException",
 "java.io.InterruptedIOException",
 "java.nio.channels.UnresolvedAddressException",
 "okhttp3.internal.http2.StreamResetException",
 "okhttp3.internal.http2.ConnectionShutdownException"

    });

    /** Cooperative cancellations — never an error. */
    public static final Set       cancellationErrors = SetsKt.setOf(new String[]{
            "java.util.concurrent.CancellationException",
            "kotlinx.coroutines.JobCancellationException",
            "kotlinx.coroutines.TimeoutCancellationException",
        "java.lang.InterruptedException"
    });

    /** Generic I/O errors, dropped only when their message names a connection problem. */
    public static final Set       networkErrors = SetsKt.setOf(new String[]{
            "java.net.SocketException",
            "java.io.IOException",
            "java.io.EOFException",
            "javax.net.ssl.SSLException",
            "javax.net.ssl.SSLHandshakeException",
            "javax.net.ssl.SSLProtocolException"
    });

    /**
     * Searched anywhere in the message with case ignored, so "Read timed out" and "Connection
     * reset by peer" both match; it is applied only to exceptions whose exact class is in
     * networkErrors.
     */
    public static final Regex connectionErrorPattern = new Regex(
            "(?i)(connection (reset|abort|refused|closed)|broken pipe|software caused connection abort|"
                    + "network is unreachable|unexpected end of stream|stream was reset|failed to connect|"
                    + "unable to resolve host|timeout|timed out|no address associated|canceled|cancelled|"
                    + "socket closed|enetunreach|econnreset)"
    );

    /**
     * Group 1 is the three-digit code: "HTTP/1.1 503 Service Unavailable" and "http 404" both
     * yield it, while the closing word boundary rejects a longer digit run such as "HTTP 5031".
     */
    public static final Regex httpStatusPattern = new Regex(
            "(?i)\\bHTTP[ /]?(?:1\\.1 |2 )?(\\d{3})\\b"
    );

    /** Class name to the status codes that are dropped for that exception type. */
    public static final ConcurrentHashMap<String, Set<Integer>> statusCodeCache =
            new ConcurrentHashMap<>();

    /**
     * Returns DROP on the first rule that matches and SEND otherwise. The chain starts with the
     * argument itself, so it is checked before its causes.
     */
    public static Verdict classify( IllegalStateException throwable) {
        final ArrayList causes;
        final Iterator it;
        Throwable current;
        final int limit;
        causes = new ArrayList();
        current = throwable;
        limit = 5;
        // Sizes 0 through 5 still allow an add, so at most six throwables are kept: the argument
        // and five causes.
        while (current != null && causes.size() <= limit) {
            boolean seen = false;
            for (Object cause : causes) {
                // Compares by identity, so distinct but equal exceptions are both kept; only the
                // same instance seen again ends the walk.
                if (cause == current) {
                    seen = true;
                    break;
                }
            }
            // Stop at a cycle in the cause chain.
            if (seen) {
                break;
            }
            causes.add(current);
            current = current.getCause();
        }

        it = causes.iterator();
        while (it.hasNext()) {
            current = (Throwable) it.next();
            Class cls;
            String name;
            cls = current.getClass();
            // Climbs superclasses up to Object, so a subclass of a listed cancellation or
            // transport type is dropped too.
            while (cls != null) {
                name = cls.getName();
                if (cancellationErrors.contains(name)) {
                    return Verdict.DROP;
            }
                cls = cls.getSuperclass();
        }

        cls = current.getClass();
        while (cls != null) {
            name = cls.getName();
            if (ignoredNetworkErrors.contains(name)) {
                return Verdict.DROP;
        }
            cls = cls.getSuperclass();
    }


        // Checks the exact class name only, so an unlisted subclass of IOException skips this
        // message check.
        if (networkErrors.contains(current.getClass().getName())) {
            String message = current.getMessage();
            // A null message becomes empty, which the connection pattern never matches, so the
            // loop moves on.
            if (message == null) {
                message = "";
            }
            if (connectionErrorPattern.containsMatchIn(message)) {
                return Verdict.DROP;
        }
    }
    }


        int limit1;
        ArrayList causeList;
        Throwable cause;
        Integer statusCode = null;
        // Second pass over the chain, rebuilt with the same six-entry bound and cycle check.
        ArrayList causes1 = new ArrayList();
        current = throwable;
        limit1 = 5;
        while (current != null && causes1.size() <= limit1) {
            boolean seen = false;
            for (Object item : causes1) {
                if (item == current) {
                    seen = true;
                    break;
                }
            }
            if (seen) {
                break;
            }
            causes1.add(current);
            current = current.getCause();
        }

        causeList = causes1;
        for (Object item : causeList) {
            cause = (Throwable) item;
            // Reset for each cause. The first cause that yields a code ends the search, so a later
            // cause carrying another code is never read.
            statusCode = null;
            String name1 = cause.getClass().getSimpleName();
            // Simple names such as HttpException or ApiError, with case ignored, get a reflective
            // lookup first; if that yields nothing, the message is still scanned.
            if (StringsKt.startsWith(name1, "Http", true) || StringsKt.startsWith(name1, "Api", true)) {
                statusCode = extractStatusCode(cause);
            }
            if (statusCode != null) {
                break;
            }
            String statusMessage = cause.getMessage();
            if (statusMessage == null) {
                statusMessage = "";
            }
            MatchResult match = httpStatusPattern.find(statusMessage, 0);
            if (match != null) {
                // For example, "HTTP/1.1 401 Unauthorized" parses to 401 and is dropped below. A
                // code parsed from text is not held to 100..599.
                statusCode = Integer.parseInt(((MatchGroup) match.getGroups().get(1)).getValue());
                break;
            }
        }
        // Only these four codes drop unconditionally; others such as 404 or 500 fall through to
        // the cache check.
        if (statusCode != null &&
                (statusCode == 0 ||
                        statusCode == 401 ||
                        statusCode == 408 ||
                        statusCode == 499)) {
            return Verdict.DROP;
    }
        if (statusCodeCache.isEmpty() == false) {
            final ArrayList causes2;
            limit1 = 5;
            causes2 = new ArrayList();
            current = throwable;
            while (current != null && causes2.size() <= limit1) {
                boolean seen = false;
                for (Object item : causes2) {
                    if (item == current) {
                        seen = true;
                        break;
                    }
                }
                if (seen) {
                    break;
                }
                causes2.add(current);
                current = current.getCause();
            }

            causeList = causes2;
            final Iterator iterator;
            iterator = causeList.iterator();
            while (iterator.hasNext()) {
                cause = (Throwable) iterator.next();
                Class cls2 = cause.getClass();
                while (cls2 != null) {
                    String className = cls2.getName();
                    // Looks up the fully qualified name of the cause's class and of each
                    // superclass, so an entry for a base class covers its subclasses; the code is
                    // read from the cause itself.
                    Set next = statusCodeCache.get(className);
                    if (next != null) {
                        statusCode = extractStatusCode(cause);
                        if (statusCode != null && next.contains(statusCode)) {
                            return Verdict.DROP;
                    }
                }
                cls2 = cls2.getSuperclass();
            }


            }
        }
        return Verdict.SEND;
    }

    // Reads a status code through a no-argument accessor found by reflection, without a
    // compile-time dependency on any HTTP library. Returns null unless one yields 100..599.
    public static Integer extractStatusCode( Throwable throwable) {
        Object value;
        Integer intValue;
         String s;
         final Iterator iterator;
         Method m;
        // Tries the names in this order, and the first that yields an Integer in 100..599 wins.
        // For example, a code() returning 42 is skipped and getCode is tried next.
        iterator = CollectionsKt.listOf(new String[]{"code", "getCode", "getStatus", "getStatusCode", "status"}).iterator();
        while (iterator.hasNext()) {
            s = (String) iterator.next();
            value = null;
        try {
            // getMethod sees only public methods, inherited ones included; a missing method or a
            // throwing invocation is swallowed and the next name is tried.
            m = throwable.getClass().getMethod(s, new Class[0]);
            if (m.getParameterCount() != 0) {
                m = null;
    }
        if (m != null) {
                value = m.invoke(throwable, new Object[0]);
        }
    }
        catch (Exception ignored) { }

        // A result that is not an Integer, such as a Long or a String, is ignored.
        if (value instanceof Integer) {
            intValue = (Integer)value;
            if (100 <= intValue && intValue < 600) {
                return (Integer)value;
    }
    }
    }
        return null;
    }
}
