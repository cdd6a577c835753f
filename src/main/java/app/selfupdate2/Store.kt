package app.selfupdate2

/**
 * Where the running app was installed from: the installer package name ([installer]) plus a human-readable
 * [storeName].
 */
internal data class Store(val installer: String, val storeName: String?) : InstallSource
