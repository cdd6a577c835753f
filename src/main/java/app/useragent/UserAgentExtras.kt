/*
 * Holds extra user-agent data as string pairs and as a list of typed values, attachable to a
 * request's attributes through TAG.
 */
package app.useragent

import aws.smithy.kotlin.runtime.collections.AttributeKey

class UserAgentExtras(
    extras: Map<String, String> = emptyMap(),
    typedExtras: List<Any> = emptyList(),
) {
    /**
     * Both collections are fresh copies, so changes here do not reach the caller's map or list,
     * and later changes there do not reach this object.
     */
    val extras: MutableMap<String, String> = extras.toMutableMap()
    val typedExtras: MutableList<Any> = typedExtras.toMutableList()

    fun put(key: String, value: String) {
        extras[key] = value
    }

    companion object {
        /**
         * Typed key under which an instance can be stored in and read from an attribute
         * collection.
         */
        @JvmField
        val TAG: AttributeKey<UserAgentExtras> = AttributeKey("CustomUserAgentMetadata")
    }
}
