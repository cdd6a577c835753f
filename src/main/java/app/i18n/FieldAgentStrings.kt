package app.i18n

/**
 * Packs eleven required strings into a data class whose generated equals, hashCode and copy work
 * field by field.
 */
data class FieldAgentStrings(
    val pendingSuffix: String, val photosTitle: String,
    val addPhoto: String, val cameraTitle: String, val cameraShoot: String,
    val cameraShots: String, val cameraClose: String, val cameraError: String,
    val uploadError: String, val cameraPermNeeded: String, val grantPermission: String,
)
