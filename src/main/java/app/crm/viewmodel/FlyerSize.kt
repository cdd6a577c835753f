package app.crm.viewmodel

/** Paper sizes in PDF points (1/72 inch), as the codes form's chips and the PDF pages use them. */
enum class FlyerSize(val label: String, val w: Int, val h: Int) {
    A4("A4", 595, 842),
    LETTER("Letter", 612, 792),
    A3("A3", 842, 1191),
}
