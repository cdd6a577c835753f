package app.selfupdate2

/** Where the running app was installed from: a [Store], or a sideload that updates itself ([GitHub]), or neither. */
internal sealed interface InstallSource {
    data object GitHub : InstallSource
    data object Other : InstallSource
}
