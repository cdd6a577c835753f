/*
 * Holds stream helpers: extractBits reads a 5-bit field, and checkByteCount throws EOFException
 * when the received byte count is null or differs from the expected one.
 */
package app.ui;

import java.io.EOFException;

public abstract class StreamChecks {
    public static final int extractBits(int value, int shift) {
        // Example: 108 >> 2 is 27, and 27 & 31 stays 27; the arithmetic shift copies the sign bit
        // in before the mask.
        return value >> shift & 31;
    }

    public static final void checkByteCount(long tcpStateFilter, Long length) {
        if (length == null || tcpStateFilter != (long) length) {
            // A null length or more bytes than expected gets the plain message; expecting 10 and
            // receiving 4 gets the premature-close message.
            if (length == null || tcpStateFilter <= (long) length) {
                throw sneakyThrow(new EOFException(
                        "Expected " + tcpStateFilter + " bytes but received " + length + " bytes."));
            }
            throw sneakyThrow(new EOFException("Expected " + tcpStateFilter + " bytes but received " + length + " bytes. The connection may have been closed prematurely."));
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception propagates and the declared
        // return value is never produced.
        throw (T) thrown;
    }
}
