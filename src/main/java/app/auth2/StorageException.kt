package app.auth2

import java.io.IOException

/**
 * I/O failure of a storage request, or of a CodedOutputStream that ran out of
 * space in its flat byte array.
 */
class StorageException : IOException {

    /**
     * Both IndexOutOfBounds constructors share one fixed message; the second appends [detail]
     * after ": ".
     */
    constructor(cause: IndexOutOfBoundsException?) :
        super("CodedOutputStream was writing to a flat byte array and ran out of space.", cause)

    constructor(detail: String, cause: IndexOutOfBoundsException?) :
        super("CodedOutputStream was writing to a flat byte array and ran out of space.: " + detail, cause)

    constructor(message: String, code: Int) : super(message)

    /**
     * The message reads "NoSuchKey: bucket/key".
     */
    constructor(bucket: String, key: String) : super("NoSuchKey: $bucket/$key")

    constructor(message: String?) : super(message)
}
