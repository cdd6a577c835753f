/*
 * Holds twelve required text strings, all set at construction and compared by value as a data
 * class.
 */
package app.i18n

data class CodesStrings(
    val title: String,
    val codeType: String,
    val admin: String,
    val client: String,
    val count: String,
    val paperSize: String,
    val generate: String,
    val registering: String,
    val registered: String,
    val registerPartial: String,
    val sharePdf: String,
    val hint: String,
) {
    /**
     * Prints as CodesT with all twelve fields in constructor order, in place of the default that
     * would name CodesStrings.
     */
    override fun toString(): String =
        "CodesT(title=$title, codeType=$codeType, admin=$admin, client=$client, count=$count, " +
            "paperSize=$paperSize, generate=$generate, registering=$registering, " +
            "registered=$registered, registerPartial=$registerPartial, sharePdf=$sharePdf, hint=$hint)"
}
