/*
 * Bundles a fixed set of text strings into one immutable value; no field has a default, so every
 * constructor call must supply each string.
 */
package app.i18n

/**
 * Being a data class, copy can replace one string and keep the rest.
 */
data class FlyersText(
    val title: String,
    val subtitle: String,
    val summaryFlyers: String,
    val summaryBound: String,
    val summaryScans: String,
    val summaryRegs: String,
    val searchPlaceholder: String,
    val onlyBound: String,
    val colFlyer: String,
    val colClient: String,
    val colBoundAt: String,
    val colCodes: String,
    val colScans: String,
    val colRegs: String,
    val colLastActivity: String,
    val notBound: String,
    val noFlyers: String,
    val loadError: String,
    val eventsTitle: String,
    val noEvents: String,
    val boundFlyersTitle: String,
    val bindTitle: String,
    val bindPlaceholder: String,
    val bindSubmit: String,
    val bindScanToggle: String,
    val bindInvalid: String,
    val bindError: String,
    val bindSuccess: String,
    val alreadyBoundConfirm: String,
)
