package app.sdk

/**
 * A wrapper for a Function that is serializable with a custom function used for serializing
 * any inputs of the function.
 */
class SdkSerializableLambda(
    val input: Any?,
    val serializeFn: Function2<Binder, Any?, Any?>,
) {
    /**
     * Passes the binder and the stored input to serializeFn. Its return value is discarded.
     */
    fun serializeWith(serializer: Binder) {
        serializeFn.invoke(serializer, input)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SdkSerializableLambda) return false
        if (input != other.input) return false
        if (serializeFn != other.serializeFn) return false
        return true
    }

    /**
     * Uses the same two fields as equals, so equal instances hash alike. A null input counts as 0.
     */
    override fun hashCode(): Int = serializeFn.hashCode() + (input?.hashCode() ?: 0) * 31

    override fun toString(): String = "SdkSerializableLambda(input=$input, serializeFn=$serializeFn)"
}
