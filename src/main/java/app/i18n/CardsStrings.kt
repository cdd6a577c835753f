/*
 * Holds eleven required text strings, all set at construction and compared by value.
 */
package app.i18n

data class CardsStrings(
    val title: String,
    val name: String,
    val jobTitle: String,
    val phone: String,
    val email: String,
    val website: String,
    val address: String,
    val features: String,
    val save: String,
    val saved: String,
    val exportPdf: String,
) {
    /**
     * Prints with the name CardsT in place of the data-class default, while equality and hashing
     * stay generated.
     */
    override fun toString(): String =
        "CardsT(title=$title, name=$name, jobTitle=$jobTitle, phone=$phone, email=$email, " +
            "website=$website, address=$address, features=$features, save=$save, saved=$saved, " +
            "exportPdf=$exportPdf)"
}
